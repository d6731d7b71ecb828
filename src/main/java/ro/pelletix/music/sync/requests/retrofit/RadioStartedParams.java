/*
 * Sends the radio id under the JSON key radio, not radioId, as the params of a radio-started call.
 */
package ro.pelletix.music.sync.requests.retrofit;

import com.google.gson.annotations.SerializedName;

public class RadioStartedParams extends BaseParams {
    @SerializedName("radio")
    String radioId;

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }
}
