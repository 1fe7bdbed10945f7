package pis.android.rssplayer.androidtv.ui.home

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.TvTesting.itemView
import pis.android.rssplayer.androidtv.TvTesting.served
import pis.android.rssplayer.androidtv.TvTesting.storedChannels
import pis.android.rssplayer.androidtv.TvTesting.waitUntil
import pis.android.rssplayer.androidtv.data.local.LocalRepository
import pis.android.rssplayer.androidtv.data.local.models.LocalChannel
import pis.android.rssplayer.androidtv.utils.SettingUtils

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startShowsMenuAndStoredChannelsAndReadsAppDefaults() {
        LocalRepository.insertChannel(LocalChannel("Stored", served("nested.xml")))
        waitUntil { storedChannels().size == 1 }

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { SettingUtils.appDefault != null }

        val menu = home.findViewById<android.view.ViewGroup>(R.id.leftMenu)
        val titles = mutableListOf<String>()
        fun collect(v: android.view.View) {
            if (v is TextView && v.id == R.id.tv_item_title) titles.add(v.text.toString())
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(menu)
        assertEquals(listOf("Home", "Channels", "Favorites", "Downloads", "Settings"), titles)
        assertEquals("Sample Channel", SettingUtils.appDefault!!.sampleRssTitle)
        val channels = home.supportFragmentManager.findFragmentById(R.id.contentFrame)!!
        waitUntil { (channels as pis.android.rssplayer.androidtv.base.fragment.BaseVerticalGridFragment<*>).adapter.size() == 1 }
        assertEquals("Stored", itemView(channels, 0).findViewById<TextView>(R.id.tv_title).text)
    }
}
