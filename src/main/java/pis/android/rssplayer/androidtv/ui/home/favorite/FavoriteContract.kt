/*
 * Declares the view, presenter and interactor roles of the favorites screen. The presenter asks
 * the interactor to load the stored favorites or to remove one by link, and gets the results back
 * through callbacks before the view receives the list.
 */
package pis.android.rssplayer.androidtv.ui.home.favorite

import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.data.models.RssItem

interface FavoriteContract {
    interface View : Contract.View {
        fun showData(rssItems: MutableList<RssItem>)
    }

    interface Presenter : Contract.Presenter<View, Interactor> {
        fun onRemoveFavorite(rssItem: RssItem)
        fun getItems(): MutableList<RssItem>
        fun getData()
    }

    interface Interactor : Contract.Interactor {
        fun getFavorites(onGetFavoriteSuccess: (rssItems: MutableList<RssItem>) -> Unit)
        fun removeFavorite(link: String, onRemoveSuccess: () -> Unit)
    }
}
