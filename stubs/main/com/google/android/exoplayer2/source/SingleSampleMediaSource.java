// Stand-in for ExoPlayer 2's SingleSampleMediaSource (the served ExoPlayer no longer has the API this app calls):
// keeps a subtitle file's URI and Format.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SingleSampleMediaSource implements MediaSource {

    private final Uri uri;
    private final Format format;

    /** The data source factory and duration are not used. */
    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.uri = uri;
        this.format = format;
    }

    public Uri getUri() {
        return uri;
    }

    public Format getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return "SingleSampleMediaSource(" + uri + ", " + format + ")";
    }
}
