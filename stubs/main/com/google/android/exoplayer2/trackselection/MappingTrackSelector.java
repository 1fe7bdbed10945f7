// Stand-in for ExoPlayer 2's MappingTrackSelector (the served ExoPlayer no longer has the API this app calls): maps
// the text tracks that the player prepared to renderer 2 and keeps the selection overrides set on them.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public abstract class MappingTrackSelector {

    /** The renderer index of text in the stand-in (0: video, 1: audio, 2: text). */
    private static final int TEXT_RENDERER_INDEX = 2;
    private static final int RENDERER_COUNT = 3;

    /** A choice of tracks within one group of a renderer's track groups. */
    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
            this.length = this.tracks.length;
        }
    }

    /** The track groups of each renderer. */
    public static final class MappedTrackInfo {

        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private MappedTrackInfo currentMappedTrackInfo = mappedTrackInfo(TrackGroupArray.EMPTY);
    /** Per renderer index: the groups an override was set for, and the override. */
    private final Map<Integer, TrackGroupArray> overrideGroups = new HashMap<>();
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();

    /** The groups of the media last prepared (before any prepare: no groups). Never null. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Selects override's tracks for the renderer while it plays exactly these groups. */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrideGroups.put(rendererIndex, groups);
        overrides.put(rendererIndex, override);
    }

    /** The override set for the renderer and these groups, or null. */
    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return overrideGroups.get(rendererIndex) == groups ? overrides.get(rendererIndex) : null;
    }

    /** Called by the SimpleExoPlayer stand-in when it prepares media: the text track groups of that media. */
    public final void setPreparedTextTracks(TrackGroupArray textGroups) {
        currentMappedTrackInfo = mappedTrackInfo(textGroups);
    }

    private static MappedTrackInfo mappedTrackInfo(TrackGroupArray textGroups) {
        TrackGroupArray[] groups = new TrackGroupArray[RENDERER_COUNT];
        for (int i = 0; i < RENDERER_COUNT; i++) {
            groups[i] = i == TEXT_RENDERER_INDEX ? textGroups : TrackGroupArray.EMPTY;
        }
        return new MappedTrackInfo(groups);
    }
}
