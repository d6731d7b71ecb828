package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.7's TrackSelection: some tracks of a group, one of them selected.
 * Indices are positions in the selection unless named "InTrackGroup".
 */
public interface TrackSelection {

	/** Makes a selection over the given tracks of a group. */
	interface Factory {
		TrackSelection createTrackSelection(TrackGroup group, int... tracks);
	}

	TrackGroup getTrackGroup();

	int length();

	Format getFormat(int index);

	int getIndexInTrackGroup(int index);

	int indexOf(Format format);

	int indexOf(int indexInTrackGroup);

	Format getSelectedFormat();

	int getSelectedIndexInTrackGroup();

	int getSelectedIndex();

	/** Re-evaluates the selected track; bufferedDurationUs is the media buffered ahead. */
	void updateSelectedTrack(long bufferedDurationUs);

	/** How many of the queued chunks to keep. */
	int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue);

	/** Excludes the track at index for a while; false if it cannot. */
	boolean blacklist(int index, long blacklistDurationMs);
}
