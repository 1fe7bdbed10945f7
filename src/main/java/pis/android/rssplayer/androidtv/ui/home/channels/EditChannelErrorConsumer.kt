/*
 * Turns an Rx error into the failure callback, using a fixed message when the throwable carries
 * none.
 */
package pis.android.rssplayer.androidtv.ui.home.channels

import io.reactivex.functions.Consumer

internal class EditChannelErrorConsumer(private val onEditFailed: (String) -> Unit) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        onEditFailed.invoke(throwable.message ?: "Cannot edit this channel!")
    }
}
