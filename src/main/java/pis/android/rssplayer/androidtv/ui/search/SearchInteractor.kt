/*
 * Lets the search screen save and remove favorite items and add, edit or delete channels, with all
 * storage going through LocalRepository. Adding or editing a channel first checks its link with
 * RemoteRepository.checkRss, and only a feed that passes is stored. The feed then supplies a
 * missing title and the cachable flag. Results and errors reach the caller's callbacks on the
 * Android main thread.
 */
package pis.android.rssplayer.androidtv.ui.search

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pis.android.rssplayer.androidtv.base.fragment.vipe.BaseInteractor
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.local.models.LocalRssItem
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.remote.RemoteRepository
import pis.android.rssplayer.androidtv.ui.home.channels.EditChannelErrorConsumer

class SearchInteractor(presenter: SearchContract.Presenter) :
        BaseInteractor<SearchContract.Presenter>(presenter),
        SearchContract.Interactor {

    /**
     * Converts the item into its local model before storing it, and onFavoriteSuccess is handed to
     * the repository to call.
     */
    override fun favoriteItem(rssItem: RssItem, onFavoriteSuccess: () -> Unit) {
        val localItem = LocalRssItem()
        localItem.convert(rssItem)
        LocalRepository.insertFavorite(localItem, onFavoriteSuccess)
    }

    override fun removeFavorite(rssItem: RssItem, onRemoveSuccess: () -> Unit) {
        // Favorites are found by the item's link alone, so no conversion is needed here.
        LocalRepository.removeFavorite(rssItem.link, onRemoveSuccess)
    }

    /**
     * The check runs on the io scheduler, but the insert and both callbacks run on the main thread
     * because observeOn comes before subscribe. A blank title falls back to the feed's title.
     */
    override fun insertChannel(title: String, link: String, onInsertSuccess: (Channel) -> Unit, onError: (String) -> Unit) {
        RemoteRepository.checkRss(link)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { rss ->
                            val localChannel = LocalChannel(if (title.isEmpty()) rss.title else title, rss.link, rss.cachable)
                            // The channel is stored only after the feed check passes, and its
                            // cachable flag always comes from the feed.
                            LocalRepository.insertChannel(localChannel)
                            // The caller gets a Channel built from the stored local record.
                            onInsertSuccess(Channel().apply { convert(localChannel) })
                        },
                        { throwable ->
                            onError(throwable.message ?: "Not a valid RSS!")
                        })
    }

    /**
     * Unlike insertChannel, the stored edit runs inside flatMap on the io scheduler. Only the
     * success callback and the error consumer run on the main thread.
     */
    override fun editChannel(modifiedChannel: Channel, onEditSuccess: (Channel) -> Unit, onEditFailed: (String) -> Unit) {
        RemoteRepository.checkRss(modifiedChannel.link)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { rss ->
                    val convertedChannel = Channel()
                    val localChannel = LocalChannel()
                    localChannel.convert(modifiedChannel)
                    // A null or empty title is replaced by the feed's title, and any other title
                    // is kept.
                    if (localChannel.title.isNullOrEmpty()) {
                        localChannel.title = rss.title
                    }
                    localChannel.cachable = rss.cachable
                    LocalRepository.editChannel(localChannel)
                    convertedChannel.convert(localChannel)
                    Single.just(convertedChannel)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { channel ->
                            onEditSuccess(channel)
                        }, EditChannelErrorConsumer(onEditFailed))
    }

    /**
     * Deletes by link with no feed check and no callback.
     */
    override fun deleteChannel(link: String) {
        LocalRepository.deleteChannel(link)
    }
}
