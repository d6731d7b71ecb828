package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Stand-in for ExoPlayer 2.7's DefaultRenderersFactory. The renderers (decoders, audio output) are
 * the device part this project does not rebuild, so this factory makes none.
 */
public final class DefaultRenderersFactory implements RenderersFactory {

	public static final int EXTENSION_RENDERER_MODE_OFF = 0;

	public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
			int extensionRendererMode) {
	}
}
