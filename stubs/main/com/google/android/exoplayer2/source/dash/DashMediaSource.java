// Stand-in for ExoPlayer 2's DashMediaSource (the served ExoPlayer no longer has this constructor): keeps the DASH
// manifest URI for android.media.MediaPlayer.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {

    private final Uri uri;

    /** Only the URI is used; the factories, handler and listener may be null. */
    public DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "DashMediaSource(" + uri + ")";
    }
}
