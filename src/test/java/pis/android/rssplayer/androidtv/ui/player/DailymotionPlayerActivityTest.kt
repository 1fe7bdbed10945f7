/*
 * Checks that DailymotionPlayerActivity loads a URL carrying the expected id into its WebView when
 * created. It also checks that the activity forwards resume and pause to the WebView.
 */
package pis.android.rssplayer.androidtv.ui.player

import android.webkit.WebView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pis.android.rssplayer.androidtv.R

@RunWith(RobolectricTestRunner::class)
class DailymotionPlayerActivityTest {

    @Test
    fun loadsItsVideoIdAndPausesAndResumesWithTheActivity() {
        // The controller stops at start(), so resume and pause can be driven one at a time and the
        // shadow's flags show when each reaches the WebView.
        val controller = Robolectric.buildActivity(DailymotionPlayerActivity::class.java).create().start()
        val player = shadowOf(controller.get().findViewById<WebView>(R.id.dailymotionPlayer))
        assertTrue(player.lastLoadedUrl.contains("x26hv6c"))
        assertFalse(player.wasOnResumeCalled())
        controller.resume()
        assertTrue(player.wasOnResumeCalled())
        assertFalse(player.wasOnPauseCalled())
        controller.pause()
        assertTrue(player.wasOnPauseCalled())
    }
}
