// Stand-in for ExoPlayer 2's AdaptiveTrackSelection (the served ExoPlayer no longer has the API this app calls):
// only its Factory token.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        /** bandwidthMeter is not used and may be null. */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
