/*
 * Narrows a track group to the formats this device should stream and exposes them as an ExoPlayer
 * TrackSelection ordered from highest to lowest bitrate. The constructor filters once: formats of
 * 150000 bps or more are dropped unless Wi-Fi is connected, the survivors are sorted, and the
 * tracks array is rebuilt from them so both arrays share one index. Subclasses supply the selected
 * index, which the lookups and blacklist times here use.
 */
package ro.pelletix.music.zongaplayer.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ro.pelletix.music.util.Utils;

public abstract class PelletixBaseTrackSelection implements TrackSelection {

    protected final TrackGroup group;
    protected final int length;

    protected final int[] tracks;
    private final Format[] formats;
    private final long[] blacklistUntilTimes;

    private int hashCode;

    /**
     * Example without Wi-Fi: tracks at 64000, 128000 and 320000 bps keep 64000 and 128000, stored
     * as 128000 then 64000. If every track is 150000 bps or more, such as 192000 and 320000, only
     * 192000 is kept, so the selection is never empty.
     */
    public PelletixBaseTrackSelection(TrackGroup group, int... tracks) {
        Assertions.checkState(tracks.length > 0);
        this.group = Assertions.checkNotNull(group);

        Format[] tmpFormat = new Format[group.length];
        int availableFormats = 0;

        ConnectivityManager connManager = (ConnectivityManager)Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Queried only here, so the filter reflects the network at construction and is not
        // revisited when Wi-Fi later connects or drops.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // High bitrate formats are only offered over wifi, unless no other format is available.
        for (int i=0; i < tracks.length; i++) {
            Format format =  group.getFormat(tracks[i]);
            if (format.bitrate >= 150000) {
                if (mWifi == null || !mWifi.isConnected()) {
                    continue;
                }
            }
            tmpFormat[availableFormats] = group.getFormat(tracks[i]);
            availableFormats++;
        }

        // Ties keep the earliest track in the given order, because only a strictly smaller bitrate
        // replaces the current lowest.
        if (availableFormats == 0) {
            Format lowest = group.getFormat(tracks[0]);
            for (int i = 1; i < tracks.length; i++) {
                Format format = group.getFormat(tracks[i]);
                if (format.bitrate < lowest.bitrate) {
                    lowest = format;
                }
            }
            tmpFormat[availableFormats++] = lowest;
        }

        formats = new Format[availableFormats];
        for (int i=0; i < availableFormats; i++) {
            formats[i] = tmpFormat[i];
        }

        length = formats.length;
        // Sort tracks in decreasing bandwidth.
        Arrays.sort(formats, new DecreasingBandwidthComparator());
        // Each sorted format is looked up in the group, so tracks[i] names the group entry behind
        // formats[i] whatever order the caller passed.
        this.tracks = new int[length];
        for (int i = 0; i < length; i++) {
            this.tracks[i] = group.indexOf(formats[i]);
        }
        // All start at zero, which isBlacklisted reads as not blacklisted because elapsedRealtime
        // is never negative.
        blacklistUntilTimes = new long[length];
    }

    /**
     * Returns the selected {@link TrackGroup}.
     */
    @Override
    public final TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public final int length() {
        return tracks.length;
    }

    @Override
    public final Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return tracks[index];
    }

    @Override
    public final int indexOf(Format format) {
        for (int i = 0; i < length; i++) {
            if (formats[i] == format) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }

    @Override
    public final int indexOf(int indexInTrackGroup) {
        for (int i = 0; i < length; i++) {
            if (tracks[i] == indexInTrackGroup) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }

    @Override
    public final Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return tracks[getSelectedIndex()];
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        return queue.size();
    }

    @Override
    public final boolean blacklist(int index, long blacklistDurationMs) {
        long nowMs = SystemClock.elapsedRealtime();
        boolean canBlacklist = isBlacklisted(index, nowMs);
        for (int i = 0; i < length && !canBlacklist; i++) {
            if (i != index && !isBlacklisted(i, nowMs)) {
                canBlacklist = true;
            }
        }
        if (!canBlacklist) {
            return false;
        }
        // Max keeps the later expiry, so a shorter second blacklist never cuts an existing one
        // short.
        blacklistUntilTimes[index] = Math.max(blacklistUntilTimes[index],
                nowMs + blacklistDurationMs);
        return true;
    }

    /**
     * Returns whether the selection at the given index is blacklisted.
     *
     * @param index The index of the selection.
     * @param nowMs The current time in the timebase of {@link SystemClock#elapsedRealtime()}.
     * @return Whether this selection is blacklisted.
     */
    protected final boolean isBlacklisted(int index, long nowMs) {
        return blacklistUntilTimes[index] > nowMs;
    }

    // Object overrides.

    @Override
    public int hashCode() {
        // Zero doubles as the not-yet-computed marker; a hash that is really zero is recomputed on
        // each call.
        if (hashCode == 0) {
            // Uses the group's identity, matching equals, which requires the same TrackGroup
            // instance.
            hashCode = 31 * System.identityHashCode(group) + Arrays.hashCode(tracks);
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        PelletixBaseTrackSelection otherTrackSelection = (PelletixBaseTrackSelection) other;
        return group == otherTrackSelection.group && Arrays.equals(tracks, otherTrackSelection.tracks);
    }

    // Private classes.

    /**
     * Sorts {@link Format} objects in order of decreasing bandwidth.
     */
    private static final class DecreasingBandwidthComparator implements Comparator<Format> {

        @Override
        public int compare(Format a, Format b) {
            // Negative when b has the lower bitrate, so higher bitrates sort first: 320000 against
            // 128000 gives -192000.
            return b.bitrate - a.bitrate;
        }
    }

}
