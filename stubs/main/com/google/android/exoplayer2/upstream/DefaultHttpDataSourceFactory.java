// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (the served ExoPlayer no longer has the API this app
// calls): an HttpDataSource.Factory token.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    /** Nothing is used; listener may be null. */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    }
}
