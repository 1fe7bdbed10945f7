// Stand-in for ExoPlayer 2's FixedTrackSelection (the served ExoPlayer no longer has the API this app calls): only
// its Factory token.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {

    private FixedTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
