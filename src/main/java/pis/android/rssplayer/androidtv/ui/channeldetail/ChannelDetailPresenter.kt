package pis.android.rssplayer.androidtv.ui.channeldetail

import io.reactivex.android.schedulers.AndroidSchedulers

import pis.android.rssplayer.androidtv.base.fragment.vipe.BasePresenter
import pis.android.rssplayer.androidtv.data.models.RssItem

/**
 * Keeps the link of the shown feed (or web page) and its items, and toggles favourites.
 */
class ChannelDetailPresenter(view: ChannelDetailContract.View) : BasePresenter<ChannelDetailContract.View, ChannelDetailContract.Interactor>(view),
        ChannelDetailContract.Presenter {

    private var mLink: String = ""
    private var mIsWebContent = false
    private val mItems = mutableListOf<RssItem>()

    override fun initInteractor(): ChannelDetailContract.Interactor = ChannelDetailInteractor(this)

    override fun saveData(link: String, isWebContent: Boolean) {
        mLink = link
        mIsWebContent = isWebContent
    }

    override fun fetchData() {
        view.showLoadingDialog()
        if (mIsWebContent) {
            interactor.fetchWebContent(mLink)
        } else {
            interactor.fetchData(context, mLink)
        }
    }

    override fun getItems(): List<RssItem> = mItems

    override fun onFetchDataSuccess(rssItems: List<RssItem>) {
        mItems.clear()
        mItems.addAll(rssItems)
        // A position is the item's index, which is also its row in the one-column grid.
        mItems.forEachIndexed { index, item -> item.position = index }
        if (!isViewAttached()) return
        view.dismissLoadingDialog()
        view.showData(mItems.toList())
    }

    override fun onError(message: String) {
        if (!isViewAttached()) return
        view.dismissLoadingDialog()
        view.showMessage(message)
    }

    override fun onButtonFavoriteClicked(rssItem: RssItem) {
        // The callbacks run on Realm's background thread, so the item and its row change on the
        // main thread.
        if (!rssItem.favorite) {
            interactor.favoriteItem(rssItem) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    rssItem.favorite = true
                    notifyItemChanged(rssItem)
                }
            }
        } else {
            interactor.removeFavorite(rssItem) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    rssItem.favorite = false
                    notifyItemChanged(rssItem)
                }
            }
        }
    }

    private fun notifyItemChanged(rssItem: RssItem) {
        if (isViewAttached()) {
            view.notifyItemChanged(rssItem.position)
        }
    }
}
