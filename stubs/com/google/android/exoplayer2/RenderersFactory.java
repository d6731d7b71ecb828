package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.7's RenderersFactory. Only a type: the player stand-in has no renderers.
 */
public interface RenderersFactory {
}
