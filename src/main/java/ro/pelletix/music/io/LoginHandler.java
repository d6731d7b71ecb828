/*
 * Handles the login response. onSuccess parses the body and posts the event that parse returns: a
 * LoginSucceedEvent carrying the session token and the just-created flag, or a LoginFailedEvent
 * with an error id and display text. The method string from the constructor labels the analytics
 * events. "Signup" is recorded inside parse for new accounts, and "Login" is recorded in
 * onSuccess. A failed request posts a LoginFailedEvent with null fields.
 */
package ro.pelletix.music.io;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.busevents.LoginFailedEvent;
import ro.pelletix.music.busevents.LoginSucceedEvent;
import ro.pelletix.music.util.AnalyticsUtils;
import ro.pelletix.music.util.Utils;

import static ro.pelletix.music.util.LogUtils.LOGE;
import static ro.pelletix.music.util.LogUtils.LOGI;

public class LoginHandler extends JsonHandler {

    private BusEvent mEvent;
    /**
     * This label is passed unchanged to both the Login and Signup analytics events.
     */
    private String method;

    public LoginHandler(String method) {
        mEvent = null;
        this.method = method;
    }

    @Override
    public void onFailure(final Throwable ex) {
        // The exception is not inspected. Subscribers receive a failure with no id and no message.
        mEvent = new LoginFailedEvent(null, null);
        postEvent(mEvent);
    }

    @Override
    public void onSuccess(final String response) {
        try {
            final JSONObject obj = new JSONObject(response);
            mEvent = parse(obj);
            postEvent(mEvent);
            // Login is tracked only after parse returns without throwing. A body that is not valid
            // JSON is logged, and a LoginFailedEvent without id or message is posted.
            AnalyticsUtils.trackActionCompleteEvent("Login", method);
        } catch (final JSONException exc) {
            LOGE(TAG, "JSONException ", exc);
            mEvent = new LoginFailedEvent(null, null);
            postEvent(mEvent);
        }
    }

    @Override
    public BusEvent parse(final JSONObject response) {
        LOGI(TAG, "[RESPONSE] : " + response.toString());

        if (response != null && !"".equals(response)) {
            try {
                JSONObject resultObj = response.getJSONObject("result");

                // The session token is required. Without it, control moves to the error branch
                // below.
                String token = resultObj.getString("zongasess");
                // optBoolean gives false when the key is absent, so older responses count as an
                // existing account.
                boolean justCreated = resultObj.optBoolean("just_created");
                if (justCreated) {
                    // This is tracked inside parse. A new account therefore records Signup here,
                    // and onSuccess then also records Login.
                    AnalyticsUtils.trackActionCompleteEvent("Signup", method);
                }
                return new LoginSucceedEvent(token, justCreated);

            } catch (JSONException e) {
                // If "error" or its keys are missing too, this JSONException leaves parse, and
                // onSuccess logs it and posts a LoginFailedEvent without id or message.
                JSONObject error = response.getJSONObject("error");
                String id = error.getString("message");
                LOGI("LoginHandler", "Id: " + id);
                String msg = error.getString("human");
                LOGI("LoginHandler", "Id: " + id + " Msg: " + msg);
                // The id is passed through the mapping; unknown ids fall back to the "human" text.
                String mapped = getErrorMessageHuman(id);
                // For example, id "nonce_invalid" gives the login_myvdf_login_error string, while
                // an unmapped id such as "x" comes back unchanged, so the human text msg is shown.
                return new LoginFailedEvent(id, id.equals(mapped) ? msg : mapped);
            }
        } else {
            return new LoginFailedEvent(null, null);
        }
    }

    /**
     * Returns the localized string for a known code. Any other input, including null or empty, is
     * returned as is, and parse relies on that to detect unmapped ids.
     */
    private String getErrorMessageHuman(String errorMessage) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            if (errorMessage.equals("product_not_available_in_this_country"))
                return Utils.getContext().getResources().getString(R.string.login_diaspora_error);
            else if (errorMessage.equals("myvdf_sso_register_failed"))
                return Utils.getContext().getResources().getString(R.string.login_myvdf_register_error);
            else if (isAuthFailed(errorMessage))
                return Utils.getContext().getResources().getString(R.string.login_myvdf_login_error);
        }
        return errorMessage;
    }

    /**
     * These six codes all share the login_myvdf_login_error text. The caller has already ruled out
     * null and empty input.
     */
    private boolean isAuthFailed(String errrorMessage) {
        return (errrorMessage.equals("myvdf_auth_failed") ||
                errrorMessage.equals("myvdf_sso_login_failed") ||
                errrorMessage.equals("myvdf_sso_token_getaccountdetails_failed") ||
                errrorMessage.equals("verification_failed") ||
                errrorMessage.equals("nonce_invalid") ||
                errrorMessage.equals("myvdf_sso_activate_offer_failed"));
    }

}
