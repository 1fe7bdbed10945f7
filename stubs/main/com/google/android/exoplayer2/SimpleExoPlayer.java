// Stand-in for ExoPlayer 2's SimpleExoPlayer (the served ExoPlayer no longer has this API): plays through
// android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One MediaPlayer per prepare(). Its callbacks arrive on the looper of the thread that called prepare(), and
 * listeners are called on that thread too.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final MappingTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    /** A seek asked for before the MediaPlayer is prepared, or TIME_UNSET. */
    private long pendingSeekMs = C.TIME_UNSET;
    /** The last position read, reported while no prepared MediaPlayer exists (after stop, release or an error). */
    private long positionMs;
    /** The duration of the media last prepared, or TIME_UNSET. */
    private long durationMs = C.TIME_UNSET;
    /** The last buffering percentage the MediaPlayer reported, or -1 when it reported none. */
    private int bufferedPercent = -1;

    SimpleExoPlayer(Context context, MappingTrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /** Shows the video on this holder's surface (null: on none). */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    /**
     * Plays the media source's URI; for a MergingMediaSource the first source is the video and each
     * SingleSampleMediaSource after it is a text track (renderer 2 of the track selector).
     */
    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        long keptPositionMs = resetPosition ? 0 : getCurrentPosition();
        releaseMediaPlayer();
        pendingSeekMs = keptPositionMs > 0 ? keptPositionMs : C.TIME_UNSET;
        positionMs = 0;
        durationMs = C.TIME_UNSET;

        MediaSource videoSource = mediaSource;
        List<TrackGroup> textGroups = new ArrayList<>();
        if (mediaSource instanceof MergingMediaSource) {
            MediaSource[] parts = ((MergingMediaSource) mediaSource).getMediaSources();
            videoSource = parts.length > 0 ? parts[0] : null;
            for (int i = 1; i < parts.length; i++) {
                if (parts[i] instanceof SingleSampleMediaSource) {
                    textGroups.add(new TrackGroup(((SingleSampleMediaSource) parts[i]).getFormat()));
                }
            }
        }
        if (trackSelector != null) {
            trackSelector.setPreparedTextTracks(new TrackGroupArray(textGroups.toArray(new TrackGroup[0])));
        }

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                int duration = mp.getDuration();
                durationMs = duration < 0 ? C.TIME_UNSET : duration;
                if (pendingSeekMs != C.TIME_UNSET) {
                    mp.seekTo((int) pendingSeekMs);
                    pendingSeekMs = C.TIME_UNSET;
                }
                if (playWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer && prepared) {
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error (what=" + what + ", extra=" + extra + ")",
                            null));
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp == mediaPlayer) {
                    bufferedPercent = percent;
                }
            }
        });
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }

        setPlaybackState(STATE_BUFFERING);
        try {
            Uri uri = uriOf(videoSource);
            if (uri == null) {
                throw new IllegalArgumentException("No playable URI in " + mediaSource);
            }
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            if (player == mediaPlayer) {
                fail(new ExoPlaybackException("Cannot prepare " + mediaSource + ": " + e.getMessage(), e));
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyStateChanged();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** True while preparing, or while the MediaPlayer reports less than all of the media buffered. */
    @Override
    public boolean isLoading() {
        return playbackState == STATE_BUFFERING || (prepared && bufferedPercent >= 0 && bufferedPercent < 100);
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /** There is one window only: windowIndex is not used. A seek after the end makes the player ready again. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setPlaybackState(STATE_READY);
        }
    }

    /** Releases the MediaPlayer; the position stays readable. */
    @Override
    public void stop() {
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        surfaceHolder = null;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (pendingSeekMs != C.TIME_UNSET) {
            return pendingSeekMs;
        }
        if (prepared) {
            positionMs = mediaPlayer.getCurrentPosition();
        }
        return positionMs;
    }

    /** The MediaPlayer's duration once prepared (kept after stop), else TIME_UNSET. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getBufferedPosition() {
        long position = getCurrentPosition();
        long duration = getDuration();
        if (bufferedPercent < 0 || duration == C.TIME_UNSET) {
            return position;
        }
        return Math.max(position, duration * bufferedPercent / 100);
    }

    private static Uri uriOf(MediaSource source) {
        if (source instanceof ExtractorMediaSource) {
            return ((ExtractorMediaSource) source).getUri();
        }
        if (source instanceof HlsMediaSource) {
            return ((HlsMediaSource) source).getUri();
        }
        if (source instanceof DashMediaSource) {
            return ((DashMediaSource) source).getUri();
        }
        if (source instanceof SingleSampleMediaSource) {
            return ((SingleSampleMediaSource) source).getUri();
        }
        return null;
    }

    /** Drops the current MediaPlayer (keeping its position), so none of its callbacks count any more. */
    private void releaseMediaPlayer() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        positionMs = getCurrentPosition();
        pendingSeekMs = C.TIME_UNSET;
        mediaPlayer = null;
        prepared = false;
        bufferedPercent = -1;
        player.release();
    }

    private void fail(ExoPlaybackException error) {
        // A failed MediaPlayer cannot be asked for its position: keep the last one read.
        prepared = false;
        releaseMediaPlayer();
        setPlaybackState(STATE_IDLE);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
