// Stand-in for ExoPlayer 2's Player (the served ExoPlayer no longer has this API): playback states, the event
// listener types and the player calls this app makes.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface Player {

    /** Nothing prepared, or stopped, released or failed. */
    int STATE_IDLE = 1;
    /** Prepared, waiting for the media to be ready. */
    int STATE_BUFFERING = 2;
    /** Ready to play (playing when playWhenReady is true). */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    /** Receives every change of playWhenReady or playback state, and playback errors. */
    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    /** An EventListener whose callbacks do nothing; override what you need. */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    boolean isLoading();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    void stop();

    void release();

    int getCurrentWindowIndex();

    long getCurrentPosition();

    long getDuration();

    long getBufferedPosition();
}
