/*
 * Connects the favorites presenter to LocalRepository. Stored favorites are converted into RssItem
 * objects and handed to the caller's callback, and removal requests are forwarded by link.
 */
package pis.android.rssplayer.androidtv.ui.home.favorite

import pis.android.rssplayer.androidtv.base.fragment.vipe.BaseInteractor
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.models.RssItem

class FavoriteInteractor(presenter: FavoriteContract.Presenter) : BaseInteractor<FavoriteContract.Presenter>(presenter), FavoriteContract.Interactor {
    override fun getFavorites(onGetFavoriteSuccess: (rssItems: MutableList<RssItem>) -> Unit) {
        LocalRepository.getFavorites { localRssItems ->
            val rssItems = mutableListOf<RssItem>()
            localRssItems.forEach {
                val rssItem = RssItem()
                rssItem.convert(it)
                // The position is set before the add, so it equals the item's index: three stored
                // favorites get 0, 1 and 2.
                rssItem.position = rssItems.size
                rssItems.add(rssItem)
            }
            onGetFavoriteSuccess(rssItems)
        }
    }

    override fun removeFavorite(link: String, onRemoveSuccess: () -> Unit) {
        LocalRepository.removeFavorite(link, onRemoveSuccess)
    }
}
