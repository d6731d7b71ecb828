package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.7's DynamicConcatenatingMediaSource: a changeable list of sources that a
 * player plays as consecutive windows. Changes apply at once; the player that prepared this source
 * is told, and then the given Runnable runs, both on the calling thread. Loaded as a single window
 * (when nested in another list), it loads its sources one after another.
 */
public final class DynamicConcatenatingMediaSource implements MediaSource {

	private final List<MediaSource> mediaSources = new ArrayList<>();
	private Runnable listener;

	public void addMediaSource(MediaSource mediaSource) {
		addMediaSource(getSize(), mediaSource, null);
	}

	public void addMediaSource(MediaSource mediaSource, Runnable actionOnCompletion) {
		addMediaSource(getSize(), mediaSource, actionOnCompletion);
	}

	public void addMediaSource(int index, MediaSource mediaSource, Runnable actionOnCompletion) {
		synchronized (mediaSources) {
			mediaSources.add(index, mediaSource);
		}
		onChanged(actionOnCompletion);
	}

	public void removeMediaSource(int index) {
		removeMediaSource(index, null);
	}

	public void removeMediaSource(int index, Runnable actionOnCompletion) {
		synchronized (mediaSources) {
			mediaSources.remove(index);
		}
		onChanged(actionOnCompletion);
	}

	public int getSize() {
		synchronized (mediaSources) {
			return mediaSources.size();
		}
	}

	/** Stand-in plumbing: a copy of the current list. */
	public List<MediaSource> getMediaSources() {
		synchronized (mediaSources) {
			return new ArrayList<>(mediaSources);
		}
	}

	/** Stand-in plumbing: the player that prepared this source listens for changes (null to stop). */
	public void setListener(Runnable listener) {
		this.listener = listener;
	}

	@Override
	public void load(LoadCallback callback) throws IOException, InterruptedException {
		for (MediaSource mediaSource : getMediaSources()) {
			mediaSource.load(callback);
		}
	}

	private void onChanged(Runnable actionOnCompletion) {
		Runnable playerListener = listener;
		if (playerListener != null) {
			playerListener.run();
		}
		if (actionOnCompletion != null) {
			actionOnCompletion.run();
		}
	}
}
