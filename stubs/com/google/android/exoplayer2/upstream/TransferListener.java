package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.7's generic TransferListener: told about transfers of a source S.
 */
public interface TransferListener<S> {

	void onTransferStart(S source, DataSpec dataSpec);

	void onBytesTransferred(S source, int bytesTransferred);

	void onTransferEnd(S source);
}
