package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.7's FrameworkMediaDrm, the device DRM (a device part that is not
 * rebuilt). This stand-in device knows the ClearKey scheme only.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

	private FrameworkMediaDrm() {
	}

	public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
		if (!C.CLEARKEY_UUID.equals(uuid)) {
			throw new UnsupportedDrmException("Unsupported DRM scheme " + uuid);
		}
		return new FrameworkMediaDrm();
	}
}
