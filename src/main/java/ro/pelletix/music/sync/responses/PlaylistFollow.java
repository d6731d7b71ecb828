/*
 * Holds the boolean result of a follow call; it reads false if the key is missing.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

public class PlaylistFollow {
    @SerializedName("result")
    boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
