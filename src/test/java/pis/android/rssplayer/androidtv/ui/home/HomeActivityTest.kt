/*
 * Runs HomeActivity under Robolectric with the local store and the test server. start() marks the
 * sample offer as already asked unless a test turns that off. open() selects a left-menu row and
 * waits until a new content fragment is resumed. shown() reads titles off the laid-out rows, and
 * submit() fills the latest dialog and presses its positive button. Every store write a test makes
 * is followed by a waitUntil, so the screen opened afterwards sees it. Tests cover launching,
 * back, menu switching, the sample offer, adding, editing and deleting channels, favourites, and
 * settings.
 */
package pis.android.rssplayer.androidtv.ui.home

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.TvTesting.alertDialog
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
import pis.android.rssplayer.androidtv.ui.home.channels.ChannelsFragment
import pis.android.rssplayer.androidtv.ui.home.channels.ChannelsPresenter
import pis.android.rssplayer.androidtv.ui.home.favorite.FavoriteFragment
import pis.android.rssplayer.androidtv.ui.home.menu.MenuFragment
import pis.android.rssplayer.androidtv.ui.home.setting.SettingFragment
import pis.android.rssplayer.androidtv.utils.CacheHelper
import pis.android.rssplayer.androidtv.utils.FileUtils
import pis.android.rssplayer.androidtv.utils.SettingUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startShowsMenuAndStoredChannelsAndReadsAppDefaults() {
        // A channel stored before launch must appear as the only row of the start content.
        LocalRepository.insertChannel(LocalChannel("Stored", served("nested.xml")))
        waitUntil { storedChannels().size == 1 }

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().packageName)
        // Resolving the leanback launcher intent within the app's package confirms that
        // HomeActivity is the TV entry point.
        val launcher = RuntimeEnvironment.getApplication().packageManager.resolveActivity(launch, 0)!!.activityInfo
        assertEquals(HomeActivity::class.java.name, launcher.name)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        // appDefault is filled in asynchronously; its sampleRssTitle is checked below.
        waitUntil { SettingUtils.appDefault != null }

        val menu = home.findViewById<android.view.ViewGroup>(R.id.leftMenu)
        val titles = mutableListOf<String>()
        // Walks the menu recursively in child order and collects every tv_item_title text, so the
        // list order matches the menu order.
        fun collect(v: android.view.View) {
            if (v is TextView && v.id == R.id.tv_item_title) titles.add(v.text.toString())
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(menu)
        assertEquals(listOf("Home", "Channels", "Favorites", "Downloads", "Settings"), titles)
        assertEquals("Sample Channel", SettingUtils.appDefault!!.sampleRssTitle)
        val channels = home.supportFragmentManager.findFragmentById(R.id.contentFrame)!!
        // The start content is a grid fragment whose single row is the channel stored above.
        waitUntil { (channels as pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment<*>).adapter.size() == 1 }
        assertEquals("Stored", itemView(channels, 0).findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun backOpensTheMenuThenLeaves() {
        val home = start()
        // With focus on the search button, the first back moves focus to the left menu without
        // finishing. The second back finishes the activity.
        home.findViewById<View>(R.id.btnSearch).requestFocus()
        home.onBackPressed()
        assertTrue(home.findViewById<View>(R.id.leftMenu).hasFocus())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun menuSwitchesContent() {
        val home = start()
        val channels = home.open(1)
        // Row 1 shows ChannelsFragment in its non-home mode with the add button visible. Row 4
        // shows Settings and hides search, and row 0 returns to a ChannelsFragment.
        assertFalse(((channels as ChannelsFragment).presenter as ChannelsPresenter).isHome())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnAdd).visibility)
        assertTrue(home.open(2) is FavoriteFragment)
        assertTrue(home.open(4) is SettingFragment)
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnSearch).visibility)
        // leaving Settings lets its rows go
        assertTrue(home.open(0) is ChannelsFragment)
    }

    @Test
    fun sampleOfferedOnceAndAddedOnYes() {
        // askedSample = false leaves the offer unasked, so a dialog naming "Sample Channel"
        // appears. Its positive button stores sample.xml, and the channel then shows in the
        // content.
        val home = start(askedSample = false)
        waitUntil { alertDialog()?.isShowing == true }
        val offer = alertDialog()!!
        assertTrue(shadowOf(offer).message.contains("Sample Channel"))
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { storedChannels().size == 1 }
        assertEquals(served("sample.xml"), storedChannels()[0].link)
        waitUntil { shown(home.content()) == listOf("Sample Channel") }

        // After the sample is deleted, a new HomeActivity shows no data, and the latest alert
        // dialog is still the old offer. No second offer is made.
        LocalRepository.deleteChannel(served("sample.xml"))
        waitUntil { storedChannels().isEmpty() }
        val again = start(askedSample = false)
        waitUntil { again.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertSame(offer, alertDialog())
    }

    @Test
    fun addChannelTakesFeedTitleAndRefusesBlankLinkAndNonFeed() {
        val home = start()
        val channels = home.open(1)
        home.findViewById<View>(R.id.btnAdd).performClick()
        // A link of only spaces is refused with a toast and the dialog stays open, so the next
        // submit reuses that same dialog. A file that is not RSS is refused, and nothing is
        // stored.
        val dialog = submit(R.id.etLink to "   ")
        assertEquals("Link cannot be empty.", toast())
        assertTrue(dialog.isShowing)
        submit(R.id.etLink to served("fr.srt"))
        waitUntil { toast() == "Not a valid RSS!" }
        assertTrue(storedChannels().isEmpty())

        home.findViewById<View>(R.id.btnAdd).performClick()
        // An empty title leads to the feed's own title, "Sample Channel", both on screen and in
        // the store.
        submit(R.id.etTitle to "", R.id.etLink to served("sample.xml"))
        waitUntil { shown(channels) == listOf("Sample Channel") }
        waitUntil { storedChannels().map { it.title } == listOf("Sample Channel") }
    }

    @Test
    fun addDialogPrefixesHttpKeepingGivenTitle() {
        val home = start()
        val channels = home.open(1)
        home.findViewById<View>(R.id.btnAdd).performClick()
        val bare = served("nested.xml").removePrefix("http://")
        submit(R.id.etTitle to "Mine", R.id.etLink to bare)
        waitUntil { shown(channels) == listOf("Mine") }
        waitUntil { storedChannels().map { it.title to it.link } == listOf("Mine" to "http://$bare") }
    }

    @Test
    fun editAndDeleteFromOptions() {
        store(LocalChannel("First", served("nested.xml")), LocalChannel("Second", served("sample.xml")))
        val home = start()
        val channels = home.open(1)
        waitUntil { shown(channels).size == 2 }
        // The row of "First" is looked up by title, so the test does not rely on the list's order.
        val first = shown(channels).indexOf("First")

        itemView(channels, first).performClick()
        // Clicking a row opens an options dialog. Item 1 opens an edit dialog prefilled with the
        // channel's link, where only the title is changed; item 2 deletes the channel.
        shadowOf(alertDialog()!!).clickOnItem(1)
        assertEquals(served("nested.xml"),
                ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etLink).text.toString())
        submit(R.id.etTitle to "Renamed")
        waitUntil { shown(channels)[first] == "Renamed" }
        assertEquals(setOf("Renamed", "Second"), storedChannels().map { it.title }.toSet())

        itemView(channels, first).performClick()
        shadowOf(alertDialog()!!).clickOnItem(2)
        waitUntil { shown(channels) == listOf("Second") }
        waitUntil { storedChannels().map { it.title } == listOf("Second") }
    }

    @Test
    fun favouritesListedAndRemovedUntilNoData() {
        // Each favourite is inserted with an empty callback, so the store is polled until the
        // favourite is there before the next one is inserted.
        val links = listOf("Fav A", "Fav B").map { title ->
            val item = LocalRssItem().apply { link = served("$title.mp4"); this.title = title; favorite = true }
            LocalRepository.insertFavorite(item) {}
            waitUntil { storedFavorite(item.link) != null }
            item.link
        }
        val home = start()
        val favorites = home.open(2)
        waitUntil { shown(favorites, R.id.tvTitle).sorted() == listOf("Fav A", "Fav B") }

        // removeFavorite clicks btnFunction1 on the row titled so. The row leaves the list and the
        // store, and after the last one is removed tvNoData shows.
        removeFavorite(favorites, "Fav A")
        waitUntil { shown(favorites, R.id.tvTitle) == listOf("Fav B") }
        assertNull(storedFavorite(links[0]))
        removeFavorite(favorites, "Fav B")
        waitUntil { home.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        assertNull(storedFavorite(links[1]))
    }

    @Test
    fun settingsCacheTimeClearCacheAndVersion() {
        val home = start()
        val settings = home.open(4)
        // The settings list has five rows; rows 0, 1 and 4 are used here as cache time, clear
        // cache and version.
        waitUntil { (settings as BaseVerticalGridFragment<*>).adapter.size() == 5 }
        // Adding 7 guarantees the new value differs from the current one. The later input "soon"
        // is refused with "Invalid value!" and leaves the new value in place.
        val minutes = SettingUtils.cacheTime + 7
        itemView(settings, 0).performClick()
        submit(R.id.etRefreshTime to "$minutes")
        assertEquals("Success", toast())
        itemView(settings, 0).performClick()
        submit(R.id.etRefreshTime to "soon")
        assertEquals("Invalid value!", toast())
        assertEquals(minutes, SettingUtils.cacheTime)

        // saveRss creates the Rss folder under the app folder, and the clear-cache row must delete
        // it.
        FileUtils.saveRss(home, served("sample.xml"), "<rss/>")
        val rssFolder = File(FileUtils.getAppFolder(home), "Rss")
        assertTrue(rssFolder.exists())
        itemView(settings, 1).performClick()
        assertFalse(rssFolder.exists())

        itemView(settings, 4).performClick()
        val version = home.packageManager.getPackageInfo(home.packageName, 0).versionName
        assertEquals("Version $version", shadowOf(alertDialog()!!).message.toString())
    }

    /**
     * Marking the sample offer as asked keeps its dialog from showing over the dialogs these tests
     * open.
     */
    private fun start(askedSample: Boolean = true): HomeActivity {
        if (askedSample) CacheHelper.askedForAddingSample()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun HomeActivity.content(): Fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)!!

    /** Selects a row of the left menu and returns the content it shows. */
    private fun HomeActivity.open(row: Int): Fragment {
        val old = content()
        (supportFragmentManager.findFragmentById(R.id.leftMenu) as MenuFragment).verticalGridView.selectedPosition = row
        // Replacing the content is asynchronous, so the wait needs a different fragment instance
        // (compared by identity) that has also resumed.
        waitUntil { content() !== old && content().isResumed }
        return content()
    }

    /** The titles on screen of a list's rows. */
    private fun shown(list: Fragment, titleId: Int = R.id.tv_title) =
            (0 until (list as BaseVerticalGridFragment<*>).adapter.size())
                    .map { itemView(list, it).findViewById<TextView>(titleId).text.toString() }

    /** Types into the latest dialog's fields and presses its positive button. */
    private fun submit(vararg fields: Pair<Int, String>): Dialog {
        // Returns the dialog so the caller can check whether it is still showing after a refused
        // input.
        val dialog = ShadowDialog.getLatestDialog()
        fields.forEach { (id, text) -> dialog.findViewById<EditText>(id).setText(text) }
        dialog.findViewById<Button>(R.id.btnPositive).performClick()
        return dialog
    }

    /**
     * Each insert is awaited before the next, so the channels are stored in the order given.
     */
    private fun store(vararg channels: LocalChannel) = channels.forEachIndexed { i, channel ->
        LocalRepository.insertChannel(channel)
        waitUntil { storedChannels().size == i + 1 }
    }

    private fun removeFavorite(favorites: Fragment, title: String) =
            itemView(favorites, shown(favorites, R.id.tvTitle).indexOf(title))
                    .findViewById<View>(R.id.btnFunction1).performClick()
}
