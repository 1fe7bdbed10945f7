/*
 * Full-screen Android TV player for one RssItem taken from the launching intent. onCreate wires a
 * VideoController to the ExoPlayer view and registers this activity as its event listener;
 * onResume starts playback, with subtitles when the item has any, and starts a clock; onStop stops
 * both. Key handlers let the user move the seek bar while playback is paused, and the real seek
 * happens on key release. Player callbacks then drive the progress bar, the play icon and the
 * loading spinner. hideInfo slides the top bar and the bottom controls in or out, blocks focus
 * while they are hidden and re-arms a ten-second auto-hide, using flags shared across all these
 * paths.
 */
package pis.android.rssplayer.androidtv.ui.player

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.widget.AppCompatSeekBar
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.exoplayer2.ui.SimpleExoPlayerView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import pis.android.rssplayer.androidtv.base.activity.BaseActivity
import pis.android.rssplayer.androidtv.data.models.RssItem
import pis.android.rssplayer.androidtv.utils.Constants
import pis.android.rssplayer.androidtv.utils.DateTimeUtils
import pis.android.rssplayer.androidtv.utils.DialogUtils
import pis.android.rssplayer.androidtv.utils.VideoController
import pis.android.rssplayer.androidtv.widgets.CustomConstraintLayout
import pis.android.rssplayer.androidtv.widgets.OnFocusSearchListener

import pis.android.rssplayer.androidtv.R

class NormalVideoPlayerActivity : BaseActivity(), VideoController.OnVideoPlayerEventListener {
    override fun getLayoutResId(): Int = R.layout.activity_video_player

    private companion object {
        /**
         * Step added to or taken from the seek bar's progress per key press, in the same units as
         * the progress passed to onProgressChanged, then clamped to the range zero to max.
         */
        private val SEEK_INTERVAL = 10000
        /**
         * Delay in milliseconds before the controls hide themselves, restarted by every
         * hideInfo(false).
         */
        private val HIDING_INTERVAL = 10000L
        /**
         * Clock refresh period in milliseconds.
         */
        private val UPDATE_TIME_INTERVAL = 1000L
    }

    /**
     * True while the top bar and bottom controls are slid off screen; only hideInfo changes it.
     */
    private var mIsInfoHidden = false
    private var mIsPlaying = false
    /**
     * Set on key down when the seek bar was moved, and consumed on key up to call seekTo once;
     * hideInfo(true) also clears it so a pending seek is dropped.
     */
    private var mCanPerformSeek = false
    /**
     * Set when a seek is committed so that the next onPlayerPlay leaves the controls visible
     * instead of hiding them.
     */
    private var mJustPerformSeek = false
    /**
     * Cleared on each committed seek; onPlayerPlay sets it back only on the play event after the
     * one that clears mJustPerformSeek, so two play events pass before auto-hiding resumes.
     */
    private var mCanHideInfo = true
    private var mJustShowedInfo = false

    private val mTimer = Handler()
    /**
     * Writes the current wall-clock time as HH:mm and re-posts itself each second; onResume
     * removes any pending copy before posting, so only one chain runs.
     */
    private val mUpdateTimeTask = object : Runnable {
        override fun run() {
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            val c = Calendar.getInstance()
            val time = format.format(c.time)

            val tvTimer = findViewById<TextView>(R.id.tvTimer)
            tvTimer.setText(time)

            mTimer.postDelayed(this, UPDATE_TIME_INTERVAL)
        }
    }

    private val mHidingInfoHandler = Handler()
    /**
     * Hides the controls; posted by hideInfo with HIDING_INTERVAL and cancelled whenever the
     * controls are shown again or hidden.
     */
    private val mHidingInfoTask = Runnable {
        hideInfo(true)
    }

    lateinit var mVideoController: VideoController

    lateinit var mRssItem: RssItem

    /**
     * Dismissing this dialog also releases the player and closes the activity.
     */
    private lateinit var mErrorDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if the extra is absent, so the intent must carry an RssItem under this
        // key.
        mRssItem = intent.getParcelableExtra(Constants.Key.RSS_ITEM) as RssItem

        var tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(mRssItem.title)

        mVideoController = VideoController(this, findViewById<SimpleExoPlayerView>(R.id.videoView))

        mErrorDialog = DialogUtils.createErrorDialog(this, getString(R.string.error_playing),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    mVideoController.releasePlayer()
                    finish()
                })
        // Focus starts on play/pause, and hideInfo(true) returns it there every time the controls
        // hide.
        findViewById<ImageView>(R.id.btnPlayPause).requestFocus()

        // mutate() gives this seek bar its own thumb state, so making it transparent does not
        // affect other users of the drawable; the focus listener makes it visible again.
        val dotDrawable = findViewById<AppCompatSeekBar>(R.id.playbackProgress).getThumb().mutate()
        dotDrawable.setAlpha(0)

        setEventListeners()

        // Runs once before the first draw, when the container heights are measured, so the slide
        // offsets in hideInfo are correct; returning false cancels this draw pass.
        findViewById<LinearLayout>(R.id.playbackControlContainer).getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                findViewById<LinearLayout>(R.id.playbackControlContainer).getViewTreeObserver().removeOnPreDrawListener(this)
                hideInfo(true)
                return false
            }
        })

        val subtitleBtnView = findViewById<ImageView>(R.id.btnSubtitleSetting)
        // The subtitle button exists only when there is at least one subtitle track to choose.
        subtitleBtnView.visibility = if (mRssItem.subtitles.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun onResume() {
        if(mRssItem.subtitles.isEmpty()) {
            // Playback is started again on every resume, after onStop has stopped it and saved the
            // position.
            mVideoController.playVideo(mRssItem.link)
        } else {
            mVideoController.playVideoWithSubtitle(mRssItem.link, mRssItem.subtitles)
        }
        mTimer.removeCallbacks(mUpdateTimeTask)
        mTimer.post(mUpdateTimeTask)

        super.onResume()
    }

    override fun onStop() {
        // The clock task re-posts itself every UPDATE_TIME_INTERVAL; it stops here and starts again
        // on resume.
        mTimer.removeCallbacks(mUpdateTimeTask)
        mVideoController.stopAndSavePosition()

        super.onStop()
    }

    /**
     * The first Back press only hides the controls; the next releases the player and leaves.
     */
    override fun onBackPressed() {
        if (!mIsInfoHidden) {
            hideInfo(true)
        } else {
            mVideoController.releasePlayer()
            super.onBackPressed()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Centre or Enter always shows the controls first, which also restarts the
                // auto-hide timer.
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideInfo(false)
                    if (mIsInfoHidden) {
                        mJustShowedInfo = true
                    } else {
                        // Fast-forward pauses and moves only the seek bar; the player seeks when
                        // the key is released. Each repeated key-down adds another step.
                        if (findViewById<ImageView>(R.id.btnFastForward).isFocused) {
                            if (mVideoController.isPlaying) {
                                mVideoController.pause()
                            }

                            mCanPerformSeek = true

                            val currentPosition = findViewById<AppCompatSeekBar>(R.id.playbackProgress).progress
                            val duration = findViewById<AppCompatSeekBar>(R.id.playbackProgress).max
                            val newProgress = currentPosition + SEEK_INTERVAL
                            // Example: progress 95000 with max 100000 gives 105000, which is
                            // clamped to 100000.
                            updateProgress(if (newProgress > duration) duration else newProgress, duration)
                        } else if (findViewById<ImageView>(R.id.btnFastRewind).isFocused) {
                            if (mVideoController.isPlaying) {
                                mVideoController.pause()
                            }

                            mCanPerformSeek = true

                            val currentPosition = findViewById<AppCompatSeekBar>(R.id.playbackProgress).progress
                            val duration = findViewById<AppCompatSeekBar>(R.id.playbackProgress).max
                            val newProgress = currentPosition - SEEK_INTERVAL
                            // Example: progress 4000 gives -6000, which is clamped to 0.
                            updateProgress(if (newProgress < 0) 0 else newProgress, duration)
                        }
                    }
                }
            } else if (event.action == KeyEvent.ACTION_UP) {
                // dispatchKeyEvent sees the release before onKeyUp and clears mCanPerformSeek, so
                // a Centre release is committed here only once.
                if (mCanPerformSeek && (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mJustPerformSeek = true
                    mCanPerformSeek = false
                    mVideoController.seekTo(findViewById<AppCompatSeekBar>(R.id.playbackProgress).progress)
                    mCanHideInfo = false
                }
            }
        }

        // Always passed on, so focus movement, clicks and onKeyDown/onKeyUp still receive the
        // event.
        return super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (!mIsInfoHidden) {
                // Left and Right move the seek bar by SEEK_INTERVAL only while the progress
                // container has focus and the controls are shown; otherwise normal focus handling
                // applies.
                if (findViewById<FrameLayout>(R.id.progressContainer).isFocused) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (mVideoController.isPlaying) {
                            mVideoController.pause()
                        }

                        mCanPerformSeek = true

                        var currentPosition = findViewById<AppCompatSeekBar>(R.id.playbackProgress).progress
                        var duration = findViewById<AppCompatSeekBar>(R.id.playbackProgress).max
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            currentPosition -= SEEK_INTERVAL
                            if (currentPosition < 0) {
                                currentPosition = 0
                            }
                        } else {
                            currentPosition += SEEK_INTERVAL
                            if (currentPosition > duration) {
                                currentPosition = duration
                            }
                        }
                        // Keeps the controls on screen and restarts the auto-hide delay while the
                        // user scrubs.
                        hideInfo(false)
                        updateProgress(currentPosition, duration)
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Commits the scrubbed position for Left, Right or Centre releases; Enter releases are
        // committed only in dispatchKeyEvent.
        if (mCanPerformSeek && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER))  {
            mJustPerformSeek = true
            mCanPerformSeek = false
            mVideoController.seekTo(findViewById<AppCompatSeekBar>(R.id.playbackProgress).progress)
            mCanHideInfo = false
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onProgressChanged(progress: Int, duration: Int) {
        updateProgress(progress, duration)
    }

    override fun onPlayerLoading(progress: Int) {
        // Secondary progress shows how much of the video the controller reports as loaded.
        findViewById<AppCompatSeekBar>(R.id.playbackProgress).secondaryProgress = progress
    }

    override fun onPlayerBuffering() {
        // The spinner stays visible until onPlayerPlay hides it.
        findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.VISIBLE
    }

    override fun onPlayerPlay() {
        mIsPlaying = true
        findViewById<ImageView>(R.id.btnPlayPause).setImageResource(R.drawable.ic_pause)
        findViewById<ProgressBar>(R.id.loadingProgress).visibility = View.GONE

        // A plain play event hides the controls; the first play after a seek clears
        // mJustPerformSeek; the next one restores mCanHideInfo; later ones hide again.
        if (!mJustPerformSeek && mCanHideInfo) {
            hideInfo(true)
        } else if (mJustPerformSeek) {
            mJustPerformSeek = false
        } else {
            mCanHideInfo = true
        }
    }

    override fun onPlayerPause() {
        mIsPlaying = false
        findViewById<ImageView>(R.id.btnPlayPause).setImageResource(R.drawable.ic_play)
    }

    /**
     * At the end the controls are shown and the auto-hide is cancelled, so they stay on screen.
     */
    override fun onPlayerFinish() {
        mIsPlaying = false
        findViewById<ImageView>(R.id.btnPlayPause).setImageResource(R.drawable.ic_play)
        mVideoController.pause()
        hideInfo(false)
        mHidingInfoHandler.removeCallbacks(mHidingInfoTask)
    }

    override fun onPlayerError() {
        mErrorDialog.show()
    }

    private fun setEventListeners() {
        // The toggle relies on mIsPlaying, which only onPlayerPlay, onPlayerPause and
        // onPlayerFinish keep up to date.
        findViewById<ImageView>(R.id.btnPlayPause).setOnClickListener {
            if (!mIsInfoHidden) {
                if (mIsPlaying) {
                    mVideoController.pause()
                } else {
                    mVideoController.resume()
                }
            }
        }

        findViewById<ImageView>(R.id.btnSubtitleSetting).setOnClickListener {
            // The list keeps the order of mRssItem.subtitles, so the chosen index is passed
            // straight to changeSub.
            val languages = ArrayList<String>()
            for (subtitle in mRssItem.subtitles) {
                languages.add(subtitle.language)
            }

            AlertDialog.Builder(this)
                    .setTitle("Select a language")
                    .setItems(languages.toTypedArray(), DialogInterface.OnClickListener { dialog, index ->
                        dialog.dismiss()
                        mVideoController.changeSub(index)
                    })
                    .show()
        }

        // The seek thumb shows only while the progress container has focus, which tells the user
        // when Left and Right will scrub.
        findViewById<FrameLayout>(R.id.progressContainer).setOnFocusChangeListener { _, hasFocus ->
            run {
                val dotDrawable = findViewById<AppCompatSeekBar>(R.id.playbackProgress).getThumb().mutate()
                dotDrawable.setAlpha(if (hasFocus) 255 else 0)
            }
        }

        // While the controls are hidden, any focus move reveals them and lands on play/pause.
        // While they are shown, returning the focused view itself keeps focus in place at the
        // layout's edges: left from the progress bar or rewind, right from the progress bar or
        // subtitle button, down from play/pause or subtitle, and any other direction from the
        // progress bar. Every other case returns null.
        findViewById<CustomConstraintLayout>(R.id.viewContainer).setOnFocusSearchListener(object : OnFocusSearchListener {
            override fun onFocusSearch(focused: View, direction: Int): View? {
                if (mIsInfoHidden) {
                    mHidingInfoHandler.removeCallbacks(mHidingInfoTask)
                    hideInfo(false)
                    return findViewById<ImageView>(R.id.btnPlayPause)
                } else {
                    if (direction == View.FOCUS_LEFT) {
                        return if (focused.id == R.id.progressContainer) {
                            findViewById(R.id.progressContainer)
                        } else if (focused.id == R.id.btnFastRewind) {
                            findViewById(R.id.btnFastRewind)
                        } else {
                            null
                        }
                    } else if (direction == View.FOCUS_RIGHT) {
                        if (focused.id == R.id.progressContainer) {
                            return findViewById(R.id.progressContainer)
                        } else if (focused.id == R.id.btnSubtitleSetting) {
                            return findViewById(R.id.btnSubtitleSetting)
                        } else {
                            return null
                        }
                    } else if (direction == View.FOCUS_DOWN) {
                        if (focused.id == R.id.btnPlayPause) {
                            return findViewById(R.id.btnPlayPause)
                        } else if (focused.id == R.id.btnSubtitleSetting) {
                            return findViewById(R.id.btnSubtitleSetting)
                        }
                        else {
                            return null
                        }
                    } else {
                        return if (focused.id == R.id.progressContainer) {
                            findViewById(R.id.progressContainer)
                        } else {
                            null
                        }
                    }
                }
            }

        })
        // Registered last, after all views have their listeners, so callbacks from the controller
        // find them wired.
        mVideoController.setOnVideoPlayerEventListener(this)
    }

    private fun updateProgress(currentPosition: Int, duration: Int) {
        // max changes only when the duration differs; the text shows current and total time as
        // "current/total".
        if (findViewById<AppCompatSeekBar>(R.id.playbackProgress).max != duration)
            findViewById<AppCompatSeekBar>(R.id.playbackProgress).max = duration
        val currentPositionString = DateTimeUtils.getVideoTimeString(currentPosition)
        val durationString = DateTimeUtils.getVideoTimeString(duration)
        findViewById<TextView>(R.id.tvTime).text = String.format(Locale.getDefault(), "%s/%s", currentPositionString, durationString)
        findViewById<AppCompatSeekBar>(R.id.playbackProgress).progress = currentPosition
    }

    private fun hideInfo(hide: Boolean) {
        // Visibility and focus change only when the state actually changes. While the controls are
        // shown, each call also restarts the auto-hide after HIDING_INTERVAL.
        if (mIsInfoHidden != hide) {
            mIsInfoHidden = hide

            // When hiding, a pending seek is dropped and focus goes back to play/pause, so it sits
            // there when the controls reappear.
            if (mIsInfoHidden) {
                mCanPerformSeek = false
                findViewById<ImageView>(R.id.btnPlayPause).requestFocus()
            }

            hideTopInfo(mIsInfoHidden)
            hideBottomInfo(mIsInfoHidden)
        }

        mHidingInfoHandler.removeCallbacks(mHidingInfoTask)
        if (!mIsInfoHidden) {
            mHidingInfoHandler.postDelayed(mHidingInfoTask, HIDING_INTERVAL)
        }
    }

    private fun hideTopInfo(hide: Boolean) {
        val slideDestination: Int
        if (hide) {
            // Moves the top bar up by its own height so it ends just above the screen; showing it
            // moves it back to 0 over 200 ms.
            slideDestination = 0 - findViewById<FrameLayout>(R.id.topBar).height
        } else {
            slideDestination = 0
        }
        findViewById<FrameLayout>(R.id.topBar).animate().translationY(slideDestination.toFloat()).setDuration(200).start()
    }

    private fun hideBottomInfo(hide: Boolean) {
        // Extra distance past the container's height, so the bottom controls end fully off screen.
        val hidingOffset = 20

        val currentMargin = (findViewById<LinearLayout>(R.id.playbackControlContainer).layoutParams as ViewGroup.MarginLayoutParams).topMargin

        val slideDestination: Int
        if (hide) {
            // Example: height 120 and current margin 0 give a destination of 140 and a delta of
            // 140; showing them again animates back to a margin of 0.
            slideDestination = findViewById<LinearLayout>(R.id.playbackControlContainer).height + hidingOffset
        } else {
            slideDestination = 0
        }
        val slideDelta = slideDestination - currentMargin

        // Each frame sets topMargin to the current margin plus the delta scaled by the
        // interpolated time, and reassigns the layout params to trigger a relayout.
        val toggleAnimation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val params = findViewById<LinearLayout>(R.id.playbackControlContainer).layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = (currentMargin + slideDelta * interpolatedTime).toInt()
                findViewById<LinearLayout>(R.id.playbackControlContainer).layoutParams = params
            }
        }
        toggleAnimation.duration = 300
        // The animation is started on the root container only so that frames are produced; it
        // changes the margin of the controls and not the container itself.
        findViewById<CustomConstraintLayout>(R.id.viewContainer).startAnimation(toggleAnimation)

        // Focus is blocked or restored at once, not when the 300 ms slide ends.
        if (hide) {
            findViewById<CustomConstraintLayout>(R.id.viewContainer).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
        } else {
            findViewById<CustomConstraintLayout>(R.id.viewContainer).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS)
        }
    }
}
