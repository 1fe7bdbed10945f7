// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (the served ExoPlayer no longer has the API this app calls):
// a token only; android.media.MediaPlayer does the extracting.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
