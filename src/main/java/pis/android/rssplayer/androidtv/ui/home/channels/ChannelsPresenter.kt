package pis.android.rssplayer.androidtv.ui.home.channels

import pis.android.rssplayer.androidtv.base.fragment.vipe.BasePresenter
import pis.android.rssplayer.androidtv.data.models.AppDefault
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.utils.CacheHelper
import pis.android.rssplayer.androidtv.utils.SettingUtils

/**
 * Keeps the shown channels and the one chosen from the options dialog. On the Home list a click
 * opens the channel; on the Channels list it opens the options (Open, Edit, Delete).
 */
class ChannelsPresenter(view: ChannelsContract.View) : BasePresenter<ChannelsContract.View, ChannelsContract.Interactor>(view),
        ChannelsContract.Presenter {

    private val mChannels = mutableListOf<Channel>()
    private var mChosenChannel: Channel? = null
    private var mIsHome = false
    // Set once the stored channels arrived, so an early app-default answer does not read an
    // empty list that is still loading.
    private var mIsDataLoaded = false
    private var mIsSampleOffered = false

    override fun initInteractor(): ChannelsContract.Interactor = ChannelsInteractor(this)

    fun isHome(): Boolean = mIsHome

    override fun saveData(isHome: Boolean) {
        mIsHome = isHome
    }

    override fun fetchData() {
        if (SettingUtils.appDefault == null) {
            interactor.fetchAppDefault()
        }
        getChannels()
    }

    override fun getChannels() {
        interactor.fetchChannels()
    }

    override fun getItems(): List<Channel> = mChannels

    override fun onItemClicked(channel: Channel) {
        if (mIsHome) {
            view.moveToChannelDetailScreen(channel)
        } else {
            mChosenChannel = channel
            view.showOptionDialog()
        }
    }

    override fun onDialogOptionChosen(which: Int) {
        val channel = mChosenChannel ?: return
        // Indexes of R.array.options: Open, Edit, Delete.
        when (which) {
            0 -> view.moveToChannelDetailScreen(channel)
            1 -> view.showEditDialog(channel)
            2 -> deleteChosenChannel()
        }
    }

    override fun onFetchAppDefaultSuccess(appDefault: AppDefault) {
        if (!isViewAttached()) return
        askForAddingSampleIfNeeded()
    }

    override fun onGetDataSuccess(channels: List<Channel>) {
        mChannels.clear()
        mChannels.addAll(channels)
        renumber()
        mIsDataLoaded = true
        if (!isViewAttached()) return
        view.showData(mChannels.toList())
        askForAddingSampleIfNeeded()
    }

    override fun onInsertSuccess(channel: Channel) {
        channel.position = mChannels.size
        mChannels.add(channel)
        if (!isViewAttached()) return
        view.showData(mChannels.toList())
    }

    override fun deleteChosenChannel() {
        val channel = mChosenChannel ?: return
        interactor.deleteChannel(channel.link)
        mChannels.remove(channel)
        renumber()
        mChosenChannel = null
        view.showData(mChannels.toList())
    }

    override fun editCurrentChannel(modifiedTitle: String, modifiedLink: String) {
        val chosenChannel = mChosenChannel ?: return
        // Same id, so the stored row of this channel is the one updated.
        val modifiedChannel = Channel().apply { id = chosenChannel.id; title = modifiedTitle; link = modifiedLink }
        interactor.editChannel(modifiedChannel, { editedChannel ->
            onEditSuccess(editedChannel)
        }, { message ->
            onError(message)
        })
    }

    override fun addChannel(title: String, link: String) {
        interactor.insertChannel(title, link)
    }

    override fun onError(message: String) {
        if (!isViewAttached()) return
        view.showMessage(message)
    }

    private fun onEditSuccess(editedChannel: Channel) {
        val index = mChannels.indexOfFirst { it.id == editedChannel.id }
        if (index < 0) return
        // The adapter holds the same object, so it is updated in place and only its row redrawn.
        mChannels[index].apply {
            title = editedChannel.title
            link = editedChannel.link
            cachable = editedChannel.cachable
        }
        if (!isViewAttached()) return
        view.notifyItemChanged(index)
    }

    /**
     * Offers the sample feed once: no channels stored, not asked before, and app defaults known.
     */
    private fun askForAddingSampleIfNeeded() {
        if (mIsDataLoaded && mChannels.isEmpty() && !mIsSampleOffered
                && !CacheHelper.isAskedForAddingSample() && SettingUtils.appDefault != null) {
            mIsSampleOffered = true
            view.askForAddingSample()
        }
    }

    private fun renumber() {
        mChannels.forEachIndexed { index, channel -> channel.position = index }
    }
}
