package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.7's ExtractorMediaSource: a progressive stream (e.g. mp3). It is read
 * once from start to end through a DataSource of the given factory. Its media is taken to be
 * ASSUMED_BITRATE, so the duration is the length reported on open at that bitrate (unknown for
 * streams without a length). It has no tracks to select.
 */
public final class ExtractorMediaSource implements MediaSource {

	/** Bitrate (bits/s) assumed for progressive media, whose frames are not parsed. */
	public static final int ASSUMED_BITRATE = 128000;

	/** Told about load errors, on the handler given to the source. */
	public interface EventListener {
		void onLoadError(IOException error);
	}

	private final Uri uri;
	private final DataSource.Factory dataSourceFactory;
	private final Handler eventHandler;
	private final EventListener eventListener;

	public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
			ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
		this.eventHandler = eventHandler;
		this.eventListener = eventListener;
	}

	@Override
	public void load(LoadCallback callback) throws IOException, InterruptedException {
		DataSource dataSource = dataSourceFactory.createDataSource();
		try {
			long length = dataSource.open(new DataSpec(uri));
			callback.onPrepared(length == C.LENGTH_UNSET ? C.TIME_UNSET : length * 8000 / ASSUMED_BITRATE,
					new TrackGroupArray(), new TrackSelectionArray());
			callback.readToEnd(dataSource, ASSUMED_BITRATE);
		} catch (final IOException e) {
			if (eventHandler != null && eventListener != null) {
				eventHandler.post(new Runnable() {
					@Override
					public void run() {
						eventListener.onLoadError(e);
					}
				});
			}
			throw e;
		} finally {
			dataSource.close();
		}
	}
}
