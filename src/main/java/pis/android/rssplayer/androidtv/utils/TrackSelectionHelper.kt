/*
 * Keeps an ExoPlayer MappingTrackSelector and a TrackSelection.Factory in private fields; the
 * class has no members that read them.
 */
package pis.android.rssplayer.androidtv.utils

import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection

class TrackSelectionHelper(
        mappingTrackSelector: MappingTrackSelector,
        adaptiveTrackSelectionFactory: TrackSelection.Factory) {
    private val mSelector: MappingTrackSelector = mappingTrackSelector
    private val mAdaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory
}
