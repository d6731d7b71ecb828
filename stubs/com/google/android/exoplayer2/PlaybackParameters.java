package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7's PlaybackParameters. The player stand-in always plays at normal
 * speed and pitch, so it never reports a change.
 */
public final class PlaybackParameters {

	public final float speed;
	public final float pitch;

	public PlaybackParameters(float speed, float pitch) {
		this.speed = speed;
		this.pitch = pitch;
	}
}
