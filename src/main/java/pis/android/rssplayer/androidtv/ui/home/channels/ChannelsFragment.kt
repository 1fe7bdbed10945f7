/*
 * Shows saved channels as a one-column leanback grid. Every click, dialog choice and load request
 * goes to ChannelsPresenter, which calls back into showData, the dialog methods or
 * notifyItemChanged. onCreate passes the home flag before any fetch runs. Each onResume reloads
 * the list, so channels changed elsewhere show up on return.
 */
package pis.android.rssplayer.androidtv.ui.home.channels

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.models.Channel
import pis.android.rssplayer.androidtv.ui.channeldetail.ChannelDetailActivity
import pis.android.rssplayer.androidtv.ui.home.HomeActivity
import pis.android.rssplayer.androidtv.ui.presenters.ChannelPresenter
import pis.android.rssplayer.androidtv.utils.CacheHelper
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.SettingUtils
import pis.android.rssplayer.androidtv.widgets.ChannelDialog

class ChannelsFragment : BaseVerticalGridFragment<ChannelsContract.Presenter>(), ChannelsContract.View {

    private lateinit var itemsAdapter: ArrayObjectAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity!! throws if the fragment is not attached yet.
        val channelPresenter = ChannelPresenter(activity!!, false)
        itemsAdapter = ArrayObjectAdapter(channelPresenter)
        adapter = itemsAdapter
        // The adapter holds only Channel items, so the cast holds.
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            val channel = item as Channel
            presenter.onItemClicked(channel)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must contain the bundle, or !! throws before the presenter gets the home flag.
        presenter.saveData(arguments!!.getBoolean(Constants.Bundle.IS_HOME))
    }

    override fun onResume() {
        super.onResume()
        presenter.fetchData()
    }

    override fun initPresenter(): ChannelsContract.Presenter {
        return ChannelsPresenter(this)
    }

    override fun showEditDialog(channel: Channel) {
        ChannelDialog(activity!!, channel.title, channel.link).apply {
            show()
            setOnPositiveButtonClicked { modifiedTitle, modifiedLink ->
                presenter.editCurrentChannel(modifiedTitle, modifiedLink)
            }
        }
    }

    override fun askForAddingSample() {
        // Marks the question as asked before the dialog appears, so answering No also counts.
        CacheHelper.askedForAddingSample()
        AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage("Would you like to add ${SettingUtils.appDefault?.sampleRssTitle} channel?")
                .setPositiveButton("Yes") { dialog, _ ->
                    dialog.dismiss()
                    // If appDefault is null, an empty title and link are sent.
                    presenter.addChannel(SettingUtils.appDefault?.sampleRssTitle ?: "",
                            SettingUtils.appDefault?.sampleRssUrl ?: "")
                }
                .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun moveToChannelDetailScreen(channel: Channel) {
        // The link travels in a nested bundle under BUNDLE, while the title is a top-level extra.
        val data = Bundle().apply {
            putString(Constants.Bundle.RSS_LINK, channel.link)
        }
        Intent(activity, ChannelDetailActivity::class.java).apply {
            putExtra(Constants.Key.TITLE, channel.title)
            putExtra(Constants.Key.BUNDLE, data)
            startActivity(this)
        }
    }

    override fun showOptionDialog() {
        AlertDialog.Builder(activity)
                .setTitle("Choose an option")
                .setItems(R.array.options) { dialog, which ->
                    dialog.dismiss()
                    presenter.onDialogOptionChosen(which)
                }
                .show()
    }

    fun showAddDialog() {
        ChannelDialog(activity!!).apply {
            show()
            setOnPositiveButtonClicked { modifiedTitle, modifiedLink ->
                // links entered without a scheme get http:// prepended
                val realUrl = if (!modifiedLink.startsWith("http://", true) && !modifiedLink.startsWith("https://", true)) "http://$modifiedLink"
                else modifiedLink
                presenter.addChannel(modifiedTitle, realUrl)
            }
        }
    }

    override fun notifyItemChanged(position: Int) {
        // A range of length one redraws only that row.
        itemsAdapter.notifyItemRangeChanged(position, 1)
    }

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

    /**
     * Clears the grid first, so repeated fetches don't duplicate rows. The host, which must be a
     * HomeActivity, is told whether any channels exist.
     */
    override fun showData(channels: List<Channel>) {
        itemsAdapter.clear()
        if (!channels.isEmpty()) {
            (activity as HomeActivity).showData(true)
            itemsAdapter.addAll(0, channels)
        } else
            (activity as HomeActivity).showData(false)
    }
}
