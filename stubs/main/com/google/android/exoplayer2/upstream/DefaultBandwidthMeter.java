// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (the served ExoPlayer no longer has the API this app calls): a
// token; nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
