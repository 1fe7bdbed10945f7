package pis.android.rssplayer.androidtv.ui.channeldetail

import android.content.Context

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import pis.android.rssplayer.androidtv.base.fragment.vipe.BaseInteractor
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.local.models.LocalRssItem
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.remote.RemoteRepository
import pis.android.rssplayer.androidtv.utils.SettingUtils

/**
 * Reads a feed, or the items found in a web page, on an io thread and answers the presenter on
 * the main thread. Favourite changes answer through their callbacks, on Realm's background thread.
 */
class ChannelDetailInteractor(presenter: ChannelDetailContract.Presenter) : BaseInteractor<ChannelDetailContract.Presenter>(presenter),
        ChannelDetailContract.Interactor {

    override fun fetchData(context: Context, link: String) {
        RemoteRepository.fetchRss(context, link, SettingUtils.appDefault?.ip ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rssItems ->
                    presenter.onFetchDataSuccess(rssItems)
                }, { throwable ->
                    presenter.onError(throwable.message ?: "Cannot load this channel!")
                })
    }

    override fun fetchWebContent(link: String) {
        // Downloads the page, then asks the API for the items found in it.
        Single.create(WebContentSingleOnSubscribe(link))
                .flatMap(WebContentMapper(link))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ rssItems ->
                    presenter.onFetchDataSuccess(rssItems)
                }, { throwable ->
                    presenter.onError(throwable.message ?: "Cannot load this page!")
                })
    }

    override fun favoriteItem(rssItem: RssItem, onFavoriteSuccess: () -> Unit) {
        val localRssItem = LocalRssItem().apply {
            convert(rssItem)
            // Stored as a favourite, so the Favourites screen finds it.
            favorite = true
        }
        LocalRepository.insertFavorite(localRssItem, onFavoriteSuccess)
    }

    override fun removeFavorite(rssItem: RssItem, onRemoveSuccess: () -> Unit) {
        LocalRepository.removeFavorite(rssItem.link, onRemoveSuccess)
    }
}
