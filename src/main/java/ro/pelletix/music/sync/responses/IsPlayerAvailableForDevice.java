package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Will display if the MediaPlayer and the offline player are available for the device
 */
public class IsPlayerAvailableForDevice {
    /**
     * "result" is an array of booleans, read by position; a reply without it reads as false.
     */
    @SerializedName("result")
    boolean[] result;

    class Result {
        @SerializedName("MediaPlayer")
        boolean mediaPlayer;

        @SerializedName("OfflinePlayer")
        boolean offlinePlayer;
    }

    /**
     * Returns true if the player is available for device
     */
    public boolean isPlayerAvailable() {
        // Index 0 is the media player, matching the order of names sent by
        // GetIsPlayerAvailableForDeviceParams.
        return result != null && result[0];
    }

    /**
     * Returns true if the offlinePlayer is available for device.
     */
    public boolean isOfflinePlayerAvailable() {
        // Index 1 is the offline player.
        return result != null && result[1];
    }

}
