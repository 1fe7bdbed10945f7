// Stand-in for ExoPlayer 2's HttpDataSource (the served ExoPlayer no longer has the API this app calls): only its
// Factory type.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
