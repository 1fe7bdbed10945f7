// Stand-in for ExoPlayer 2's C (the served ExoPlayer no longer has the API this app calls): the constants the app uses.
package com.google.android.exoplayer2;

public final class C {

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types that {@link com.google.android.exoplayer2.util.Util#inferContentType} returns. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
