/*
 * Saves the user's capability flags and listening counters from a JSON response. onSuccess turns
 * the body text into a JSONObject and passes it to parse. If the body is not valid JSON, the error
 * is logged and parse receives null, which it skips. parse reads the fields under "result" and
 * hands them to UserUtils.saveCapabilities. Nothing is posted on the event bus, and parse always
 * returns null.
 */
package ro.pelletix.music.io;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.util.UserUtils;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class GetUserCapabilitiesHandler extends JsonHandler {

    @Override
    public void onSuccess(final String response) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
        } catch (JSONException e) {
            LOGE(TAG, "Exception", e);
        }
        // The return value of parse is discarded, so handling this response never posts an event.
        parse(obj);
    }

    /**
     * A failed request is ignored: no event is posted and no stored capability changes.
     */
    @Override
    public void onFailure(final Throwable ex) {

    }

    @Override
    public BusEvent parse(final JSONObject response) {
        if (response != null) {
            try {
                // A non-null "error" takes precedence over any "result". Only a log line is
                // written, and the saved capabilities are left as they were.
                if(response.has("error") && !response.isNull("error")) {
                    LOGE(GetUserCapabilitiesHandler.class.getSimpleName() + " LOGOUT_ERROR ", "LOGOUT_ERROR ");
                } else {
                    // These six keys are required. If any is missing or has the wrong type, a
                    // JSONException jumps to the catch below, saveCapabilities is skipped, and
                    // earlier values stay in place.
                    JSONObject resultObj = response.getJSONObject("result");
                    String aliasName = resultObj.getString("plan_name");
                    boolean mobileAccess = resultObj.getBoolean("mobile_access");
                    boolean isVodafone = resultObj.getBoolean("is_vodafone");
                    boolean isIndygen = resultObj.getBoolean("is_indygen");
                    boolean recurringPayment = resultObj.getBoolean("recurring_payment");

                    boolean isLokal = resultObj.getBoolean("is_lokal");
                    // Optional counters start at 0, and 0 is saved when the key is absent.
                    int showAds = 0;
                    if (resultObj.has("show_ads")) {
                        showAds = resultObj.getInt("show_ads");
                    }
                    long timeEnd = 0;
                    long secListened = 0;
                    long secLeft = 0;
                    if (resultObj.has("time_end")) {
                        Object value = resultObj.get("time_end");
                        // time_end is read only when the parser produced a Long. Any other value
                        // type, such as a JSON null or a string, is saved as -1, and an absent key
                        // stays 0.
                        if (value instanceof Long) {
                            timeEnd = resultObj.getLong("time_end");
                        } else {
                            timeEnd = -1;
                        }
                    }
                    if (resultObj.has("seconds_listened")) {
                        secListened = resultObj.getLong("seconds_listened");
                    }
                    if (resultObj.has("seconds_left")) {
                        secLeft = resultObj.getLong("seconds_left");
                    }
                    LOGE("CAPABILITIES", aliasName);
                    // All ten values are saved in one call, so a parse failure on any required key
                    // above leaves every stored value unchanged.
                    UserUtils.saveCapabilities(mobileAccess, aliasName, isLokal, secLeft, secListened, timeEnd, isVodafone, isIndygen,recurringPayment,showAds);
                }
            } catch (JSONException e) {
                LOGE(TAG, "Get user capabilities parse error - object: " + response, e);
            }
        }
        return null;
    }

}
