// Stand-in for ExoPlayer 2's ExoPlaybackException (the served ExoPlayer no longer has the API this app calls):
// the error that Player.EventListener.onPlayerError receives when android.media.MediaPlayer fails.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
