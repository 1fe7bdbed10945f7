// Stand-in for ExoPlayer 2's TrackSelection (the served ExoPlayer no longer has the API this app calls): only its
// Factory type.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    /** A token naming how tracks are picked; the stand-in picks nothing by it. */
    interface Factory {
    }
}
