// Stand-in for ExoPlayer 2's TrackGroupArray (the served ExoPlayer no longer has the API this app calls): the track
// groups of one renderer.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups.clone();
        this.length = this.trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
