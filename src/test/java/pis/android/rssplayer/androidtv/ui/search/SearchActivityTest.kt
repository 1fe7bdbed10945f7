/*
 * Drives the search screen end to end under Robolectric. The helpers open it from a home list
 * chosen by the menu, or from a channel's detail screen, by clicking that screen's search button
 * and building SearchActivity from the intent it started. Tests then type keywords, pick entries
 * from a row's option dialog and press row buttons. Each result is polled with waitUntil until
 * both the shown titles and LocalRepository's stored rows match. Feeds come through served.
 */
package pis.android.rssplayer.androidtv.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.TvTesting.alertDialog
import pis.android.rssplayer.androidtv.TvTesting.grid
import pis.android.rssplayer.androidtv.TvTesting.itemView
import pis.android.rssplayer.androidtv.TvTesting.served
import pis.android.rssplayer.androidtv.TvTesting.storedChannels
import pis.android.rssplayer.androidtv.TvTesting.storedFavorite
import pis.android.rssplayer.androidtv.TvTesting.toast
import pis.android.rssplayer.androidtv.TvTesting.waitUntil
import pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.data.local.models.LocalRssItem
import pis.android.rssplayer.androidtv.data.models.CommonItem
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.RssType
import pis.android.rssplayer.androidtv.ui.channeldetail.ChannelDetailActivity
import pis.android.rssplayer.androidtv.ui.home.HomeActivity
import pis.android.rssplayer.androidtv.ui.home.menu.MenuFragment
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.widgets.ChannelDialog

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    /**
     * Looked up again on each call, because switching screens replaces the fragment in
     * contentFrame.
     */
    private fun list(a: androidx.fragment.app.FragmentActivity) =
            a.supportFragmentManager.findFragmentById(R.id.contentFrame) as BaseVerticalGridFragment<*>

    /**
     * Reads the rows in display order, so comparing with a list also checks their order.
     */
    private fun titles(a: androidx.fragment.app.FragmentActivity) =
            (0 until list(a).adapter.size()).map { (list(a).adapter.get(it) as CommonItem).title }

    /** Home switched by its menu to the screen at [position], once that screen shows [count] items. */
    private fun home(position: Int, count: Int): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val menu = home.supportFragmentManager.findFragmentById(R.id.leftMenu) as MenuFragment
        // Waits for the menu's five entries before selecting one.
        waitUntil { menu.verticalGridView.adapter?.itemCount == 5 }
        // Kept so the wait below can tell the new list fragment from the one shown before the
        // switch.
        val first = list(home)
        menu.setSelectedPosition(position)
        waitUntil {
            // The grid is measured and laid out by hand on each poll so that its row views exist.
            // childCount == count then shows that every row is bound, which the row clicks later
            // rely on.
            menu.verticalGridView.run { measure(0, 0); layout(0, 0, 300, 1000) }
            list(home) !== first && list(home).adapter?.size() == count && grid(list(home)).childCount == count
        }
        return home
    }

    /** The screen's search button, and the search screen started with the intent it sent. */
    private fun search(screen: Activity): SearchActivity {
        screen.findViewById<View>(R.id.btnSearch).performClick()
        // The started intent is reused as is, so the search screen receives whatever extras the
        // calling screen sent.
        val intent = shadowOf(screen).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        waitUntil { list(search).adapter.size() > 0 }
        return search
    }

    private fun type(search: SearchActivity, text: String) = search.findViewById<EditText>(R.id.etSearch).setText(text)

    private fun button(a: SearchActivity, i: Int, id: Int): View = itemView(list(a), i).findViewById(id)

    /**
     * Passes only when the favourite button's filter equals an SRC_ATOP filter of that colour.
     * This relies on PorterDuffColorFilter comparing both colour and mode.
     */
    private fun tinted(a: SearchActivity, i: Int, colour: Int) = (button(a, i, R.id.btnFunction1) as ImageView).colorFilter ==
            android.graphics.PorterDuffColorFilter(ContextCompat.getColor(a, colour), android.graphics.PorterDuff.Mode.SRC_ATOP)

    /**
     * Fills in the latest ChannelDialog and confirms it. An empty title is accepted, as the add
     * step in the first test shows.
     */
    private fun channelDialog(title: String, link: String) = (ShadowDialog.getLatestDialog() as ChannelDialog).run {
        findViewById<EditText>(R.id.etTitle).setText(title)
        findViewById<EditText>(R.id.etLink).setText(link)
        findViewById<View>(R.id.btnPositive).performClick()
    }

    /**
     * Clicks row i to open its option dialog, then picks entry which. For channels the tests use 0
     * to open, 1 to edit and 2 to delete.
     */
    private fun option(a: SearchActivity, i: Int, which: Int) {
        itemView(list(a), i).performClick()
        shadowOf(alertDialog()).clickOnItem(which)
    }

    /** A channel opened as the channel lists open it. */
    private fun channel() = RuntimeEnvironment.getApplication().let { app ->
        Robolectric.buildActivity(ChannelDetailActivity::class.java, Intent(app, ChannelDetailActivity::class.java)
                .putExtra(Constants.Key.TITLE, "Sample")
                .putExtra(Constants.Key.BUNDLE, Bundle().apply { putString(Constants.Bundle.RSS_LINK, served("sample.xml")) }))
                .setup().get().also { waitUntil { list(it).adapter.size() == 6 } }
    }

    @Test
    fun channelsAreFilteredEditedDeletedAndAddedFromTheirSearch() {
        // Both channels are stored before home opens, so its channel list at menu position 1 shows
        // two rows.
        LocalRepository.insertChannel(LocalChannel("Sample", served("sample.xml")))
        LocalRepository.insertChannel(LocalChannel("Nested", served("nested.xml")))
        waitUntil { storedChannels().size == 2 }
        val search = search(home(1, 2))

        // Editing keeps the link and renames the channel. Both the shown row and the stored row
        // change, and the row keeps its place.
        option(search, 0, 1)
        channelDialog("Renamed", served("sample.xml"))
        waitUntil { titles(search) == listOf("Renamed", "Nested") }
        waitUntil { storedChannels().map { it.title }.toSet() == setOf("Renamed", "Nested") }

        // Deleting row 1 removes Nested from both the list and the store.
        option(search, 1, 2)
        waitUntil { titles(search) == listOf("Renamed") && storedChannels().size == 1 }

        search.findViewById<View>(R.id.btnAdd).performClick()
        // With an empty title, the added channel is listed as "Nested Channel" and appended after
        // Renamed.
        channelDialog("", served("nested.xml"))
        waitUntil { titles(search) == listOf("Renamed", "Nested Channel") && storedChannels().size == 2 }

        // Filtering keeps titles containing the keyword, so "nest" matches only "Nested Channel".
        type(search, "nest")
        assertEquals(listOf("Nested Channel"), titles(search))
        // Opening the channel starts ChannelDetailActivity with its link inside the bundle extra.
        option(search, 0, 0)
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(ChannelDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(served("nested.xml"), opened.getBundleExtra(Constants.Key.BUNDLE)!!.getString(Constants.Bundle.RSS_LINK))
    }

    @Test
    fun channelThatFailsItsCheckIsReportedAndNotStored() {
        LocalRepository.insertChannel(LocalChannel("Sample", served("sample.xml")))
        waitUntil { storedChannels().size == 1 }
        val search = search(home(1, 1))
        option(search, 0, 1)
        channelDialog("Renamed", served("missing.xml"))
        waitUntil { toast() == "Not a valid RSS!" }
        search.findViewById<View>(R.id.btnAdd).performClick()
        channelDialog("Other", served("missing.xml"))
        waitUntil { ShadowToast.shownToastCount() == 2 && toast() == "Not a valid RSS!" }
        assertEquals(listOf("Sample"), titles(search))
        assertEquals(listOf("Sample" to served("sample.xml")), storedChannels().map { it.title to it.link })
    }

    @Test
    fun channelItemsAreFilteredAndFavouritedFromTheirSearch() {
        // All three titles contain "video", while the other three channel items are filtered out.
        val search = search(channel())
        type(search, "video")
        assertEquals(listOf("Sample video (MP4)", "More videos (nested feed)", "YouTube video"), titles(search))
        val link = served("video.mp4")
        // The favourite button toggles: on, the item is stored and the button is tinted
        // colorPrimary; off, it is removed and tinted white.
        button(search, 0, R.id.btnFunction1).performClick()
        waitUntil { storedFavorite(link) != null && tinted(search, 0, R.color.colorPrimary) }
        // Outside the favourites view a removed favourite keeps its row.
        button(search, 0, R.id.btnFunction1).performClick()
        waitUntil { storedFavorite(link) == null && tinted(search, 0, R.color.white) }
        assertEquals(3, titles(search).size)
        // Clicking the row opens the item, which travels in the intent as a parcelable RssItem.
        button(search, 0, R.id.itemContainer).performClick()
        assertEquals(link, shadowOf(search).nextStartedActivity.getParcelableExtra<RssItem>(Constants.Key.RSS_ITEM)!!.link)
    }

    @Test
    fun emptyKeywordShowsAllAndCaseIsIgnored() {
        val search = search(channel())
        // "YOUTUBE" matches "YouTube video", so case is ignored; the empty keyword below brings
        // all six items back.
        type(search, "YOUTUBE")
        assertEquals(listOf("YouTube video"), titles(search))
        type(search, "")
        assertEquals(6, titles(search).size)
    }

    @Test
    fun favouriteRemovedInTheFavouritesSearchLeavesTheList() {
        for (name in listOf("One", "Two")) {
            // The callback is empty; the wait below is what confirms both favourites were stored.
            LocalRepository.insertFavorite(LocalRssItem().apply {
                title = name; link = "https://example.com/$name"; rssType = RssType.WEB; favorite = true
            }) {}
        }
        waitUntil { storedFavorite("https://example.com/Two") != null && storedFavorite("https://example.com/One") != null }
        // Menu position 2 opens the favourites list, which shows the two stored items.
        val search = search(home(2, 2))
        // The row order is not asserted, so the names are taken from the list. In this view a
        // removed favourite leaves the list, unlike in the channel search.
        val (removed, kept) = titles(search)
        button(search, 0, R.id.btnFunction1).performClick()
        waitUntil { titles(search) == listOf(kept) && storedFavorite("https://example.com/$removed") == null }
    }
}
