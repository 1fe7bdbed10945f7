/*
 * Drives NormalVideoPlayerActivity with an RssItem of the kind the channel screen passes. It runs
 * on Robolectric's shadow MediaPlayer and a main looper that advances only through idle(). media()
 * reaches the MediaPlayer by reflection through mVideoController's mVideoPlayer and mediaPlayer
 * fields. controlsShown() reads whether the controls are shown from the container's descendant
 * focusability. Tests cover playback start, auto-hiding of the controls, fast forward, subtitle
 * choice, the error dialog, back, and the position after stop and resume.
 */
package pis.android.rssplayer.androidtv.ui.player

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pis.android.rssplayer.androidtv.R
import pis.android.rssplayer.androidtv.TvTesting.alertDialog
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.data.models.RssType
import pis.android.rssplayer.androidtv.data.models.Subtitle
import pis.android.rssplayer.androidtv.utils.Constants
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NormalVideoPlayerActivityTest {
    /**
     * The same link also keys the ShadowMediaPlayer exception in the failing-source test.
     */
    private val link = "http://media.example/clip.mp4"

    /** Started as ChannelDetailFragment.moveToNextScreen starts a VIDEO item. */
    private fun start(vararg subs: Subtitle) = Robolectric.buildActivity(NormalVideoPlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NormalVideoPlayerActivity::class.java).putExtra(Constants.Key.RSS_ITEM,
                    RssItem().apply { title = "Clip"; link = this@NormalVideoPlayerActivityTest.link; rssType = RssType.VIDEO; subtitles.addAll(subs) }))
            .setup().also { idle(0) }

    /**
     * idleFor moves the looper's clock forward, so delayed tasks such as progress updates and
     * auto-hide run within the elapsed time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Reads only fields declared on the object's own class, since getDeclaredField does not search
     * superclasses.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    private fun media(a: NormalVideoPlayerActivity) = field(field(a.mVideoController, "mVideoPlayer")!!, "mediaPlayer") as MediaPlayer

    /**
     * A full press sends key down and then key up, because the screen acts on both; a press made
     * while the controls are hidden shows them.
     */
    private fun press(a: NormalVideoPlayerActivity, code: Int) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(0)
    }

    private fun bar(a: NormalVideoPlayerActivity) = a.findViewById<SeekBar>(R.id.playbackProgress)

    /**
     * The controls count as shown whenever the container does not block focus to its children.
     */
    private fun controlsShown(a: NormalVideoPlayerActivity) =
            a.findViewById<android.view.ViewGroup>(R.id.viewContainer).descendantFocusability != android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS

    @Test
    fun playsLinkShowsTitleClockProgressAndPlayPauseWorksOnlyWithControlsShown() {
        val a = start().get()
        val mp = media(a)
        assertEquals(DataSource.toDataSource(link), shadowOf(mp).dataSource)
        assertTrue(mp.isPlaying)
        assertEquals("Clip", a.findViewById<TextView>(R.id.tvTitle).text)
        assertTrue(a.findViewById<TextView>(R.id.tvTimer).text.matches(Regex("\\d\\d:\\d\\d")))
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnSubtitleSetting).visibility)
        idle(3000)
        // After 3 s of playback the bar's max is 120000 ms, and the label agrees as 00:03 of
        // 02:00.
        assertEquals(120_000, bar(a).max)
        assertEquals("00:03/02:00", a.findViewById<TextView>(R.id.tvTime).text)

        // With the controls hidden, clicking play/pause leaves the video playing.
        assertFalse(controlsShown(a))
        a.findViewById<View>(R.id.btnPlayPause).performClick()
        assertTrue(mp.isPlaying)
        press(a, KeyEvent.KEYCODE_DPAD_CENTER) // shows the controls; the key up clicks the focused play/pause
        assertTrue(controlsShown(a))
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mp).state)
        // Ten seconds without a key hides the controls again; the next centre press then resumes
        // playback.
        idle(10_000)
        assertFalse(controlsShown(a))
        press(a, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(mp.isPlaying)

        // each key press while they are shown restarts the auto-hide
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        // Two key downs 6 s apart keep the controls shown 12 s after the first one, since each
        // press restarts the timer. Four more seconds, 10 after the last press, hide them.
        idle(6000)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        idle(6000)
        assertTrue(controlsShown(a))
        idle(4000)
        assertFalse(controlsShown(a))
    }

    @Test
    fun fastForwardMovesBarBy10sOnKeyDownAndSeeksOnKeyUp() {
        val a = start().get()
        idle(5000)
        // After 5 s of playback, the centre press shows the controls and pauses. before and paused
        // are then read from that paused state.
        press(a, KeyEvent.KEYCODE_DPAD_CENTER)
        val mp = media(a)
        val before = bar(a).progress
        val paused = mp.currentPosition
        a.findViewById<View>(R.id.btnFastForward).requestFocus()
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        // Key down moves only the bar, by 10000 ms, while the player's position stays put. Key up
        // then seeks and resumes, landing 10000 to 10099 ms past the bar's earlier value.
        assertEquals(before + 10_000, bar(a).progress)
        assertEquals(paused, mp.currentPosition)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        idle(0)
        assertTrue(mp.currentPosition - before in 10_000..10_099)
        assertTrue(mp.isPlaying)
    }

    @Test
    fun subtitleButtonListsLanguagesAndChoiceSelectsThatTextTrack() {
        // With two subtitles the subtitle button is shown, and its dialog lists the subtitles'
        // names in the given order.
        val a = start(Subtitle("http://media.example/en.vtt", "English"), Subtitle("http://media.example/fr.srt", "French")).get()
        a.findViewById<View>(R.id.btnSubtitleSetting).performClick()
        val dialog = shadowOf(alertDialog())
        assertEquals(listOf("English", "French"), dialog.items.map { it.toString() })
        dialog.clickOnItem(1)
        val selector = field(a.mVideoController, "mTrackSelector") as DefaultTrackSelector
        // Choosing item 1 sets a selection override on renderer 2's track groups; its group index
        // is 1, and that group's format has the language French.
        val override = selector.getSelectionOverride(2, selector.currentMappedTrackInfo.getTrackGroups(2))!!
        assertEquals(1, override.groupIndex)
        assertEquals("French", selector.currentMappedTrackInfo.getTrackGroups(2).get(1).getFormat(0).language)
    }

    @Test
    fun failingSourceShowsErrorDialogWhoseOkReleasesAndLeaves() {
        // Makes setting this data source throw, so starting the activity shows the error_playing
        // dialog. Its OK button finishes the activity and clears mVideoPlayer.
        ShadowMediaPlayer.addException(DataSource.toDataSource(link), IOException("unreachable"))
        val a = start().get()
        val dialog = alertDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals(a.getString(R.string.error_playing), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        assertTrue(a.isFinishing)
        assertEquals(null, field(a.mVideoController, "mVideoPlayer"))
    }

    @Test
    fun backHidesControlsThenLeaves() {
        val a = start().get()
        // A centre press shows the controls. The first back only hides them, and the second back
        // finishes the activity.
        press(a, KeyEvent.KEYCODE_DPAD_CENTER)
        press(a, KeyEvent.KEYCODE_BACK)
        assertFalse(controlsShown(a))
        assertFalse(a.isFinishing)
        press(a, KeyEvent.KEYCODE_BACK)
        assertTrue(a.isFinishing)
    }

    @Test
    fun positionKeptAcrossStopAndResume() {
        val controller = start()
        idle(5000)
        val first = media(controller.get())
        // Stopping and restarting gives a new MediaPlayer, not the first one. It resumes playing
        // at between 5000 and 5999 ms, the position reached before the stop.
        controller.pause().stop()
        controller.restart().resume()
        idle(0)
        val mp = media(controller.get())
        assertNotSame(first, mp)
        assertTrue(mp.isPlaying)
        assertTrue(mp.currentPosition in 5000..5999)
    }
}
