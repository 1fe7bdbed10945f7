// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (the served ExoPlayer no longer has the API this app calls): a
// DataSource.Factory token.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /** Nothing is used; listener and baseDataSourceFactory may be null. */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
            DataSource.Factory baseDataSourceFactory) {
    }
}
