// Stand-in for ExoPlayer 2's DefaultTrackSelector (the served ExoPlayer no longer has the API this app calls): a
// MappingTrackSelector made with a TrackSelection.Factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {

    /** The factory is not used (the stand-in plays one video track) and may be null. */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
