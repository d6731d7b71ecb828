/*
 * Turns player callbacks into debug log lines, and errors into error lines with the exception
 * attached. The only state is the track selector, which is read in onTracksChanged to log the
 * format picked. Repeat modes and discontinuity reasons are logged as raw numbers; only playback
 * states are turned into names.
 */
package ro.pelletix.music.zongaplayer.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import ro.pelletix.music.util.LogUtils;

/**
 * Logs the player events PlayerService passes on, and the formats the track selector chose.
 */
public class PlayerEventsLogger {

    private static final String TAG = "PlayerEventsLogger";

    private final DefaultTrackSelector mTrackSelector;

    public PlayerEventsLogger(DefaultTrackSelector trackSelector) {
        mTrackSelector = trackSelector;
    }

    public void onLoadingChanged(boolean isLoading) {
        LogUtils.LOGD(TAG, "Loading: " + isLoading);
    }

    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        LogUtils.LOGD(TAG, "Playback parameters: speed " + playbackParameters.speed
                + ", pitch " + playbackParameters.pitch);
    }

    /**
     * error.type is the raw ExoPlaybackException type number, which tells a source, renderer or
     * unexpected failure apart.
     */
    public void onPlayerError(ExoPlaybackException error) {
        LogUtils.LOGE(TAG, "Player error of type " + error.type, error);
    }

    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        LogUtils.LOGD(TAG, "State: " + getStateString(playbackState) + ", play when ready: " + playWhenReady);
    }

    public void onPositionDiscontinuity(int reason) {
        LogUtils.LOGD(TAG, "Position discontinuity, reason " + reason);
    }

    public void onRepeatModeChanged(int repeatMode) {
        LogUtils.LOGD(TAG, "Repeat mode: " + repeatMode);
    }

    /**
     * Every format of every group is logged as group.track before the selection; Track 0.2, for
     * example, is the third format of the first group.
     */
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup group = trackGroups.get(i);
            for (int j = 0; j < group.length; j++) {
                LogUtils.LOGD(TAG, "Track " + i + "." + j + ": " + group.getFormat(j));
            }
        }
        TrackSelection selection = mTrackSelector.getCurrentSelection();
        // Nothing is logged for the selection when the selector has none or it holds no tracks.
        if (selection != null && selection.length() > 0) {
            LogUtils.LOGD(TAG, "Selected: " + selection.getSelectedFormat());
        }
    }

    private static String getStateString(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            // STATE_IDLE and any unknown value both fall through to IDLE.
            default:
                return "IDLE";
        }
    }
}
