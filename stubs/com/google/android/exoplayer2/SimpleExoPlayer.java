package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ShuffleOrder;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.7's SimpleExoPlayer. It stands for the media renderer, which this project
 * does not rebuild: it reads the media for real but decodes nothing and makes no sound. Its rules:
 * <ul>
 * <li>The windows are the sources of a prepared DynamicConcatenatingMediaSource (kept in step with
 * its changes; the playing source keeps playing when others are added or removed), or the prepared
 * source alone.</li>
 * <li>The current window's source is loaded on a background thread (see MediaSource.load): its
 * bytes are read through the app's data sources and counted as media time at the source's bitrate.
 * The duration is the DASH manifest's, else the opened length at that bitrate, else (once loading
 * ended) the bytes read; C.TIME_UNSET while unknown (live streams). Loading pauses and resumes
 * as the LoadControl says.</li>
 * <li>prepare: BUFFERING, then READY once the LoadControl's start buffer is loaded or loading ended.
 * The position runs with the clock while READY and playWhenReady, and stops at the buffered
 * position (BUFFERING until enough is loaded again). At the end of a window playback moves to
 * getNextWindowIndex() (repeat and shuffle apply; onPositionDiscontinuity with
 * DISCONTINUITY_REASON_PERIOD_TRANSITION, then BUFFERING), or ENDED if there is none.</li>
 * <li>seekTo: BUFFERING, then READY as after prepare; another window is loaded from its start,
 * within the window only the position moves (nothing is re-read). Then
 * onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK) and onSeekProcessed. While IDLE a seek is only
 * remembered.</li>
 * <li>A failed open or read: onPlayerError (TYPE_SOURCE; TYPE_UNEXPECTED for runtime errors), then
 * IDLE. stop() and errors release the source: prepare again to play.</li>
 * <li>Listeners are called on the main looper, where the player must also be used.</li>
 * </ul>
 */
public class SimpleExoPlayer {

	private static final long UPDATE_INTERVAL_MS = 200;

	private final TrackSelector trackSelector;
	private final LoadControl loadControl;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
	private final Random random = new Random();
	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};
	private final Runnable sourcesChangedRunnable = new Runnable() {
		@Override
		public void run() {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				onSourcesChanged();
			} else {
				handler.post(this);
			}
		}
	};

	private MediaSource mediaSource;
	private List<MediaSource> windows = Collections.emptyList();
	private ShuffleOrder shuffleOrder = new ShuffleOrder.DefaultShuffleOrder(0, 0);
	private int windowIndex;
	private Load load;
	private int playbackState = Player.STATE_IDLE;
	private boolean playWhenReady;
	private int repeatMode = Player.REPEAT_MODE_OFF;
	private boolean shuffleModeEnabled;
	private boolean rebuffering;
	private boolean loadingReported;
	/** The position at clockStartMs. */
	private long positionMs;
	private long clockStartMs;
	private float volume = 1f;

	SimpleExoPlayer(TrackSelector trackSelector, LoadControl loadControl) {
		this.trackSelector = trackSelector;
		this.loadControl = loadControl;
	}

	public void addListener(Player.EventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(Player.EventListener listener) {
		listeners.remove(listener);
	}

	public void prepare(MediaSource source) {
		detachSource();
		mediaSource = source;
		if (source instanceof DynamicConcatenatingMediaSource) {
			((DynamicConcatenatingMediaSource) source).setListener(sourcesChangedRunnable);
		}
		windows = windowsOf(source);
		shuffleOrder = new ShuffleOrder.DefaultShuffleOrder(windows.size(), random.nextLong());
		notifyTimelineChanged(Player.TIMELINE_CHANGE_REASON_PREPARED);
		if (windows.isEmpty()) {
			rebase();
			positionMs = 0;
			setState(Player.STATE_ENDED);
			return;
		}
		startWindow(shuffleModeEnabled ? shuffleOrder.getFirstIndex() : 0, 0);
		setState(Player.STATE_BUFFERING);
	}

	public void stop() {
		rebase();
		detachSource();
		setState(Player.STATE_IDLE);
	}

	public void release() {
		detachSource();
		listeners.clear();
		handler.removeCallbacks(updateRunnable);
		playbackState = Player.STATE_IDLE;
	}

	public void seekTo(long positionMs) {
		seekTo(windowIndex, positionMs);
	}

	public void seekTo(int windowIndex, long positionMs) {
		if (windowIndex < 0 || (!windows.isEmpty() && windowIndex >= windows.size())) {
			throw new IllegalSeekPositionException(windowIndex, windows.size());
		}
		if (mediaSource == null || windows.isEmpty()) {
			this.windowIndex = windowIndex;
			this.positionMs = positionMs;
			clockStartMs = SystemClock.elapsedRealtime();
			return;
		}
		if (windowIndex != this.windowIndex || load == null) {
			startWindow(windowIndex, positionMs);
			setState(Player.STATE_BUFFERING);
		} else {
			rebase();
			long durationMs = getDuration();
			this.positionMs = durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs);
			rebuffering = false;
			setState(Player.STATE_BUFFERING);
		}
		for (Player.EventListener listener : listeners) {
			listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
		}
		for (Player.EventListener listener : listeners) {
			listener.onSeekProcessed();
		}
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		if (this.playWhenReady == playWhenReady) {
			return;
		}
		rebase();
		this.playWhenReady = playWhenReady;
		for (Player.EventListener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, playbackState);
		}
		scheduleUpdate();
	}

	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	public int getPlaybackState() {
		return playbackState;
	}

	public long getCurrentPosition() {
		if (playbackState != Player.STATE_READY || !playWhenReady || load == null) {
			return positionMs;
		}
		long position = positionMs + SystemClock.elapsedRealtime() - clockStartMs;
		long limitMs = load.complete ? getDuration() : getBufferedPosition();
		return Math.min(position, Math.max(positionMs, limitMs));
	}

	public long getBufferedPosition() {
		if (load == null) {
			return positionMs;
		}
		long durationMs = load.durationMs;
		if (durationMs == C.TIME_UNSET) {
			return (long) load.bufferedMs;
		}
		return load.complete ? durationMs : Math.min((long) load.bufferedMs, durationMs);
	}

	/** The duration of the current window, or C.TIME_UNSET while unknown. */
	public long getDuration() {
		return load == null ? C.TIME_UNSET : load.durationMs;
	}

	public int getCurrentWindowIndex() {
		return windowIndex;
	}

	public int getNextWindowIndex() {
		if (windows.isEmpty()) {
			return C.INDEX_UNSET;
		}
		if (repeatMode == Player.REPEAT_MODE_ONE) {
			return windowIndex;
		}
		int next = shuffleModeEnabled ? shuffleOrder.getNextIndex(windowIndex)
				: windowIndex + 1 < windows.size() ? windowIndex + 1 : C.INDEX_UNSET;
		if (next == C.INDEX_UNSET && repeatMode == Player.REPEAT_MODE_ALL) {
			next = shuffleModeEnabled ? shuffleOrder.getFirstIndex() : 0;
		}
		return next;
	}

	public int getPreviousWindowIndex() {
		if (windows.isEmpty()) {
			return C.INDEX_UNSET;
		}
		if (repeatMode == Player.REPEAT_MODE_ONE) {
			return windowIndex;
		}
		int previous = shuffleModeEnabled ? shuffleOrder.getPreviousIndex(windowIndex)
				: windowIndex > 0 ? windowIndex - 1 : C.INDEX_UNSET;
		if (previous == C.INDEX_UNSET && repeatMode == Player.REPEAT_MODE_ALL) {
			previous = shuffleModeEnabled ? shuffleOrder.getLastIndex() : windows.size() - 1;
		}
		return previous;
	}

	public void setRepeatMode(int repeatMode) {
		if (this.repeatMode != repeatMode) {
			this.repeatMode = repeatMode;
			for (Player.EventListener listener : listeners) {
				listener.onRepeatModeChanged(repeatMode);
			}
		}
	}

	public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
		if (this.shuffleModeEnabled != shuffleModeEnabled) {
			this.shuffleModeEnabled = shuffleModeEnabled;
			for (Player.EventListener listener : listeners) {
				listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
			}
		}
	}

	public boolean getShuffleModeEnabled() {
		return shuffleModeEnabled;
	}

	/** Kept only: there is no sound. */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	private static List<MediaSource> windowsOf(MediaSource source) {
		return source instanceof DynamicConcatenatingMediaSource
				? ((DynamicConcatenatingMediaSource) source).getMediaSources()
				: Collections.singletonList(source);
	}

	private void onSourcesChanged() {
		if (mediaSource == null) {
			return;
		}
		windows = windowsOf(mediaSource);
		shuffleOrder = new ShuffleOrder.DefaultShuffleOrder(windows.size(), random.nextLong());
		notifyTimelineChanged(Player.TIMELINE_CHANGE_REASON_DYNAMIC);
		int index = load == null ? C.INDEX_UNSET : windows.indexOf(load.source);
		if (index != C.INDEX_UNSET) {
			windowIndex = index;
		} else if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
			// The playing source was removed: the window now at its index plays, if any.
			if (windowIndex < windows.size()) {
				startWindow(windowIndex, 0);
				setState(Player.STATE_BUFFERING);
			} else {
				stopLoad();
				setState(Player.STATE_ENDED);
			}
		} else {
			windowIndex = Math.max(0, Math.min(windowIndex, windows.size() - 1));
		}
	}

	private void startWindow(int index, long startPositionMs) {
		stopLoad();
		windowIndex = index;
		positionMs = startPositionMs;
		clockStartMs = SystemClock.elapsedRealtime();
		rebuffering = false;
		load = new Load(windows.get(index));
		load.thread.start();
		scheduleUpdate();
	}

	private void stopLoad() {
		if (load != null) {
			load.canceled = true;
			load.thread.interrupt();
			load = null;
		}
	}

	private void detachSource() {
		stopLoad();
		if (mediaSource instanceof DynamicConcatenatingMediaSource) {
			((DynamicConcatenatingMediaSource) mediaSource).setListener(null);
		}
		mediaSource = null;
		windows = Collections.emptyList();
	}

	/** Drives the state from the load's progress; runs on the main looper. */
	private void update() {
		handler.removeCallbacks(updateRunnable);
		Load current = load;
		if (current == null || (playbackState != Player.STATE_BUFFERING && playbackState != Player.STATE_READY)) {
			return;
		}
		if (current.error != null) {
			fail(current.error);
			return;
		}
		current.playbackPositionMs = getCurrentPosition();
		if (current.prepared && !current.tracksReported) {
			current.tracksReported = true;
			for (Player.EventListener listener : listeners) {
				listener.onTracksChanged(current.trackGroups, current.trackSelections);
			}
		}
		if (load == current && current.loading != loadingReported) {
			loadingReported = current.loading;
			for (Player.EventListener listener : listeners) {
				listener.onLoadingChanged(loadingReported);
			}
		}
		if (load != current) {
			return;
		}
		long position = getCurrentPosition();
		if (playbackState == Player.STATE_BUFFERING) {
			if (current.complete || (current.prepared
					&& loadControl.shouldStartPlayback(getBufferedPosition() - position, rebuffering))) {
				rebuffering = false;
				setState(Player.STATE_READY);
			}
		} else if (current.complete) {
			if (position >= getDuration()) {
				endWindow();
			}
		} else if (position >= getBufferedPosition()) {
			rebuffering = true;
			setState(Player.STATE_BUFFERING);
		}
		scheduleUpdate();
	}

	private void endWindow() {
		int next = getNextWindowIndex();
		if (next == C.INDEX_UNSET) {
			rebase();
			positionMs = getDuration();
			setState(Player.STATE_ENDED);
			return;
		}
		startWindow(next, 0);
		Load started = load;
		for (Player.EventListener listener : listeners) {
			listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_PERIOD_TRANSITION);
		}
		if (load == started && playbackState == Player.STATE_READY) {
			setState(Player.STATE_BUFFERING);
		}
	}

	private void fail(ExoPlaybackException error) {
		rebase();
		detachSource();
		playbackState = Player.STATE_IDLE;
		for (Player.EventListener listener : listeners) {
			listener.onPlayerError(error);
		}
		if (playbackState == Player.STATE_IDLE && mediaSource == null) {
			for (Player.EventListener listener : listeners) {
				listener.onPlayerStateChanged(playWhenReady, Player.STATE_IDLE);
			}
		}
	}

	private void setState(int state) {
		if (playbackState == state) {
			return;
		}
		rebase();
		playbackState = state;
		for (Player.EventListener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, state);
		}
		scheduleUpdate();
	}

	/** Fixes the position before something that starts or stops the clock. */
	private void rebase() {
		positionMs = getCurrentPosition();
		clockStartMs = SystemClock.elapsedRealtime();
	}

	private void scheduleUpdate() {
		if (load != null && (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY)) {
			handler.removeCallbacks(updateRunnable);
			handler.postDelayed(updateRunnable, playbackState == Player.STATE_READY && playWhenReady
					? Math.min(UPDATE_INTERVAL_MS, Math.max(0, remainingMs())) : UPDATE_INTERVAL_MS);
		}
	}

	private long remainingMs() {
		long durationMs = getDuration();
		return load.complete && durationMs != C.TIME_UNSET ? durationMs - getCurrentPosition() : UPDATE_INTERVAL_MS;
	}

	private void notifyTimelineChanged(int reason) {
		Timeline timeline = new Timeline(windows.size());
		for (Player.EventListener listener : listeners) {
			listener.onTimelineChanged(timeline, null, reason);
		}
	}

	/** Loads one source on its own thread; the player reads its progress on the main looper. */
	private final class Load implements Runnable, MediaSource.LoadCallback {

		final MediaSource source;
		final Thread thread;
		volatile boolean canceled;
		volatile boolean prepared;
		volatile boolean complete;
		volatile boolean loading = true;
		volatile long durationMs = C.TIME_UNSET;
		volatile double bufferedMs;
		volatile long playbackPositionMs;
		volatile ExoPlaybackException error;
		volatile TrackGroupArray trackGroups = new TrackGroupArray();
		volatile TrackSelectionArray trackSelections = new TrackSelectionArray();
		boolean tracksReported;

		Load(MediaSource source) {
			this.source = source;
			thread = new Thread(this, "PlayerStandInLoader");
			thread.setDaemon(true);
		}

		@Override
		public void run() {
			try {
				source.load(this);
				if (durationMs == C.TIME_UNSET) {
					durationMs = (long) bufferedMs;
				}
				prepared = true;
				loading = false;
				complete = true;
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				if (!canceled) {
					error = ExoPlaybackException.createForSource(e);
				}
			} catch (RuntimeException e) {
				if (!canceled) {
					error = ExoPlaybackException.createForUnexpected(e);
				}
			}
			if (!canceled) {
				handler.post(updateRunnable);
			}
		}

		@Override
		public TrackSelection selectTrack(TrackGroup group) {
			return trackSelector.selectTracks(group);
		}

		@Override
		public void onPrepared(long durationMs, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			this.durationMs = durationMs;
			this.trackGroups = trackGroups;
			this.trackSelections = trackSelections;
			prepared = true;
			handler.post(updateRunnable);
		}

		@Override
		public long getBufferedDurationMs() {
			return Math.max(0, (long) bufferedMs - playbackPositionMs);
		}

		@Override
		public void readToEnd(DataSource dataSource, int bitrate) throws IOException, InterruptedException {
			byte[] buffer = new byte[loadControl.getReadBufferSize()];
			while (true) {
				while (!loadControl.shouldContinueLoading(getBufferedDurationMs(), loading)) {
					loading = false;
					Thread.sleep(UPDATE_INTERVAL_MS);
				}
				loading = true;
				if (canceled) {
					throw new InterruptedException();
				}
				int read = dataSource.read(buffer, 0, buffer.length);
				if (read == C.RESULT_END_OF_INPUT) {
					return;
				}
				bufferedMs += read * 8000.0 / bitrate;
			}
		}
	}
}
