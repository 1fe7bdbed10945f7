/*
 * Drives VideoController over a SimpleExoPlayerView under Robolectric, recording its listener
 * callbacks in events and moving time by idling the main looper. position() reads the private
 * mediaPlayer inside the private mVideoPlayer by reflection, so renaming either field breaks these
 * tests. The tests cover ticks while playing, pause, seekTo, restart after stop, and end of
 * playback.
 */
package pis.android.rssplayer.androidtv.utils

import android.media.MediaPlayer
import android.os.Looper
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoControllerTest {
    private val link = "http://media.example/clip.mp4"
    private val events = mutableListOf<String>()
    private val controller = RuntimeEnvironment.getApplication().let { VideoController(it, SimpleExoPlayerView(it)) }.apply {
        setOnVideoPlayerEventListener(object : VideoController.OnVideoPlayerEventListener {
            override fun onPlayerLoading(progress: Int) {}
            override fun onPlayerBuffering() {}
            override fun onPlayerPlay() { events += "play" }
            override fun onPlayerPause() { events += "pause" }
            override fun onPlayerFinish() { events += "finish" }
            override fun onPlayerError() { events += "error" }
            override fun onProgressChanged(progress: Int, duration: Int) { events += "tick/$duration" }
        })
    }

    /**
     * Runs the main looper's posted work for that much virtual time; the controller's ticks and
     * player callbacks arrive there.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    private fun position() = (field(field(controller, "mVideoPlayer")!!, "mediaPlayer") as MediaPlayer).currentPosition

    private fun playFor(ms: Long) = controller.playVideo(link).also { idle(ms) }

    @Test
    fun pauseStopsProgressTicksAndSeekToPlaysOnFromThere() {
        playFor(2000)
        // Two seconds give the play event and three ticks, each reporting a duration of 120000 ms.
        assertEquals(listOf("play", "tick/120000", "tick/120000", "tick/120000"), events)
        controller.pause()
        idle(3000)
        assertEquals("pause", events.last())
        assertFalse(controller.isPlaying)
        // A seek while paused resumes playback. One second later the position is 31,000 ms, within
        // 100 ms.
        controller.seekTo(30_000)
        idle(1000)
        assertTrue(controller.isPlaying)
        assertTrue(position() in 31_000..31_099)
        // drop(4) skips the four events checked above, leaving the pause and then the play and
        // ticks that the seek started.
        assertEquals(listOf("pause", "play", "tick/120000", "tick/120000"), events.drop(4))
    }

    @Test
    fun afterStopTheNextPlayStartsFromTheBeginning() {
        playFor(5000)
        controller.stop()
        playFor(0)
        assertTrue(position() < 1000)
    }

    @Test
    fun endOfPlaybackReportsFinishOnceAndStopsTicking() {
        // 121 seconds run past the 120,000 ms duration, so playback ends and finish must appear
        // exactly once.
        playFor(121_000)
        assertEquals(listOf("finish"), events.filter { it == "finish" })
        assertFalse(controller.isPlaying)
        events.clear()
        idle(3000)
        assertEquals(emptyList<String>(), events)
    }
}
