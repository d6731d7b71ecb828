/*
 * Wraps one userAction string, sent under the same key, as the params of an offers call; if it is
 * never set, it stays null.
 */
package ro.pelletix.music.sync.requests.retrofit;

import com.google.gson.annotations.SerializedName;

public class GetOffersParams extends BaseParams {
    @SerializedName("userAction")
    String userAction;

    public String getUserAction() {
        return userAction;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }
}
