/*
 * Manifest and segments load one after another on the thread that calls load, with no Loader,
 * chunk queue or period handling, unlike ExoPlayer's DashMediaSource, which loads on a loader
 * thread of its own.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2.7's DashMediaSource (static, single-period, audio). It reads the
 * manifest (see DashManifest for what is understood) through a data source of the manifest
 * factory, offers its representations to the player's track selector as one track group, then
 * reads the segments in order through a data source of the chunk source factory. Before each
 * segment the selection is updated, and the segment comes from the selected representation (its
 * initialization segment first when the representation changes); with nothing selectable, the
 * lowest bandwidth is used. A load that fails to open, other than on an HTTP error status, is
 * retried up to minLoadableRetryCount times. There are no live manifests here, so
 * livePresentationDelayMs does not apply.
 */
public final class DashMediaSource implements MediaSource {

	private final Uri manifestUri;
	private final DataSource.Factory manifestDataSourceFactory;
	private final DashChunkSource.Factory chunkSourceFactory;
	private final int minLoadableRetryCount;
	private final Handler eventHandler;
	private final AdaptiveMediaSourceEventListener eventListener;

	public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
			DashChunkSource.Factory chunkSourceFactory, int minLoadableRetryCount, long livePresentationDelayMs,
			Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
		this.manifestUri = manifestUri;
		this.manifestDataSourceFactory = manifestDataSourceFactory;
		this.chunkSourceFactory = chunkSourceFactory;
		this.minLoadableRetryCount = minLoadableRetryCount;
		this.eventHandler = eventHandler;
		this.eventListener = eventListener;
	}

	@Override
	public void load(LoadCallback callback) throws IOException, InterruptedException {
		DashManifest manifest = loadManifest();
		List<DashManifest.Representation> representations = manifest.representations;
		if (representations.isEmpty()) {
			throw new IOException("No Representation in " + manifestUri);
		}
		Format[] formats = new Format[representations.size()];
		for (int i = 0; i < formats.length; i++) {
			formats[i] = representations.get(i).format;
		}
		TrackGroup trackGroup = new TrackGroup(formats);
		TrackSelection selection = callback.selectTrack(trackGroup);
		callback.onPrepared(manifest.durationMs, new TrackGroupArray(trackGroup),
				selection == null ? new TrackSelectionArray() : new TrackSelectionArray(selection));

		DataSource chunkSource = chunkSourceFactory.createDataSource();
		DashManifest.Representation loaded = null;
		for (int segment = 0; ; segment++) {
			DashManifest.Representation representation = select(representations, selection, callback);
			if (segment >= representation.segmentUris.size()) {
				break;
			}
			if (representation != loaded && representation.initializationUri != null) {
				loadChunk(chunkSource, representation.initializationUri, representation.format.bitrate, callback);
			}
			loaded = representation;
			loadChunk(chunkSource, representation.segmentUris.get(segment), representation.format.bitrate, callback);
		}
	}

	private DashManifest loadManifest() throws IOException {
		DataSpec dataSpec = new DataSpec(manifestUri);
		for (int attempt = 0; ; attempt++) {
			long startMs = onLoadStarted(dataSpec);
			try {
				DashManifest manifest = DashManifest.load(manifestDataSourceFactory.createDataSource(), manifestUri);
				onLoadCompleted(dataSpec, startMs);
				return manifest;
			} catch (IOException e) {
				// Here a retry follows at once with no back-off, unlike ExoPlayer's Loader, which
				// waits longer after each error. An HTTP error status ends the load at once, while
				// an unreadable manifest is retried. ExoPlayer's DashMediaSource instead retries
				// load errors and gives up at once only on a parse error.
				if (attempt >= minLoadableRetryCount || e instanceof HttpDataSource.InvalidResponseCodeException) {
					onLoadError(dataSpec, e);
					throw e;
				}
			}
		}
	}

	private void loadChunk(DataSource dataSource, Uri uri, int bitrate, LoadCallback callback)
			throws IOException, InterruptedException {
		DataSpec dataSpec = new DataSpec(uri);
		for (int attempt = 0; ; attempt++) {
			long startMs = onLoadStarted(dataSpec);
			boolean opened = false;
			try {
				dataSource.open(dataSpec);
				opened = true;
				callback.readToEnd(dataSource, bitrate);
				onLoadCompleted(dataSpec, startMs);
				return;
			} catch (IOException e) {
				if (opened || attempt >= minLoadableRetryCount || e instanceof HttpDataSource.InvalidResponseCodeException) {
					onLoadError(dataSpec, e);
					throw e;
				}
			} finally {
				dataSource.close();
			}
		}
	}

	private static DashManifest.Representation select(List<DashManifest.Representation> representations,
			TrackSelection selection, LoadCallback callback) {
		if (selection != null && selection.length() > 0) {
			selection.updateSelectedTrack(callback.getBufferedDurationMs() * 1000);
			return representations.get(selection.getSelectedIndexInTrackGroup());
		}
		DashManifest.Representation lowest = representations.get(0);
		for (DashManifest.Representation representation : representations) {
			if (representation.format.bitrate < lowest.format.bitrate) {
				lowest = representation;
			}
		}
		return lowest;
	}

	private long onLoadStarted(final DataSpec dataSpec) {
		post(new Runnable() {
			@Override
			public void run() {
				eventListener.onLoadStarted(dataSpec);
			}
		});
		return SystemClock.elapsedRealtime();
	}

	private void onLoadCompleted(final DataSpec dataSpec, long startMs) {
		final long durationMs = SystemClock.elapsedRealtime() - startMs;
		post(new Runnable() {
			@Override
			public void run() {
				eventListener.onLoadCompleted(dataSpec, durationMs);
			}
		});
	}

	private void onLoadError(final DataSpec dataSpec, final IOException error) {
		post(new Runnable() {
			@Override
			public void run() {
				eventListener.onLoadError(dataSpec, error);
			}
		});
	}

	private void post(Runnable event) {
		if (eventHandler != null && eventListener != null) {
			eventHandler.post(event);
		}
	}
}
