/*
 * Shows the stored favorites in a single-column grid and acts on clicks. Each resume asks the
 * presenter to reload. showData then refills the adapter built in onCreate and tells the hosting
 * HomeActivity whether any items exist. Clicking an item's container opens a screen chosen by its
 * RSS type, sometimes after an ad. The first function button asks the presenter to remove the
 * item.
 */
package pis.android.rssplayer.androidtv.ui.home.favorite

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import java.util.Date
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.RssType
import pis.android.rssplayer.androidtv.ui.channeldetail.ChannelDetailActivity
import pis.android.rssplayer.androidtv.ui.home.HomeActivity
import pis.android.rssplayer.androidtv.ui.player.NormalVideoPlayerActivity
import pis.android.rssplayer.androidtv.ui.player.WebViewerActivity
import pis.android.rssplayer.androidtv.ui.presenters.ChannelDetailItemPresenter
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.DateTimeUtils
import pis.android.rssplayer.androidtv.utils.GoogleAdsController

class FavoriteFragment : BaseVerticalGridFragment<FavoriteContract.Presenter>(), FavoriteContract.View {
    /**
     * This is set in onCreate, which runs before onResume triggers any load, so showData can rely
     * on it being initialised.
     */
    private lateinit var mItemsAdapter: ArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelDetailItemPresenter = ChannelDetailItemPresenter(activity, false)
        channelDetailItemPresenter.let {
            it.setOnItemClickedListener {
                // The clicked view's tag must hold the RssItem, and its id picks the action.
                // Clicks on views without an RssItem tag do nothing.
                val rssItem = it.tag
                if (rssItem is RssItem) {
                    when (it.id) {
                        R.id.itemContainer -> {
                            // An ad is tried only when DateTimeUtils reports three or more minutes
                            // since GoogleAdsController.lastOpenAdTime. Otherwise the item opens
                            // at once.
                            if (DateTimeUtils.differenceInMinute(Date(GoogleAdsController.lastOpenAdTime)) >= 3) {
                                // The third and fourth callbacks both open the item, and the
                                // fourth dismisses the loading dialog first. Navigation therefore
                                // follows either of those outcomes from the controller.
                                GoogleAdsController.showAds({ showLoadingDialog() }, { dismissLoadingDialog() }, {
                                    moveToNextScreen(rssItem)
                                }, {
                                    dismissLoadingDialog()
                                    moveToNextScreen(rssItem)
                                })
                            } else {
                                moveToNextScreen(rssItem)
                            }
                        }
                        // Removal goes through the presenter. The grid itself is only changed when
                        // showData is called again.
                        R.id.btnFunction1 -> presenter.onRemoveFavorite(rssItem)
                        R.id.btnFunction2 -> showMessage("Coming soon")
                    }
                }
            }
        }
        // The grid shows this adapter, which uses the click-wired item presenter. Changes made to
        // mItemsAdapter later appear on screen.
        mItemsAdapter = ArrayObjectAdapter(channelDetailItemPresenter)
        adapter = mItemsAdapter
    }

    override fun initPresenter(): FavoriteContract.Presenter {
        return FavoritePresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps the list current after the user returns from a player,
        // web or detail screen.
        presenter.getData()
    }

    override fun numberOfColumns(): Int {
        // With a single column, the favorites stack as a vertical list.
        return 1
    }

    override fun usingCustom(): Boolean {
        return true
    }

    override fun matchParent(): Boolean {
        return false
    }

    override fun horizontalPadding(): Int {
        return 20
    }

    override fun verticalPadding(): Int {
        return 20
    }

    override fun horizontalSpacing(): Int {
        return 20
    }

    override fun verticalSpacing(): Int {
        return 35
    }

    override fun showData(rssItems: MutableList<RssItem>) {
        // Clearing first makes each load replace the rows instead of appending, so repeated
        // resumes do not duplicate items. The cast below requires the host activity to be
        // HomeActivity. An empty list leaves the grid empty and reports false.
        mItemsAdapter.clear()
        if (!rssItems.isEmpty()) {
            (activity as HomeActivity).showData(true)
            mItemsAdapter.addAll(0, rssItems)
        } else {
            (activity as HomeActivity).showData(false)
        }
    }

    /**
     * An item whose type matches none of the four branches opens nothing. RSS items pass their
     * link inside a nested Bundle under Constants.Bundle.RSS_LINK. Web and YouTube items both open
     * WebViewerActivity and differ only in the IS_YOUTUBE_LINK flag.
     */
    internal fun moveToNextScreen(item: RssItem) {
        val rssType = item.rssType
        if (rssType == RssType.VIDEO) {
            startActivity(Intent(activity, NormalVideoPlayerActivity::class.java).apply {
                putExtra(Constants.Key.RSS_ITEM, item)
            })
        } else if (rssType == RssType.RSS) {
            startActivity(Intent(activity, ChannelDetailActivity::class.java)
                    .apply {
                        putExtra(Constants.Key.TITLE, item.title)
                        putExtra(Constants.Key.BUNDLE, Bundle().apply {
                            putString(Constants.Bundle.RSS_LINK, item.link)
                        })
                    })
        } else if (rssType == RssType.WEB) {
            startActivity(Intent(activity, WebViewerActivity::class.java).apply {
                putExtra(Constants.Key.LINK, item.link)
                putExtra(Constants.Key.IS_YOUTUBE_LINK, false)
                putExtra(Constants.Key.TITLE, item.title)
            })
        } else if (rssType == RssType.YOUTUBE) {
            startActivity(Intent(activity, WebViewerActivity::class.java).apply {
                putExtra(Constants.Key.LINK, item.link)
                putExtra(Constants.Key.IS_YOUTUBE_LINK, true)
                putExtra(Constants.Key.TITLE, item.title)
            })
        }
    }
}
