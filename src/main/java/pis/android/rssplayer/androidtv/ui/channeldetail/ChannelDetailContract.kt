/*
 * Defines the three roles of the channel detail screen, each extending its Contract base. The
 * Interactor loads a feed or web content by link and adds or removes favourites, running a
 * callback on success. The Presenter receives results and errors and exposes the item list. The
 * View shows that list and refreshes single positions.
 */
package pis.android.rssplayer.androidtv.ui.channeldetail

import android.content.Context

import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.data.models.RssItem

interface ChannelDetailContract {

    interface Interactor : Contract.Interactor {
        fun fetchData(context: Context, link: String)
        fun fetchWebContent(link: String)
        fun favoriteItem(rssItem: RssItem, onFavoriteSuccess: () -> Unit)
        fun removeFavorite(rssItem: RssItem, onRemoveSuccess: () -> Unit)
    }

    interface View : Contract.View {
        fun showData(rssItems: List<RssItem>)
        fun notifyItemChanged(position: Int)
    }

    interface Presenter : Contract.Presenter<View, Interactor> {
        fun onFetchDataSuccess(rssItems: List<RssItem>)
        fun fetchData()
        fun saveData(link: String, isWebContent: Boolean)
        fun getItems(): List<RssItem>
        fun onError(message: String)
        fun onButtonFavoriteClicked(rssItem: RssItem)
    }
}
