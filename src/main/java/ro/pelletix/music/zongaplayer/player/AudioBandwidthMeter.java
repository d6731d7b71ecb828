package ro.pelletix.music.zongaplayer.player;

import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Estimates the network bitrate from the transfers of the player's HTTP data sources. The bytes
 * moved while at least one transfer is open, over the time they took, give one sample when a
 * transfer ends; each sample counts for SAMPLE_WEIGHT of the new estimate.
 */
public class AudioBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private static final float SAMPLE_WEIGHT = 0.3f;

    private long mBitrateEstimate = NO_ESTIMATE;
    private int mOpenTransfers;
    private long mSampleStartMs;
    private long mSampleBytes;

    @Override
    public synchronized long getBitrateEstimate() {
        return mBitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (mOpenTransfers == 0) {
            mSampleStartMs = SystemClock.elapsedRealtime();
        }
        mOpenTransfers++;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        mSampleBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (mOpenTransfers == 0) {
            return;
        }
        mOpenTransfers--;
        long nowMs = SystemClock.elapsedRealtime();
        long elapsedMs = nowMs - mSampleStartMs;
        if (elapsedMs > 0 && mSampleBytes > 0) {
            long bitrate = mSampleBytes * 8000 / elapsedMs;
            mBitrateEstimate = mBitrateEstimate == NO_ESTIMATE ? bitrate
                    : (long) (SAMPLE_WEIGHT * bitrate + (1 - SAMPLE_WEIGHT) * mBitrateEstimate);
        }
        mSampleStartMs = nowMs;
        mSampleBytes = 0;
    }
}
