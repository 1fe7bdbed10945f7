/*
 * Lists the items of one feed in a single-column Leanback grid and opens whichever item is chosen.
 * onCreate builds the adapter and passes the link and web-content flag from the arguments to the
 * presenter. onActivityCreated then asks the presenter to fetch, so saveData always runs before
 * fetchData. Results come back through showData and notifyItemChanged. Choosing an item may first
 * show an ad, and then moveToNextScreen opens a screen based on the item's type.
 */
package pis.android.rssplayer.androidtv.ui.channeldetail

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import java.util.Date

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.RssType
import pis.android.rssplayer.androidtv.ui.player.NormalVideoPlayerActivity
import pis.android.rssplayer.androidtv.ui.player.WebViewerActivity
import pis.android.rssplayer.androidtv.ui.presenters.ChannelDetailItemPresenter
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.DateTimeUtils
import pis.android.rssplayer.androidtv.utils.GoogleAdsController
import pis.android.rssplayer.androidtv.utils.SettingUtils

class ChannelDetailFragment : BaseVerticalGridFragment<ChannelDetailContract.Presenter>(), ChannelDetailContract.View {
    private lateinit var mItemsAdapter: ArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelDetailItemPresenter = ChannelDetailItemPresenter(activity, false)
        channelDetailItemPresenter.setOnItemClickedListener { view ->
            if (view.tag !is RssItem) return@setOnItemClickedListener
            val item = view.tag as RssItem
            when (view.id) {
                R.id.btnFunction1 -> presenter.onButtonFavoriteClicked(item)
                R.id.btnFunction2 -> showMessage("Coming soon")
                R.id.itemContainer -> {
                    // Show an ad first once enough minutes have passed since the last one
                    val differenceInMinute = DateTimeUtils.differenceInMinute(Date(GoogleAdsController.lastOpenAdTime))
                    val appDefault = SettingUtils.appDefault
                    // The threshold falls back to 3 minutes when no settings are loaded. For
                    // example, an ad shown 2 minutes ago gives 2 < 3, so the item opens without an
                    // ad.
                    val countToShowAds = appDefault?.countToShowAds ?: 3
                    if (differenceInMinute >= countToShowAds) {
                        // Both the third and the fourth callbacks go on to open the item, so the
                        // user reaches it whichever of them fires. The fourth also closes the
                        // loading dialog first.
                        GoogleAdsController.showAds({
                            showLoadingDialog()
                        }, {
                            dismissLoadingDialog()
                        }, {
                            moveToNextScreen(item)
                        }, {
                            dismissLoadingDialog()
                            moveToNextScreen(item)
                        })
                    } else {
                        moveToNextScreen(item)
                    }
                }
            }
        }
        mItemsAdapter = ArrayObjectAdapter(channelDetailItemPresenter)
        adapter = mItemsAdapter
        // The flag defaults to false, so a plain RSS link is assumed unless the caller sets it.
        // These are the same keys that the RSS and WEB_CONTENT branches of moveToNextScreen put in
        // their bundles.
        presenter.saveData(arguments.getString(Constants.Bundle.RSS_LINK),
                arguments.getBoolean(Constants.Key.IS_WEB_CONTENT, false))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.fetchData()
    }

    override fun initPresenter(): ChannelDetailContract.Presenter {
        return ChannelDetailPresenter(this)
    }

    override fun numberOfColumns(): Int {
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

    override fun notifyItemChanged(position: Int) {
        // Redraws only the one row at position instead of rebinding the whole list.
        mItemsAdapter.notifyItemRangeChanged(position, 1)
    }

    override fun showData(rssItems: List<RssItem>) {
        // Clears the list before adding, so each call replaces what is shown rather than appending
        // to it.
        mItemsAdapter.clear()
        mItemsAdapter.addAll(0, rssItems)
    }

    /**
     * Chooses the target screen by the item's type, passing the link and title as intent extras.
     */
    fun moveToNextScreen(item: RssItem) {
        when (item.rssType) {
            RssType.VIDEO -> {
                val intent = Intent(activity, NormalVideoPlayerActivity::class.java)
                intent.putExtra(Constants.Key.RSS_ITEM, item)
                startActivity(intent)
            }
            // A nested feed opens another channel detail screen, with the link inside a Bundle
            // under the key that onCreate reads.
            RssType.RSS -> {
                val bundle = Bundle()
                bundle.putString(Constants.Bundle.RSS_LINK, item.link)
                val intent = Intent(activity, ChannelDetailActivity::class.java)
                intent.putExtra(Constants.Key.TITLE, item.title)
                intent.putExtra(Constants.Key.BUNDLE, bundle)
                startActivity(intent)
            }
            RssType.WEB -> {
                val intent = Intent(activity, WebViewerActivity::class.java)
                intent.putExtra(Constants.Key.LINK, item.link)
                // WEB and YOUTUBE open the same viewer and differ only in this flag.
                intent.putExtra(Constants.Key.IS_YOUTUBE_LINK, false)
                intent.putExtra(Constants.Key.TITLE, item.title)
                startActivity(intent)
            }
            RssType.YOUTUBE -> {
                val intent = Intent(activity, WebViewerActivity::class.java)
                intent.putExtra(Constants.Key.LINK, item.link)
                intent.putExtra(Constants.Key.IS_YOUTUBE_LINK, true)
                intent.putExtra(Constants.Key.TITLE, item.title)
                startActivity(intent)
            }
            RssType.WEB_CONTENT -> {
                val bundle = Bundle()
                bundle.putString(Constants.Bundle.RSS_LINK, item.link)
                // This is the same as the RSS branch except that this flag is set, so the next
                // screen passes true to saveData.
                bundle.putBoolean(Constants.Key.IS_WEB_CONTENT, true)
                val intent = Intent(activity, ChannelDetailActivity::class.java)
                intent.putExtra(Constants.Key.TITLE, item.title)
                intent.putExtra(Constants.Key.BUNDLE, bundle)
                startActivity(intent)
            }
        }
    }
}
