package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.7's DefaultExtractorsFactory (see ExtractorsFactory).
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
