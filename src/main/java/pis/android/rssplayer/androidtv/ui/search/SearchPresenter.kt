package pis.android.rssplayer.androidtv.ui.search

import io.reactivex.android.schedulers.AndroidSchedulers

import pis.android.rssplayer.androidtv.base.fragment.vipe.BasePresenter
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.data.models.CommonItem
import pis.android.rssplayer.androidtv.data.models.RssItem

/**
 * Keeps the items the calling screen handed over and the ones the current keyword shows. Channels
 * can be opened, and, when editable, edited, deleted and added; items toggle favourite.
 */
class SearchPresenter(view: SearchContract.View) : BasePresenter<SearchContract.View, SearchContract.Interactor>(view),
        SearchContract.Presenter {

    private val mItems = mutableListOf<CommonItem>()
    private val mShownItems = mutableListOf<CommonItem>()
    private var mIsFavoriteView = false
    private var mChannelEditable = false
    private var mChosenChannel: Channel? = null

    override fun initInteractor(): SearchContract.Interactor = SearchInteractor(this)

    override fun saveData(items: List<CommonItem>, isFavoriteView: Boolean, channelEditable: Boolean) {
        mItems.clear()
        mItems.addAll(items)
        mShownItems.clear()
        mShownItems.addAll(items)
        mIsFavoriteView = isFavoriteView
        mChannelEditable = channelEditable
    }

    override fun getData() {
        showItems()
    }

    override fun search(keyword: String) {
        mShownItems.clear()
        // An empty keyword shows everything.
        if (keyword.isEmpty()) {
            mShownItems.addAll(mItems)
        } else {
            mShownItems.addAll(mItems.filter { it.title.contains(keyword, ignoreCase = true) })
        }
        showItems()
    }

    override fun onItemClicked(channel: Channel) {
        if (mChannelEditable) {
            mChosenChannel = channel
            view.showOptionDialog()
        } else {
            view.moveToChannelDetailScreen(channel)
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

    override fun deleteChosenChannel() {
        val channel = mChosenChannel ?: return
        interactor.deleteChannel(channel.link)
        mItems.remove(channel)
        mShownItems.remove(channel)
        mChosenChannel = null
        showItems()
    }

    override fun editCurrentChannel(modifiedTitle: String, modifiedLink: String) {
        val chosenChannel = mChosenChannel ?: return
        // Same id, so the stored row of this channel is the one updated.
        val modifiedChannel = Channel().apply { id = chosenChannel.id; title = modifiedTitle; link = modifiedLink }
        // Both callbacks arrive on the main thread (observed there by the interactor).
        interactor.editChannel(modifiedChannel, { editedChannel ->
            editedChannel.position = chosenChannel.position
            replace(chosenChannel, editedChannel)
            mChosenChannel = editedChannel
            showItems()
        }, { message ->
            showMessage(message)
        })
    }

    override fun addChannel(title: String, link: String) {
        interactor.insertChannel(title, link, { insertedChannel ->
            insertedChannel.position = mItems.size
            mItems.add(insertedChannel)
            // Shown at once, even when the current keyword would not match it.
            mShownItems.add(insertedChannel)
            showItems()
        }, { message ->
            showMessage(message)
        })
    }

    override fun onButtonFavoriteClicked(rssItem: RssItem) {
        // The callbacks run on Realm's background thread, so the lists and the view change on the
        // main thread.
        if (!rssItem.favorite) {
            // SearchInteractor stores the item as given, so it is marked favourite first.
            rssItem.favorite = true
            interactor.favoriteItem(rssItem) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    notifyItemChanged(rssItem)
                }
            }
        } else {
            interactor.removeFavorite(rssItem) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    rssItem.favorite = false
                    if (mIsFavoriteView) {
                        // In the favourites view a removed item leaves the list.
                        mItems.remove(rssItem)
                        mShownItems.remove(rssItem)
                        showItems()
                    } else {
                        notifyItemChanged(rssItem)
                    }
                }
            }
        }
    }

    private fun replace(oldItem: CommonItem, newItem: CommonItem) {
        val index = mItems.indexOf(oldItem)
        if (index >= 0) mItems[index] = newItem
        val shownIndex = mShownItems.indexOf(oldItem)
        if (shownIndex >= 0) mShownItems[shownIndex] = newItem
    }

    private fun notifyItemChanged(item: CommonItem) {
        // The row is the item's index in the shown list, not the position it had on its screen.
        val index = mShownItems.indexOf(item)
        if (index >= 0 && isViewAttached()) {
            view.notifyItemChanged(index)
        }
    }

    private fun showItems() {
        if (isViewAttached()) {
            view.showData(mShownItems.toList())
        }
    }

    private fun showMessage(message: String) {
        if (isViewAttached()) {
            view.showMessage(message)
        }
    }
}
