// Stand-in for ExoPlayer 2's DataSource (the served ExoPlayer no longer has the API this app calls): only its
// Factory type; android.media.MediaPlayer reads the media itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /** A token passed to the media sources; the stand-in reads nothing through it. */
    interface Factory {
    }
}
