// Stand-in for ExoPlayer 2's ExoPlayerFactory (the served ExoPlayer no longer has this API): makes the
// MediaPlayer-backed SimpleExoPlayer stand-in.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector);
    }
}
