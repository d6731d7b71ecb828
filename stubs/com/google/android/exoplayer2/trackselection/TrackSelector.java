package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Stand-in for ExoPlayer 2.7's TrackSelector: chooses the tracks the player loads. The player
 * stand-in has a single (audio) track group per source.
 */
public abstract class TrackSelector {

	/** A selection over the tracks of group, or null to select none. */
	public abstract TrackSelection selectTracks(TrackGroup group);
}
