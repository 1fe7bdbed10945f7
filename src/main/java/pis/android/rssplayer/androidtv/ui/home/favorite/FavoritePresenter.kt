package pis.android.rssplayer.androidtv.ui.home.favorite

import io.reactivex.android.schedulers.AndroidSchedulers

import pis.android.rssplayer.androidtv.base.fragment.vipe.BasePresenter
import pis.android.rssplayer.androidtv.data.models.RssItem

/**
 * Keeps the stored favourites shown on the Favourites screen.
 */
class FavoritePresenter(view: FavoriteContract.View) : BasePresenter<FavoriteContract.View, FavoriteContract.Interactor>(view),
        FavoriteContract.Presenter {

    private val mItems = mutableListOf<RssItem>()

    override fun initInteractor(): FavoriteContract.Interactor = FavoriteInteractor(this)

    override fun getItems(): MutableList<RssItem> = mItems

    override fun getData() {
        // Delivered by a Realm change listener on the main looper.
        interactor.getFavorites { rssItems ->
            mItems.clear()
            mItems.addAll(rssItems)
            if (isViewAttached()) {
                view.showData(mItems.toMutableList())
            }
        }
    }

    override fun onRemoveFavorite(rssItem: RssItem) {
        val link = rssItem.link
        interactor.removeFavorite(link) {
            // Called on Realm's background thread inside the transaction: the list and the view
            // are updated on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect {
                mItems.removeAll { it.link == link }
                mItems.forEachIndexed { index, item -> item.position = index }
                if (isViewAttached()) {
                    view.showData(mItems.toMutableList())
                }
            }
        }
    }
}
