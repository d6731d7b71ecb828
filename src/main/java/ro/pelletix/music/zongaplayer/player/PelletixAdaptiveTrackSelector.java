/*
 * Picks one format of a DASH track group from the AudioBandwidthMeter estimate and the amount of
 * media already buffered. The constructor and every updateSelectedTrack call recompute the ideal
 * index by scanning the formats in order. updateSelectedTrack then keeps the previous format
 * instead when the buffer shows a switch is premature or not needed yet. The Factory holds the
 * tuning values and hands the same meter to each selection it creates.
 */
package ro.pelletix.music.zongaplayer.player;

import android.os.SystemClock;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Adaptive selection among the formats PelletixBaseTrackSelection allows. The ideal format is the
 * highest bitrate that fits in bandwidthFraction of the bandwidth estimate (maxInitialBitrate
 * while there is no estimate), else the lowest one. A switch up waits until
 * minDurationForQualityIncreaseMs is buffered; with maxDurationForQualityDecreaseMs buffered a
 * switch down is not needed yet. Blacklisted formats are skipped.
 */
public class PelletixAdaptiveTrackSelector extends PelletixBaseTrackSelection {

    /**
     * Creates one selector for each track group the player asks about.
     */
    public static final class Factory implements TrackSelection.Factory {

        private final AudioBandwidthMeter mBandwidthMeter;
        private final int mMaxInitialBitrate;
        private final int mMinDurationForQualityIncreaseMs;
        private final int mMaxDurationForQualityDecreaseMs;
        private final float mBandwidthFraction;

        /**
         * minDurationToRetainAfterDiscardMs has no effect: the base selection never discards
         * queued chunks.
         */
        public Factory(AudioBandwidthMeter bandwidthMeter, int maxInitialBitrate,
                       int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                       int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
            mBandwidthMeter = bandwidthMeter;
            mMaxInitialBitrate = maxInitialBitrate;
            mMinDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            mMaxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            mBandwidthFraction = bandwidthFraction;
        }

        @Override
        public PelletixAdaptiveTrackSelector createTrackSelection(TrackGroup group, int... tracks) {
            return new PelletixAdaptiveTrackSelector(group, tracks, mBandwidthMeter, mMaxInitialBitrate,
                    mMinDurationForQualityIncreaseMs, mMaxDurationForQualityDecreaseMs, mBandwidthFraction);
        }
    }

    private final BandwidthMeter mBandwidthMeter;
    private final int mMaxInitialBitrate;
    private final long mMinDurationForQualityIncreaseUs;
    private final long mMaxDurationForQualityDecreaseUs;
    private final float mBandwidthFraction;
    private int mSelectedIndex;

    private PelletixAdaptiveTrackSelector(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter,
                                          int maxInitialBitrate, int minDurationForQualityIncreaseMs,
                                          int maxDurationForQualityDecreaseMs, float bandwidthFraction) {
        super(group, tracks);
        mBandwidthMeter = bandwidthMeter;
        mMaxInitialBitrate = maxInitialBitrate;
        // Durations arrive in milliseconds, but buffered time is compared in microseconds, so they
        // are scaled once here. The 1000L keeps the product in long.
        mMinDurationForQualityIncreaseUs = minDurationForQualityIncreaseMs * 1000L;
        mMaxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseMs * 1000L;
        mBandwidthFraction = bandwidthFraction;
        // Chosen at construction, so getSelectedIndex is valid before the first update.
        mSelectedIndex = determineIdealSelectedIndex(SystemClock.elapsedRealtime());
    }

    @Override
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public void updateSelectedTrack(long bufferedDurationUs) {
        long nowMs = SystemClock.elapsedRealtime();
        int currentIndex = mSelectedIndex;
        int idealIndex = determineIdealSelectedIndex(nowMs);
        // The ideal index is taken first, and the old one is restored only if a rule below says
        // so.
        mSelectedIndex = idealIndex;
        // Keeping the previous format only makes sense when the group has formats and that format
        // is not blacklisted now.
        if (length > 0 && !isBlacklisted(currentIndex, nowMs)) {
            int currentBitrate = getFormat(currentIndex).bitrate;
            int idealBitrate = getFormat(idealIndex).bitrate;
            // Example with a 10 s minimum for increase and a 25 s maximum for decrease, starting
            // from 192 kbps. An ideal of 320 kbps with 6 s buffered keeps 192 kbps. An ideal of
            // 128 kbps with 30 s buffered also keeps 192 kbps, while with 20 s buffered it drops
            // to 128 kbps.
            if ((idealBitrate > currentBitrate && bufferedDurationUs < mMinDurationForQualityIncreaseUs)
                    || (idealBitrate < currentBitrate && bufferedDurationUs >= mMaxDurationForQualityDecreaseUs)) {
                mSelectedIndex = currentIndex;
            }
        }
    }

    /**
     * Formats are sorted by decreasing bitrate, so the first allowed one that fits is the best.
     */
    private int determineIdealSelectedIndex(long nowMs) {
        long estimate = mBandwidthMeter.getBitrateEstimate();
        // Example: an estimate of 400000 bps with a fraction of 0.75 leaves 300000 bps that the
        // chosen format must fit into.
        long effectiveBitrate = estimate == BandwidthMeter.NO_ESTIMATE ? mMaxInitialBitrate
                : (long) (estimate * mBandwidthFraction);
        // Holds the last allowed index seen, which ends as the lowest allowed bitrate. With
        // formats at 320, 192 and 128 kbps and 100 kbps available, none fits and index 2 is
        // returned. It stays 0 if every format is blacklisted.
        int lowestAllowedIndex = 0;
        for (int i = 0; i < length; i++) {
            // Blacklisted formats are skipped both as candidates and as the fallback.
            if (!isBlacklisted(i, nowMs)) {
                if (getFormat(i).bitrate <= effectiveBitrate) {
                    return i;
                }
                lowestAllowedIndex = i;
            }
        }
        return lowestAllowedIndex;
    }
}
