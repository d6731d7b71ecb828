package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer 2.7's Player: its constants and its listener.
 */
public interface Player {

	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	int REPEAT_MODE_OFF = 0;
	int REPEAT_MODE_ONE = 1;
	int REPEAT_MODE_ALL = 2;

	/** Playback moved on to the next window by itself. */
	int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
	/** A seek. */
	int DISCONTINUITY_REASON_SEEK = 1;

	/** A new source was prepared. */
	int TIMELINE_CHANGE_REASON_PREPARED = 0;
	/** The prepared source list changed. */
	int TIMELINE_CHANGE_REASON_DYNAMIC = 2;

	/** Told about player events, on the main looper. */
	interface EventListener {

		void onTimelineChanged(Timeline timeline, Object manifest, int reason);

		void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

		void onLoadingChanged(boolean isLoading);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onRepeatModeChanged(int repeatMode);

		void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

		void onPlayerError(ExoPlaybackException error);

		void onPositionDiscontinuity(int reason);

		void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

		void onSeekProcessed();
	}
}
