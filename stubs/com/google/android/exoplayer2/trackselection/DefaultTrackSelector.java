package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Stand-in for ExoPlayer 2.7's DefaultTrackSelector: the given (adaptive) factory selects over all
 * tracks of the group. The last selection made is kept for inspection.
 */
public class DefaultTrackSelector extends TrackSelector {

	private final TrackSelection.Factory adaptiveTrackSelectionFactory;
	private volatile TrackSelection currentSelection;

	public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
		this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
	}

	@Override
	public TrackSelection selectTracks(TrackGroup group) {
		int[] tracks = new int[group.length];
		for (int i = 0; i < tracks.length; i++) {
			tracks[i] = i;
		}
		currentSelection = adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
		return currentSelection;
	}

	/** The last selection made, or null. */
	public TrackSelection getCurrentSelection() {
		return currentSelection;
	}
}
