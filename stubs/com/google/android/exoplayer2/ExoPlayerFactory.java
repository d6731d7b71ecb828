package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for ExoPlayer 2.7's ExoPlayerFactory.
 */
public final class ExoPlayerFactory {

	private ExoPlayerFactory() {
	}

	/** A player with the given track selector and load control; renderersFactory makes no renderers here. */
	public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector,
			LoadControl loadControl) {
		return new SimpleExoPlayer(trackSelector, loadControl);
	}
}
