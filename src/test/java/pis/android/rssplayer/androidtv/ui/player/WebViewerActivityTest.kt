/*
 * Checks the web viewer screen under Robolectric. start() builds the screen from an intent
 * carrying a link, a not-YouTube flag and a title, and each test reads the resulting views through
 * their Robolectric shadows. One test checks that the WebView loaded the link with JavaScript on
 * and that the title is shown. The other checks that Back steps through the WebView's history
 * instead of leaving, and that the close button finishes the activity.
 */
package pis.android.rssplayer.androidtv.ui.player

import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.utils.Constants

@RunWith(RobolectricTestRunner::class)
class WebViewerActivityTest {
    /**
     * The shadow WebView records the loaded URL as lastLoadedUrl, and the first test compares
     * against it.
     */
    private val link = "http://web.example/page.html"

    /** Started as ChannelDetailFragment.moveToNextScreen starts a WEB item. */
    private fun start() = Robolectric.buildActivity(WebViewerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewerActivity::class.java).putExtra(Constants.Key.LINK, link)
                    .putExtra(Constants.Key.IS_YOUTUBE_LINK, false).putExtra(Constants.Key.TITLE, "A page")).setup().get()

    @Test
    fun loadsLinkWithJavaScriptAndShowsTitle() {
        val a = start()
        val web = a.findViewById<WebView>(R.id.webView)
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals("A page", a.findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun backGoesBackInHistoryBeforeLeavingAndCloseFinishes() {
        val a = start()
        val web = shadowOf(a.findViewById<WebView>(R.id.webView))
        // With canGoBack reporting a history, a Back press has to go to goBack rather than finish
        // the activity.
        web.setCanGoBack(true)
        // A full press, down then up, is dispatched. Exactly one goBack is expected, so the press
        // must be handled once, not on both events.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, web.goBackInvocations)
        assertFalse(a.isFinishing)
        a.findViewById<android.view.View>(R.id.btnClose).performClick()
        assertTrue(a.isFinishing)
    }
}
