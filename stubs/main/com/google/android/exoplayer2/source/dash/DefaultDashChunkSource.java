// Stand-in for ExoPlayer 2's DefaultDashChunkSource (the served ExoPlayer no longer has the API this app calls):
// only its Factory, a token that DashMediaSource takes.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
