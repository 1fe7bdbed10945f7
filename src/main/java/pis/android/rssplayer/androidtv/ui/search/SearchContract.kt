/*
 * Declares the three roles of the search screen: SearchFragment implements View, SearchPresenter
 * is created as the Presenter, and the Interactor carries out favorite and channel changes. User
 * events flow from the view into the presenter, which calls the interactor and gets results back
 * through the callbacks it passes in.
 */
package pis.android.rssplayer.androidtv.ui.search

import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.data.models.CommonItem
import pis.android.rssplayer.androidtv.data.models.RssItem

interface SearchContract {
    interface Presenter : Contract.Presenter<SearchContract.View, SearchContract.Interactor> {

        fun getData()

        fun saveData(items: List<CommonItem>, isFavoriteView: Boolean, channelEditable: Boolean)

        fun onButtonFavoriteClicked(rssItem: RssItem)

        fun onItemClicked(channel: Channel)

        /**
         * which is the 0-based index of the entry picked from the list that showOptionDialog
         * displays.
         */
        fun onDialogOptionChosen(which: Int)

        fun editCurrentChannel(modifiedTitle: String, modifiedLink: String)

        fun deleteChosenChannel()

        fun addChannel(title: String, link: String)

        /**
         * Called with the full text of the search box after every edit.
         */
        fun search(keyword: String)
    }

    interface View : Contract.View {

        fun showData(items: List<CommonItem>)

        fun notifyItemChanged(position: Int)

        fun moveToChannelDetailScreen(channel: Channel)

        fun showOptionDialog()

        fun showEditDialog(channel: Channel)
    }

    interface Interactor : Contract.Interactor {

        fun removeFavorite(rssItem: RssItem, onRemoveSuccess: () -> Unit)

        fun favoriteItem(rssItem: RssItem, onFavoriteSuccess: () -> Unit)

        fun deleteChannel(link: String)

        /**
         * Results come back only through the callbacks: success receives the changed channel,
         * failure an error message, while deleteChannel takes no callback at all.
         */
        fun editChannel(modifiedChannel: Channel, onEditSuccess: (modifiedChannel: Channel) -> Unit, onEditFailed: (error: String) -> Unit)

        fun insertChannel(title: String, link: String, onInsertSuccess: (insertedChannel: Channel) -> Unit, onError: (error: String) -> Unit)
    }
}
