/*
 * Builds, with the org.json.me library, params that name the device and the players to check: a
 * device_identifier object holding app_version, manufacturer, model and username, plus a players
 * array. Each device key is always written and falls back to an empty string when its value is
 * missing. A put that throws is only logged. The method is static and reads no instance state, so
 * no object of this class is needed.
 */
package ro.pelletix.music.sync.requests.retrofit;

import android.os.Build;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.util.UserUtils;

/**
 * This class is used in order to wrap a minimal user agent for the backend.
 */
public class GetIsPlayerAvailableForDeviceParams extends BaseParams{

    /**
     * Returns as a JSONObject with these keys:
     * 1. device_identifier
     *      1.1 app_version
     *      1.2 manufacturer
     *      1.3 model
     *      1.4 username (may be empty)
     * 2. players
     *      2.1 MediaPlayer
     *      2.2 OfflinePlayer
     */
    public static JSONObject getDeviceIdentifierAndPlayer() {
        JSONObject params = new JSONObject();
        JSONObject deviceIdentifierParams = new JSONObject();
        if("3.10.7" != null) {
            try {
                deviceIdentifierParams.put("app_version", "3.10.7");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                deviceIdentifierParams.put("app_version", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Build.MANUFACTURER and Build.MODEL are Android platform values; a null one is written as
        // an empty string.
        if(Build.MANUFACTURER != null) {
            try {
                deviceIdentifierParams.put("manufacturer", Build.MANUFACTURER);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                deviceIdentifierParams.put("manufacturer", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(Build.MODEL != null) {
            try {
                deviceIdentifierParams.put("model", Build.MODEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                deviceIdentifierParams.put("model", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // username is filled only when the user is logged in and a saved user loads; loadUser is
        // called twice, once for the check and once to read the name.
        if(UserUtils.isUserLoggedIn() && UserUtils.loadUser() != null) {
            try {
                deviceIdentifierParams.put("username", UserUtils.loadUser().getUsername());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                deviceIdentifierParams.put("username", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The order, MediaPlayer then OfflinePlayer, is the order in which
        // IsPlayerAvailableForDevice reads positions 0 and 1 of its result.
        JSONArray playerNameArray = new JSONArray();
        playerNameArray.put("MediaPlayer");
        playerNameArray.put("OfflinePlayer");

        params.put("device_identifier", deviceIdentifierParams);
        params.put("players", playerNameArray);
        return params;
    }
}
