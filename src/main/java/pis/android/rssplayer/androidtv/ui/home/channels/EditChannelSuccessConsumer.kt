/*
 * Forwards each edited Channel emitted by the Rx chain to the caller's success callback.
 */
package pis.android.rssplayer.androidtv.ui.home.channels

import io.reactivex.functions.Consumer
import pis.android.rssplayer.androidtv.data.models.Channel

internal class EditChannelSuccessConsumer(private val onEditSuccess: (Channel) -> Unit) : Consumer<Channel> {
    override fun accept(channel: Channel) {
        onEditSuccess.invoke(channel)
    }
}
