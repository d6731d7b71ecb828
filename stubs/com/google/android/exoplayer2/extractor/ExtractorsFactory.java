package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.7's ExtractorsFactory. Only a type here: the player stand-in counts
 * media bytes and parses no container format.
 */
public interface ExtractorsFactory {
}
