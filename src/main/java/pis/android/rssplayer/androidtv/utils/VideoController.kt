/*
 * Wraps a SimpleExoPlayer bound to a player view: it builds the player on demand, feeds it a DASH,
 * HLS or progressive source (optionally merged with side-loaded subtitle tracks), and reports
 * state and progress to one registered listener. A player listener turns ExoPlayer state changes
 * into listener callbacks and starts or stops a one-second progress task on a handler. The resume
 * point (position and window index) outlives each player instance. playVideo and
 * playVideoWithSubtitle save it while releasing the old player, build a new one with
 * initVideoPlayer, then prepare and seek back to it. Both handlers use the Looper of the thread
 * that constructs this object, which must have one.
 */
package pis.android.rssplayer.androidtv.utils

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.FixedTrackSelection
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import pis.android.rssplayer.androidtv.data.models.Subtitle

class VideoController(private val mContext: Context, private val mVideoView: SimpleExoPlayerView) {

    /**
     * videoView's status listeners.
     */
    interface OnVideoPlayerEventListener {
        /**
         * progress is the player's buffered position in milliseconds, narrowed to Int, not a
         * percentage.
         */
        fun onPlayerLoading(progress: Int)

        fun onPlayerPlay()

        fun onPlayerPause()

        fun onPlayerFinish()

        fun onPlayerError()

        /**
         * Both values are player milliseconds narrowed to Int; the task sends them once per tick
         * while playback is requested.
         */
        fun onProgressChanged(progress: Int, duration: Int)

        fun onPlayerBuffering()
    }

    /**
     * Bandwidth Meter
     */
    private val BANDWIDTH_METER = DefaultBandwidthMeter()

    /**
     * Update progress Interval
     */
    private val UPDATE_PROGRESS_INTERVAL: Long = 1000

    /**
     * Built once from the context and "RssPlayer", and shared by every HTTP data source factory
     * created here.
     */
    private val mUserAgent: String

    /**
     * update progress handler
     */
    private val mUpdateProgressHandler: Handler

    /**
     * Null before initVideoPlayer and after stop or releasePlayer; stopAndSavePosition releases
     * the player but keeps this reference until the next initVideoPlayer replaces it.
     */
    private var mVideoPlayer: SimpleExoPlayer? = null

    private val mUpdateProgressTask: Runnable

    private val mTrackSelector: DefaultTrackSelector

    private val mMainHandler: Handler

    /**
     * Resume point in milliseconds, written by pause, the progress task and stopAndSavePosition,
     * and read by prepareVideo for its seek; stop resets it to 0.
     */
    private var mCurrentPosition: Long = 0

    private var mCurrentWindowIndex: Int = 0

    private var mListener: OnVideoPlayerEventListener? = null

    /**
     * Reads both local and HTTP URIs without a bandwidth meter; it serves HLS, progressive and
     * DASH chunk loading, and every subtitle file.
     */
    private val mMediaDataSourceFactory: DataSource.Factory

    fun setOnVideoPlayerEventListener(listener: OnVideoPlayerEventListener) {
        mListener = listener
    }


    init {

        this.mUserAgent = Util.getUserAgent(mContext, "RssPlayer")

        mUpdateProgressHandler = Handler()

        // The task reposts itself only while playWhenReady is true, so a pause ends the loop at
        // its next tick even if no one removes the callback.
        mUpdateProgressTask = object : Runnable {
            override fun run() {
                if (mVideoPlayer != null) {

                        if (mVideoPlayer!!.playWhenReady) {
                            mCurrentPosition = mVideoPlayer!!.currentPosition
                            mCurrentWindowIndex = mVideoPlayer!!.currentWindowIndex

                            if (mListener != null) {
                                mListener!!.onProgressChanged(mCurrentPosition.toInt(), mVideoPlayer!!.duration.toInt())
                            }
                            mUpdateProgressHandler.postDelayed(this, UPDATE_PROGRESS_INTERVAL)
                        }
                    // The loading report runs on every tick, including the last one after a pause,
                    // when it is not rescheduled.
                    if (mVideoPlayer!!.isLoading) {
                        if (mListener != null) {
                            mListener!!.onPlayerLoading(mVideoPlayer!!.bufferedPosition.toInt())
                        }
                    }


                }
            }

        }

        // Separate from BANDWIDTH_METER. The track selector is created once and reused by every
        // player built in initVideoPlayer, so changeSub acts on whichever player currently holds
        // it.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        mTrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        mMainHandler = Handler()

        mMediaDataSourceFactory = DefaultDataSourceFactory(mContext, null,
                DefaultHttpDataSourceFactory(mUserAgent, null))
    }

    fun initVideoPlayer() {
        // Each call creates a fresh player without releasing the old one, so callers release it
        // first, as playVideo does through stopAndSavePosition.
        mVideoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, mTrackSelector)
        mVideoView.player = mVideoPlayer

        mVideoPlayer?.addListener(object : Player.DefaultEventListener() {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> if (mListener != null) {
                            mListener!!.onPlayerBuffering()
                    }
                    // Clearing playWhenReady fires a second ENDED callback with playWhenReady
                    // false, which this branch ignores, so onPlayerFinish is sent once.
                    Player.STATE_ENDED -> if (playWhenReady) {
                        mUpdateProgressHandler.removeCallbacks(mUpdateProgressTask)
                        mVideoPlayer?.playWhenReady = false
                        if (mListener != null) {
                            mListener!!.onPlayerFinish()
                        }
                    }
                    Player.STATE_IDLE -> {
                    }
                    // Removing before posting keeps a single copy of the progress task running
                    // when READY repeats, for example after a seek.
                    Player.STATE_READY -> if (playWhenReady) {
                        mUpdateProgressHandler.removeCallbacks(mUpdateProgressTask)
                        mUpdateProgressHandler.post(mUpdateProgressTask)
                        if (mListener != null) {
                            mListener!!.onPlayerPlay()
                        }
                    } else {
                        mUpdateProgressHandler.removeCallbacks(mUpdateProgressTask)
                        if (mListener != null) {
                            mListener!!.onPlayerPause()
                        }
                    }

                    else -> {
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                mListener?.onPlayerError()
            }

        })
    }

    /**
     * Resumes at the saved point: pausing at 42000 ms and calling playVideo again seeks to 42000
     * ms, even for a different URL, unless stop reset it to 0 in between.
     */
    fun playVideo(url: String) {
        stopAndSavePosition()
        initVideoPlayer()
        prepareVideo(url)
    }

    fun playVideoWithSubtitle(videoUrl: String, subtitles: List<Subtitle>) {
        stopAndSavePosition()
        initVideoPlayer()
        prepareVideo(videoUrl, subtitles)
    }

    /**
     * The old player is released without saving its position, so the seek uses whatever pause, the
     * progress task or stopAndSavePosition recorded last.
     */
    fun restart(url: String, adsUrl: String) {

        mVideoPlayer?.stop()
        mVideoPlayer?.release()

        initVideoPlayer()
        prepareVideo(url)

    }

    /**
     * onPlayerPlay is not sent from here; it arrives through the READY transition that follows the
     * flag change.
     */
    fun resume() {
        if (mVideoPlayer != null && !mVideoPlayer!!.playWhenReady) {
            mVideoPlayer?.playWhenReady = true
        }
    }

    fun pause() {
        if (mVideoPlayer != null && mVideoPlayer!!.playWhenReady) {
            mVideoPlayer?.playWhenReady = false
            mCurrentPosition = mVideoPlayer!!.currentPosition
            mCurrentWindowIndex = mVideoPlayer!!.currentWindowIndex
        }
    }

    fun stopAndSavePosition() {
        if (mVideoPlayer != null) {
            mUpdateProgressHandler.removeCallbacks(mUpdateProgressTask)
            // The position is read after stop and before release, and is then restored by the next
            // prepareVideo.
            mVideoPlayer?.stop()
            mCurrentPosition = mVideoPlayer!!.currentPosition
            mCurrentWindowIndex = mVideoPlayer!!.currentWindowIndex
            mVideoPlayer?.release()
        }
    }

    fun stop() {
        if (mVideoPlayer != null) {
            mUpdateProgressHandler.removeCallbacks(mUpdateProgressTask)
            mVideoPlayer?.stop()
            // Zeroing the saved position makes the next play start from the beginning. The released
            // player is dropped, so the next play's stopAndSavePosition cannot save its position again.
            mCurrentPosition = 0
            mCurrentWindowIndex = 0
            mVideoPlayer?.release()
            mVideoPlayer = null
        }
    }

    /**
     * Unlike stop, this keeps the saved resume point and leaves any posted progress task queued;
     * that task then finds a null player and ends.
     */
    fun releasePlayer() {
        mVideoPlayer?.stop()
        mVideoPlayer?.release()
        mVideoPlayer = null
    }

    /**
     * position is in milliseconds within the current window, and seeking always resumes playback.
     */
    fun seekTo(position: Int) {
        mVideoPlayer?.seekTo(position.toLong())
        mVideoPlayer?.playWhenReady = true
    }

    fun changeSub(subIndex: Int) {
        val mappedTrackInfo = mTrackSelector.currentMappedTrackInfo
        // subIndex selects a track group of renderer 2, and the override forces track 0 of that
        // group.
        val trackGroup = mappedTrackInfo.getTrackGroups(2) // 2 is sub part
        val override = MappingTrackSelector.SelectionOverride(FixedTrackSelection.Factory(), subIndex, 0)
        mTrackSelector.setSelectionOverride(2,trackGroup, override)

    }

    /**
     * Reflects requested playback, so it is true while buffering as well as while frames advance.
     */
    val isPlaying: Boolean
        get() = mVideoPlayer!!.playWhenReady

    private fun prepareVideo(videoUrl: String) {
        val contentUri = Uri.parse(videoUrl)
        // With an empty extension the type comes from the URI path, e.g. "…/index.m3u8" gives HLS
        // and "…/manifest.mpd" gives DASH.
        val mediaSource = buildMediaSource(contentUri, "")

        if (mVideoPlayer != null) {
            // Passing false for both reset flags keeps the prepare from resetting position, so the
            // seek below decides where playback starts.
            mVideoPlayer!!.prepare(mediaSource, false, false)
            mVideoPlayer!!.seekTo(mCurrentWindowIndex, mCurrentPosition)
            mVideoPlayer!!.playWhenReady = true
        }
    }

    private fun prepareVideo(videoUrl: String, subtitles: List<Subtitle>) {
        val contentUri = Uri.parse(videoUrl)
        val mediaSource = buildMediaSource(contentUri, "")

        // subtitle media build
        val mediaSources = ArrayList<MediaSource>()
        mediaSources.add(mediaSource)
        for (subtitle in subtitles) {
            // subtitle.type is used as the sample MIME type and subtitle.language as the track
            // language.
            val textFormat = Format.createTextSampleFormat(
                    null, subtitle.type, Format.NO_VALUE, subtitle.language, null)
            val subsUri = Uri.parse(subtitle.link)
            val textMediaSource = SingleSampleMediaSource(subsUri, mMediaDataSourceFactory,
                    textFormat, C.TIME_UNSET)
            mediaSources.add(textMediaSource)
        }
        // The merged sources load in parallel: index 0 is the video, followed by one text source
        // per subtitle, so two subtitles give three sources.
        val mediaSourceWithSub = MergingMediaSource(*mediaSources.toTypedArray())

        if (mVideoPlayer != null) {
            mVideoPlayer?.prepare(mediaSourceWithSub, false, false)
            mVideoPlayer?.seekTo(mCurrentWindowIndex, mCurrentPosition)
            mVideoPlayer?.playWhenReady = true
        }
    }

    private fun buildMediaSource(uri: Uri, overrideExtension: String): MediaSource {
        val type = if (TextUtils.isEmpty(overrideExtension)) Util.inferContentType(uri) else Util.inferContentType(".$overrideExtension")
        // Only DASH, HLS and other (progressive) types are handled; any other inferred type, such
        // as SmoothStreaming, throws IllegalStateException.
        return when (type) {
            // The DASH manifest is loaded through a factory without a bandwidth meter, and its
            // chunks through mMediaDataSourceFactory.
            C.TYPE_DASH -> DashMediaSource(uri, buildDataSourceFactory(false),
                    DefaultDashChunkSource.Factory(mMediaDataSourceFactory), mMainHandler, null)

            C.TYPE_HLS -> HlsMediaSource(uri, mMediaDataSourceFactory, mMainHandler, null)
            C.TYPE_OTHER -> ExtractorMediaSource(uri, mMediaDataSourceFactory, DefaultExtractorsFactory(),
                    mMainHandler, null)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * true selects the shared BANDWIDTH_METER and false selects no meter, passed on to the
     * overload below.
     */
    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        return buildDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
    }

    private fun buildHttpDataSourceFactory(useBandwidthMeter: Boolean): HttpDataSource.Factory {
        return buildHttpDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
    }

    /**
     * Local URIs go through the default factory, and HTTP ones through an HTTP factory sharing the
     * same meter and mUserAgent.
     */
    private fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): DataSource.Factory {
        return DefaultDataSourceFactory(mContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter))
    }

    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(mUserAgent, bandwidthMeter)
    }
}
