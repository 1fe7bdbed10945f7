// Stand-in for ExoPlayer 2's MediaSource (the served ExoPlayer no longer has the API this app calls): what
// SimpleExoPlayer.prepare takes.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
