// Stand-in for ExoPlayer 2's MergingMediaSource (the served ExoPlayer no longer has the API this app calls): holds
// the sources played together (the video first, then one SingleSampleMediaSource per subtitle).
package com.google.android.exoplayer2.source;

import java.util.Arrays;

public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources.clone();
    }

    public MediaSource[] getMediaSources() {
        return mediaSources.clone();
    }

    @Override
    public String toString() {
        return "MergingMediaSource" + Arrays.toString(mediaSources);
    }
}
