/*
 * Drives ChannelDetailActivity under Robolectric against feeds and pages from the test server.
 * build() puts the link, and optionally the web-content flag, into the bundle the way the channel
 * lists start this screen. open() then pumps the main looper until the grid fills, or until a
 * toast appears when a failure is expected. row, tint and click read or act on the laid-out item
 * views. Tests cover the item list, recreation, which screen each item type opens, the favourite
 * tint and its storage, links found in a web page, and unreadable feeds.
 */
package pis.android.rssplayer.androidtv.ui.channeldetail

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.TvTesting.itemView
import pis.android.rssplayer.androidtv.TvTesting.served
import pis.android.rssplayer.androidtv.TvTesting.storedFavorite
import pis.android.rssplayer.androidtv.TvTesting.toast
import pis.android.rssplayer.androidtv.TvTesting.waitUntil
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.ui.player.NormalVideoPlayerActivity
import pis.android.rssplayer.androidtv.ui.player.WebViewerActivity
import pis.android.rssplayer.androidtv.utils.Constants.Bundle.RSS_LINK
import pis.android.rssplayer.androidtv.utils.Constants.Key
import pis.android.rssplayer.androidtv.utils.GoogleAdsController

@RunWith(RobolectricTestRunner::class)
class ChannelDetailActivityTest {

    /** Opens a channel as the channel lists do, and waits for its items. */
    private fun open(link: String, webContent: Boolean = false, items: Boolean = true): ChannelDetailActivity {
        // setup() runs the activity through to resumed. The feed loads off the main thread, so the
        // wait polls until the adapter has items, or, for a feed expected to fail, until a toast
        // appears.
        val activity = build(link, webContent).setup().get()
        waitUntil { if (items) list(activity).adapter.size() > 0 else toast() != null }
        return activity
    }

    private fun build(link: String, webContent: Boolean = false): ActivityController<ChannelDetailActivity> {
        val bundle = Bundle().apply {
            putString(RSS_LINK, link)
            if (webContent) putBoolean(Key.IS_WEB_CONTENT, true)
        }
        // The link and the optional flag travel inside the bundle under Key.BUNDLE, while the
        // title "Channel" is a separate extra.
        return Robolectric.buildActivity(ChannelDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                ChannelDetailActivity::class.java).putExtra(Key.TITLE, "Channel").putExtra(Key.BUNDLE, bundle))
    }

    /**
     * The list is whichever grid fragment sits in R.id.contentFrame.
     */
    private fun list(a: ChannelDetailActivity) =
            a.supportFragmentManager.findFragmentById(R.id.contentFrame) as BaseVerticalGridFragment<*>

    private fun row(a: ChannelDetailActivity, i: Int, id: Int): View = itemView(list(a), i).findViewById(id)

    private fun titles(a: ChannelDetailActivity) =
            (0 until list(a).adapter.size()).map { (list(a).adapter.get(it) as RssItem).title }

    private fun shown(v: View) = v.visibility == View.VISIBLE

    /**
     * Reads the colour filter of the favourite button; colour() builds the expected filter
     * (SRC_ATOP over a resource colour) for assertEquals to compare against.
     */
    private fun tint(a: ChannelDetailActivity, i: Int) = (row(a, i, R.id.btnFunction1) as ImageView).colorFilter

    private fun colour(res: Int) = PorterDuffColorFilter(ContextCompat.getColor(RuntimeEnvironment.getApplication(), res), PorterDuff.Mode.SRC_ATOP)

    /** Clicks an item and returns the screen it started. */
    private fun click(a: ChannelDetailActivity, i: Int): Intent {
        row(a, i, R.id.itemContainer).performClick()
        return started(a)
    }

    private fun started(a: ChannelDetailActivity): Intent {
        var started: Intent? = null
        // The 120 s limit covers the first click, which waits on the interstitial dialog before
        // the item opens. nextStartedActivity takes the intent off Robolectric's queue, so the
        // next call sees the next start.
        waitUntil(120_000) { shadowOf(a).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun feedListsItemsWithTheirButtons() {
        val a = open(served("sample.xml"))
        // sample.xml yields six items in this order. btnFunction1 is shown for items 0, 1, 3 and 4
        // and hidden for the nested feed and the page media. btnFunction2 is shown only for the
        // MP4 item.
        assertEquals(listOf("Sample video (MP4)", "Live stream (HLS)", "More videos (nested feed)", "Example web page",
                "YouTube video", "Media of a web page"), titles(a))
        assertEquals("Sample video (MP4)", (row(a, 0, R.id.tvTitle) as TextView).text)
        assertEquals(listOf(true, true, false, true, true, false), (0..5).map { shown(row(a, it, R.id.btnFunction1)) })
        assertEquals(listOf(true, false, false, false, false, false), (0..5).map { shown(row(a, it, R.id.btnFunction2)) })
    }

    @Test
    fun recreatedScreenKeepsOneListOfTheFeed() {
        // recreate() rebuilds the activity after setup. The new one must hold exactly one fragment
        // in contentFrame, and that fragment must still fill with all six items.
        val controller = build(served("sample.xml")).setup().recreate()
        waitUntil { list(controller.get()).adapter.size() == 6 }
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.id == R.id.contentFrame })
    }

    @Test
    fun clickingEachItemOpensTheScreenOfItsType() {
        val a = open(served("sample.xml"))
        // The first click is due an interstitial, which cannot load here: the item still opens.
        GoogleAdsController.init(a)
        // Setting lastOpenAdTime to 0 makes an ad due on this click. The item does not open right
        // away; a dialog shows first, and the video player starts only after the dialog closes.
        GoogleAdsController.lastOpenAdTime = 0
        row(a, 0, R.id.itemContainer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(a).peekNextStartedActivity())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val video = started(a)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(NormalVideoPlayerActivity::class.java.name, video.component!!.className)
        assertEquals(served("video.mp4"), video.getParcelableExtra<RssItem>(Key.RSS_ITEM)!!.link)

        // Setting lastOpenAdTime to now means no ad is due, so the clicks below open their screens
        // directly.
        GoogleAdsController.lastOpenAdTime = System.currentTimeMillis()
        val rss = click(a, 2)
        assertEquals(ChannelDetailActivity::class.java.name, rss.component!!.className)
        assertEquals(served("nested.xml"), rss.getBundleExtra(Key.BUNDLE)!!.getString(RSS_LINK))
        assertEquals("More videos (nested feed)", rss.getStringExtra(Key.TITLE))
        for ((i, youtube) in listOf(3 to false, 4 to true)) {
            val web = click(a, i)
            assertEquals(WebViewerActivity::class.java.name, web.component!!.className)
            // The default is the opposite of the expected value, so a missing extra fails the
            // check in both cases.
            assertEquals(youtube, web.getBooleanExtra(Key.IS_YOUTUBE_LINK, !youtube))
        }
        // The page-media item opens another ChannelDetailActivity on page.html with IS_WEB_CONTENT
        // set, which is the path the web-content test below follows.
        val content = click(a, 5)
        assertEquals(ChannelDetailActivity::class.java.name, content.component!!.className)
        assertEquals(served("page.html"), content.getBundleExtra(Key.BUNDLE)!!.getString(RSS_LINK))
        assertEquals(true, content.getBundleExtra(Key.BUNDLE)!!.getBoolean(Key.IS_WEB_CONTENT))
    }

    @Test
    fun favouriteIsStoredAndTinted() {
        val a = open(served("sample.xml"))
        val link = served("video.mp4")
        // The button is white before the click. After the click the wait requires both the stored
        // favourite and the colorPrimary tint, and a fresh open of the same feed shows the tint as
        // read back from the store.
        assertEquals(colour(R.color.white), tint(a, 0))
        row(a, 0, R.id.btnFunction1).performClick()
        waitUntil { storedFavorite(link) != null && tint(a, 0) == colour(R.color.colorPrimary) }
        // The stored favourite marks the item when the channel is opened again.
        assertEquals(colour(R.color.colorPrimary), tint(open(served("sample.xml")), 0))

        // A second click on the same button removes the stored favourite and turns the tint back
        // to white.
        row(a, 0, R.id.btnFunction1).performClick()
        waitUntil { storedFavorite(link) == null && tint(a, 0) == colour(R.color.white) }
    }

    @Test
    fun webContentPageListsWhatTheServerFoundInIt() {
        // Opened as web content, page.html lists the four links the server found in the page, in
        // this order.
        val a = open(served("page.html"), webContent = true)
        assertEquals(listOf("More videos (nested feed)", "Page video (MP4)", "YouTube video", "Another web page"), titles(a))
    }

    @Test
    fun feedThatCannotBeReadIsReportedAsAMessage() {
        // With items = false, open() waits for a toast. The missing file yields a message
        // containing "HTTP error", no dialog is left showing, and the list stays empty.
        val a = open(served("missing.xml"), items = false)
        assertTrue(toast()!!.contains("HTTP error"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, list(a).adapter.size())
    }
}
