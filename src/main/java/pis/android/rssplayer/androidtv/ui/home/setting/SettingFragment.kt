/*
 * Shows the app settings as a one-column vertical grid and acts on clicks according to each
 * setting's position. The presenter comes from initPresenter and is asked for data once the
 * activity exists. The list arrives in showData, which swaps the adapter contents. A click either
 * edits the cache time, clears the cache, opens a web page, shows the version, or only posts a
 * message.
 */
package pis.android.rssplayer.androidtv.ui.home.setting

import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.models.Setting
import pis.android.rssplayer.androidtv.ui.home.HomeActivity
import pis.android.rssplayer.androidtv.ui.player.WebViewerActivity
import pis.android.rssplayer.androidtv.ui.presenters.SettingItemPresenter
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.DialogUtils
import pis.android.rssplayer.androidtv.utils.FileUtils
import pis.android.rssplayer.androidtv.utils.SettingUtils
import pis.android.rssplayer.androidtv.widgets.AdjustCacheTimeDialog

class SettingFragment : BaseVerticalGridFragment<SettingContract.Presenter>(), SettingContract.View {
    private lateinit var mItemsAdapter: ArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is attached here, before any data exists, so showData only has to refill it.
        mItemsAdapter = ArrayObjectAdapter(SettingItemPresenter(activity, false))
        adapter = mItemsAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as HomeActivity).showData(true)
        presenter.getData()
        setOnItemViewClickedListener(object : OnItemViewClickedListener {
            override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
                val setting = item as Setting
                // position is the fixed index given by SettingInteractor, 0 through 4, in list
                // order.
                when (setting.position) {
                    0 -> {
                        val adjustCacheTimeDialog = AdjustCacheTimeDialog(activity!!)
                        adjustCacheTimeDialog.setOnPositiveButtonClicked { cacheTime ->
                            if (cacheTime.toLongOrNull() != null) {
                                SettingUtils.cacheTime = cacheTime.toLong()
                                showMessage("Success")
                            } else {
                                showMessage("Invalid value!")
                            }
                        }
                        adjustCacheTimeDialog.show()
                    }
                    1 -> {
                        FileUtils.deleteRssFolder(activity!!)
                        showMessage("Clear cache successfully")
                    }
                    2 -> {
                        showMessage("Coming soon")
                    }
                    3 -> {
                        val intent = Intent(activity, WebViewerActivity::class.java)
                        // The setting's value is opened as a plain web link, not as a YouTube one,
                        // under the setting's title.
                        intent.putExtra(Constants.Key.LINK, setting.value)
                        intent.putExtra(Constants.Key.IS_YOUTUBE_LINK, false)
                        intent.putExtra(Constants.Key.TITLE, setting.title)
                        startActivity(intent)
                    }
                    4 -> {
                        // The version name comes from setting.value and is formatted into the
                        // version_name string.
                        DialogUtils.createInfoDialog(activity!!, getString(R.string.current_version), getString(R.string.version_name, setting.value)).show()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    override fun initPresenter(): SettingContract.Presenter {
        return SettingPresenter(this)
    }

    /**
     * These are layout values the base grid fragment asks for: a single column, plus fixed padding
     * and spacing.
     */
    override fun numberOfColumns(): Int {
        return 1
    }

    override fun usingCustom(): Boolean {
        return false
    }

    override fun horizontalPadding(): Int {
        return 100
    }

    override fun verticalPadding(): Int {
        return 20
    }

    override fun verticalSpacing(): Int {
        return 20
    }

    override fun matchParent(): Boolean {
        return false
    }

    override fun showData(items: MutableList<Setting>) {
        // Clearing before adding replaces the list, so repeated deliveries don't pile up
        // duplicates.
        mItemsAdapter.clear()
        mItemsAdapter.addAll(0, items)
    }
}
