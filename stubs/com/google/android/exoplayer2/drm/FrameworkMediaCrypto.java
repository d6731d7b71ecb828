package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.7's FrameworkMediaCrypto. Only a type parameter here: the player
 * stand-in decrypts nothing (the app's streams are served in the clear).
 */
public final class FrameworkMediaCrypto {

	private FrameworkMediaCrypto() {
	}
}
