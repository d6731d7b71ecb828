/*
 * Turns the response of a login request into a bus event. onSuccess builds a JSON object from the
 * text, parse reads its "result" object into a success or failure event, and that event is posted
 * and kept in mEvent. A token, a redirect URL and a just-created flag give a success event, and
 * the URL is also stored through UserUtils. Otherwise the error id under result.error is mapped to
 * a human-readable message.
 */
package ro.pelletix.music.io;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.busevents.LoginFailedVodafoneEvent;
import ro.pelletix.music.busevents.LoginSucceedVodafoneEvent;
import ro.pelletix.music.util.AnalyticsUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class LoginHandlerVodafone extends JsonHandler {

    /**
     * Error id sent when the response text does not parse as JSON.
     */
    private static final String   IDENTIFIER = "1";
    /**
     * Last event this handler posted; each callback replaces it.
     */
    private BusEvent              mEvent     = null;

    @Override
    public void onFailure(Throwable exception) {
        // A transport failure carries no error id or message, so listeners can't tell one failure
        // cause from another.
        mEvent = new LoginFailedVodafoneEvent(null, null);
        postEvent(mEvent);
    }

    @Override
    public void onSuccess(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            mEvent = parse(obj);
            postEvent(mEvent);
            // Analytics are recorded whenever the text parses as JSON, whichever event parse
            // returned.
            AnalyticsUtils.trackActionCompleteEvent("Login", "MyVodafone");
            FacebookAnalyticsLogs.logLoginEvent("vodafone");
        } catch (JSONException exc) {
            // Reached when the constructor throws, or when parse's own error branch throws because
            // result.error.id is missing too.
            mEvent = new LoginFailedVodafoneEvent(IDENTIFIER, Utils.getErrorMessageHuman("500"));
            postEvent(mEvent);
            LogUtils.LOGE(TAG, "JSONException ", exc);
        }

    }

    @Override
    public BusEvent parse(JSONObject response) {
        LogUtils.LOGI(TAG, "[RESPONSE] : " + response.toString());
        if (response == null || "".equals(response)) {
            return new LoginFailedVodafoneEvent(null, null);
        }
        try {
            // All three fields must be present; a missing one throws and the catch below reads the
            // error id instead.
            JSONObject resultObj = response.getJSONObject("result");
            String token = resultObj.getString("zongasess");
            String url = resultObj.getString("redirect");
            boolean justCreated = resultObj.getBoolean("just_created");
            UserUtils.setRedirectUrl(url);
            return new LoginSucceedVodafoneEvent(token, url, justCreated);
        } catch (JSONException e) {
            // If this id is absent as well, the JSONException leaves parse, and onSuccess turns it
            // into the generic "500" failure.
            String id = response.getJSONObject("result").getJSONObject("error").getString("id");
            return new LoginFailedVodafoneEvent(id, Utils.getErrorMessageHuman(id));
        }
    }

    private boolean isAuthFailed(String errrorMessage) {
        return errrorMessage.equals("myvdf_auth_failed") || errrorMessage.equals("myvdf_sso_login_failed")
                || errrorMessage.equals("myvdf_sso_token_getaccountdetails_failed") || errrorMessage.equals("verification_failed")
                || errrorMessage.equals("nonce_invalid") || errrorMessage.equals("myvdf_sso_activate_offer_failed");
    }
}
