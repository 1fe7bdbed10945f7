/*
 * Shows search results as a one-column leanback grid of CommonItem entries and routes the user's
 * actions. getData hands the fragment arguments to the presenter, and the presenter supplies lists
 * through showData, which replaces the adapter contents. Clicks on RSS items open a player, web
 * viewer or channel detail screen directly, while favorite toggles, channel clicks and dialog
 * results go to the presenter. The selected item's index is kept in currentRow for the activity's
 * up-key handling.
 */
package pis.android.rssplayer.androidtv.ui.search

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import android.view.View

import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.data.models.CommonItem
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.RssType
import pis.android.rssplayer.androidtv.ui.channeldetail.ChannelDetailActivity
import pis.android.rssplayer.androidtv.ui.player.NormalVideoPlayerActivity
import pis.android.rssplayer.androidtv.ui.player.WebViewerActivity
import pis.android.rssplayer.androidtv.ui.presenters.CommonItemPresenterSelector
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.widgets.ChannelDialog

class SearchFragment : BaseVerticalGridFragment<SearchContract.Presenter>(), SearchContract.View {

    private lateinit var mItemsAdapter: ArrayObjectAdapter
    /**
     * Set from the arguments in getData; it switches the base layout through usingCustom and
     * narrows horizontal padding from 100 to 20.
     */
    private var mUsingCustomLayout: Boolean = false

    override fun usingCustom(): Boolean = mUsingCustomLayout

    override fun matchParent(): Boolean = false

    override fun horizontalPadding(): Int = if (mUsingCustomLayout) 20 else 100

    override fun verticalPadding(): Int = 20

    override fun horizontalSpacing(): Int = 20

    override fun verticalSpacing(): Int = 35

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val itemPresenterSelector = CommonItemPresenterSelector(activity, false)
        // Dispatches on the clicked view: its tag must be an RssItem, and its id tells the item
        // body apart from the function button; any other tag or id is ignored.
        itemPresenterSelector.setOnItemClickedListener { view ->
            if (view.tag is RssItem) {
                val item = view.tag as RssItem
                when (view.id) {
                    R.id.itemContainer -> {
                        // Each RssType opens its own screen, and any type other than these four
                        // leaves the click without effect.
                        if (item.rssType == RssType.VIDEO) {
                            val intent = Intent(activity, NormalVideoPlayerActivity::class.java)
                            intent.putExtra(Constants.Key.RSS_ITEM, item)
                            startActivity(intent)
                        } else if (item.rssType == RssType.RSS) {
                            // RSS items open the same channel detail screen as
                            // moveToChannelDetailScreen, with the link nested in a bundle under
                            // the BUNDLE key.
                            val args = Bundle()
                            args.putString(Constants.Bundle.RSS_LINK, item.link)
                            val intent = Intent(activity, ChannelDetailActivity::class.java)
                            intent.putExtra(Constants.Key.TITLE, item.title)
                            intent.putExtra(Constants.Key.BUNDLE, args)
                            startActivity(intent)
                        } else if (item.rssType == RssType.WEB) {
                            val intent = Intent(activity, WebViewerActivity::class.java)
                            intent.putExtra(Constants.Key.LINK, item.link)
                            intent.putExtra(Constants.Key.IS_YOUTUBE_LINK, false)
                            intent.putExtra(Constants.Key.TITLE, item.title)
                            startActivity(intent)
                        } else if (item.rssType == RssType.YOUTUBE) {
                            // Same target as WEB items; only the IS_YOUTUBE_LINK flag differs.
                            val intent = Intent(activity, WebViewerActivity::class.java)
                            intent.putExtra(Constants.Key.LINK, item.link)
                            intent.putExtra(Constants.Key.IS_YOUTUBE_LINK, true)
                            intent.putExtra(Constants.Key.TITLE, item.title)
                            startActivity(intent)
                        }
                    }

                    R.id.btnFunction1 -> presenter.onButtonFavoriteClicked(item)

                }
            }
        }
        mItemsAdapter = ArrayObjectAdapter(itemPresenterSelector)
        // Installed on the base grid in onCreate, before onViewCreated asks the presenter for
        // data, so showData has an adapter to fill.
        adapter = mItemsAdapter
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.getData()
        // Grid-level clicks act only on Channel entries; RssItem clicks arrive through the
        // presenter selector's listener set in onCreate.
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            if (item is Channel) {
                presenter.onItemClicked(item)
            }
        }
    }

    override fun showData(items: List<CommonItem>) {
        // Clearing and then adding at index 0 replaces the whole list, and an empty list leaves
        // the grid empty.
        mItemsAdapter.clear()
        mItemsAdapter.addAll(0, items)
    }

    override fun notifyItemChanged(position: Int) {
        // Rebinds only the one entry at position, so position 3 refreshes the fourth item without
        // redrawing the rest.
        mItemsAdapter.notifyItemRangeChanged(position, 1)
    }

    override fun initPresenter(): SearchContract.Presenter = SearchPresenter(this)

    /**
     * With one column an item's adapter index equals its row, which onItemSelected and the
     * activity's up-key check rely on.
     */
    override fun numberOfColumns(): Int = 1

    override fun getData() {
        val bundle = arguments
        // Missing flags default to false, so without them the grid uses 100 padding and the
        // presenter receives false for both flags.
        mUsingCustomLayout = bundle.getBoolean(Constants.Bundle.USING_CUSTOM_LAYOUT, false)
        presenter.saveData(bundle.getParcelableArrayList<CommonItem>(Constants.Bundle.ITEMS),
                bundle.getBoolean(Constants.Bundle.IS_FAVORITE_VIEW, false),
                bundle.getBoolean(Constants.Bundle.CHANNEL_EDITABLE, false)
        )
    }

    override fun moveToChannelDetailScreen(channel: Channel) {
        val args = Bundle()
        args.putString(Constants.Bundle.RSS_LINK, channel.link)
        val intent = Intent(activity, ChannelDetailActivity::class.java)
        intent.putExtra(Constants.Key.TITLE, channel.title)
        intent.putExtra(Constants.Key.BUNDLE, args)
        startActivity(intent)
    }

    override fun showOptionDialog() {
        AlertDialog.Builder(activity)
                .setTitle("Choose an option")
                .setItems(R.array.options) { dialog, which ->
                    dialog.dismiss()
                    presenter.onDialogOptionChosen(which)
                }.show()
    }

    override fun showEditDialog(channel: Channel) {
        val dialog = ChannelDialog(activity,
                channel.title,
                channel.link)
        dialog.show()
        // The fields start with the channel's current title and link, and on confirm the presenter
        // gets whatever the user left in them.
        dialog.setOnPositiveButtonClicked { title, link ->
            presenter.editCurrentChannel(title, link)
        }
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder, item: Any) {
        // indexOf gives -1 for an item not in the adapter, which the activity's check for row 0
        // never matches.
        currentRow = mItemsAdapter.indexOf(item)
    }

    fun showAddDialog() {
        val dialog = ChannelDialog(activity)
        dialog.show()
        dialog.setOnPositiveButtonClicked { title, link ->
            // Prepend a scheme when the entered link has none
            var realUrl = link
            if (!realUrl.startsWith("http://", true) && !realUrl.startsWith("https://", true)) {
                realUrl = "http://" + realUrl
            }
            // Unlike the edit dialog, the add path adds a scheme to the link before the presenter
            // sees it.
            presenter.addChannel(title, realUrl)
        }
    }
}
