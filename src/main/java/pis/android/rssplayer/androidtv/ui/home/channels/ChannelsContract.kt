/*
 * Defines how the channel list screen is split into three roles. The View draws channels and opens
 * dialogs. The Presenter takes user actions and interactor results through its on...Success and
 * onError methods. The Interactor loads, inserts, deletes and edits channels.
 */
package pis.android.rssplayer.androidtv.ui.home.channels

import pis.android.rssplayer.androidtv.base.fragment.vipe.Contract
import pis.android.rssplayer.androidtv.data.models.AppDefault
import pis.android.rssplayer.androidtv.data.models.Channel

interface ChannelsContract {
    interface View : Contract.View {
        fun showData(channels: List<Channel>)
        fun askForAddingSample()
        fun showOptionDialog()
        fun showEditDialog(channel: Channel)
        fun moveToChannelDetailScreen(channel: Channel)
        /**
         * Asks for a redraw of the single row at this adapter position.
         */
        fun notifyItemChanged(position: Int)
    }

    interface Presenter : Contract.Presenter<View, Interactor> {
        fun fetchData()
        fun getItems(): List<Channel>
        fun getChannels()
        /**
         * Takes the home flag the fragment reads from its arguments.
         */
        fun saveData(isHome: Boolean)
        fun onItemClicked(channel: Channel)
        fun onFetchAppDefaultSuccess(appDefault: AppDefault)
        fun onGetDataSuccess(channels: List<Channel>)
        fun onInsertSuccess(channel: Channel)
        fun deleteChosenChannel()
        /**
         * which is the index of the chosen entry in the option list.
         */
        fun onDialogOptionChosen(which: Int)
        fun editCurrentChannel(modifiedTitle: String, modifiedLink: String)
        fun addChannel(title: String, link: String)
        fun onError(message: String)
    }

    interface Interactor : Contract.Interactor {
        fun fetchAppDefault()
        fun fetchChannels()
        fun insertChannel(title: String, link: String)
        fun deleteChannel(link: String)
        /**
         * Only editChannel reports through callbacks passed in. The other operations have matching
         * result methods on the Presenter.
         */
        fun editChannel(modifiedChannel: Channel, onEditSuccess: (Channel) -> Unit, onEditFailed: (String) -> Unit)
    }
}
