// Stand-in for ExoPlayer 2's HlsMediaSource (the served ExoPlayer no longer has this constructor): keeps the HLS
// playlist URI for android.media.MediaPlayer.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    private final Uri uri;

    /** Only the URI is used; the factory, handler and listener may be null. */
    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "HlsMediaSource(" + uri + ")";
    }
}
