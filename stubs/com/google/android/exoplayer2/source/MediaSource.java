package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.7's MediaSource. In this stand-in a source knows how to load itself:
 * SimpleExoPlayer calls load on its loading thread, and the source reads its media through the
 * DataSource factory the app gave it, reporting to the callback.
 */
public interface MediaSource {

	/** What a loading source reports to, and asks of, the player. */
	interface LoadCallback {

		/** Lets the player's track selector choose among the formats of group. */
		TrackSelection selectTrack(TrackGroup group);

		/** The source is open: its duration (C.TIME_UNSET if unknown) and tracks. */
		void onPrepared(long durationMs, TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

		/** Media buffered ahead of the playback position, in ms. */
		long getBufferedDurationMs();

		/**
		 * Reads an opened data source to its end, counting its bytes as media at bitrate bits/s.
		 * Waits while the load control wants no more data; throws InterruptedException when the
		 * load is cancelled. Does not close the data source.
		 */
		void readToEnd(DataSource dataSource, int bitrate) throws IOException, InterruptedException;
	}

	/** Loads the whole source on the calling thread. */
	void load(LoadCallback callback) throws IOException, InterruptedException;
}
