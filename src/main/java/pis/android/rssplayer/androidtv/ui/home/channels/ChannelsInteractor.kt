package pis.android.rssplayer.androidtv.ui.home.channels

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pis.android.rssplayer.androidtv.base.fragment.vipe.BaseInteractor
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.local.RealmManager
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.data.remote.RemoteRepository
import pis.android.rssplayer.androidtv.utils.SettingUtils

/**
 * Storage and network work of the channel lists. Rx results are observed on the main thread;
 * stored channels come through a Realm change listener on the main looper.
 */
class ChannelsInteractor(presenter: ChannelsContract.Presenter) : BaseInteractor<ChannelsContract.Presenter>(presenter),
        ChannelsContract.Interactor {

    override fun fetchAppDefault() {
        RemoteRepository.getAppDefault()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ appDefault ->
                    SettingUtils.appDefault = appDefault
                    presenter.onFetchAppDefaultSuccess(appDefault)
                }, {
                    // As in HomeActivity: on failure the stored app defaults stay as they are.
                })
    }

    override fun fetchChannels() {
        val results = RealmManager.instance.getRealm()
                .where(LocalChannel::class.java).findAllAsync()
        // The listener removes itself after the first delivery.
        results.addChangeListener(ChannelsFetchListener(results, this))
    }

    override fun insertChannel(title: String, link: String) {
        // The feed is checked before anything is stored; a blank title takes the feed's title.
        RemoteRepository.checkRss(link)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rss ->
                    val localChannel = LocalChannel(if (title.isBlank()) rss.title else title, link, rss.cachable)
                    LocalRepository.insertChannel(localChannel)
                    val channel = Channel().apply {
                        convert(localChannel)
                        cachable = localChannel.cachable
                    }
                    presenter.onInsertSuccess(channel)
                }, { throwable ->
                    presenter.onError(throwable.message ?: "Not a valid RSS!")
                })
    }

    override fun deleteChannel(link: String) {
        LocalRepository.deleteChannel(link)
    }

    override fun editChannel(modifiedChannel: Channel, onEditSuccess: (Channel) -> Unit, onEditFailed: (String) -> Unit) {
        // The new link is checked on an io thread, where the mapper also stores the edit.
        RemoteRepository.checkRss(modifiedChannel.link)
                .subscribeOn(Schedulers.io())
                .flatMap(EditChannelMapper(modifiedChannel))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EditChannelSuccessConsumer(onEditSuccess), EditChannelErrorConsumer(onEditFailed))
    }
}
