/*
 * Turns the first result set delivered from local storage into Channel models. Each model is
 * numbered by its order in the list, and the list goes to the interactor's presenter via
 * onGetDataSuccess.
 */
package pis.android.rssplayer.androidtv.ui.home.channels

import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmResults
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.models.Channel

class ChannelsFetchListener(private val results: RealmResults<LocalChannel>,
                            private val interactor: ChannelsInteractor)
    : RealmChangeListener<RealmResults<LocalChannel>> {
    override fun onChange(t: RealmResults<LocalChannel>) {
        // only the first delivered result is needed
        results.removeChangeListener(this)
        // Copies the live results into a RealmList before iterating over them.
        val localChannels = RealmList<LocalChannel>().apply { addAll(t) }
        val channels = mutableListOf<Channel>()
        for (localChannel in localChannels) {
            val channel = Channel()
            channel.convert(localChannel)
            // Position equals the index in the list, so the third channel gets 2.
            channel.position = channels.size
            channels.add(channel)
        }
        interactor.presenter.onGetDataSuccess(channels)
    }
}
