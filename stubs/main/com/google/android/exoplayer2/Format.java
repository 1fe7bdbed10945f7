// Stand-in for ExoPlayer 2's Format (the served ExoPlayer no longer has the API this app calls): describes a
// subtitle track by id, MIME type, selection flags and language.
package com.google.android.exoplayer2;

public final class Format {

    /** A value that is not set. */
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    /** drmInitData is not used (the callers pass null). */
    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags,
            String language, Object drmInitData) {
        return new Format(id, sampleMimeType, selectionFlags, language);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + language + ")";
    }
}
