/*
 * Serves as an Rx mapping step for an edit. It builds a stored channel from the edited values,
 * keeps the old title when the new one is null or empty, and always keeps the old cachable flag.
 * It saves the result through LocalRepository and emits it as a new Channel.
 */
package pis.android.rssplayer.androidtv.ui.home.channels

import io.reactivex.Single
import io.reactivex.functions.Function
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.models.Channel

internal class EditChannelMapper(private val modifiedChannel: Channel) : Function<Channel, Single<Channel>> {
    override fun apply(channel: Channel): Single<Channel> {
        val convertedChannel = Channel()

        LocalChannel().apply {
            convert(modifiedChannel)
            if (title.isNullOrEmpty())
                // For example, an edited title of "" with a stored title of "News" saves "News".
                title = channel.title
            cachable = channel.cachable
            LocalRepository.editChannel(this)
            convertedChannel.convert(this)
        }
        return Single.just(convertedChannel)
    }

}
