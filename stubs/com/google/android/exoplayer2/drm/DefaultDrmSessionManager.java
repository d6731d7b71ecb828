package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.7's DefaultDrmSessionManager. It only holds its parts: the player
 * stand-in opens no DRM sessions, since the app's streams are served in the clear.
 */
public final class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

	/** Told about DRM events; the stand-in has none to tell. */
	public interface EventListener {
	}

	public final UUID uuid;
	public final ExoMediaDrm<T> mediaDrm;
	public final MediaDrmCallback callback;

	public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
			HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
		this.uuid = uuid;
		this.mediaDrm = mediaDrm;
		this.callback = callback;
	}
}
