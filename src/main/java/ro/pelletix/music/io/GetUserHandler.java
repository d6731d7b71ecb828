/*
 * Loads the signed-in user's profile from a JSON response, stores it, and reports the outcome on
 * the event bus. onSuccess turns the text into a JSONObject, or null if it cannot be parsed, and
 * hands it to parse, which returns either a GetUserSucceedEvent or a GetUserFailedEvent for
 * onSuccess to post. On success, parse first removes the previous user's offline songs if the
 * username changed, then saves the new User and sends username and brand tags to OneSignal. Server
 * error codes and failed-request messages are turned into localized text by getErrorMessageHuman.
 */
package ro.pelletix.music.io;

import com.onesignal.OneSignal;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.busevents.GetUserFailedEvent;
import ro.pelletix.music.busevents.GetUserSucceedEvent;
import ro.pelletix.music.model.User;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

import static ro.pelletix.music.util.LogUtils.LOGE;
import static ro.pelletix.music.util.LogUtils.LOGI;

public class GetUserHandler extends JsonHandler {
    /**
     * Holds the last event built by onSuccess or onFailure. It is only written and posted here.
     */
    private BusEvent mEvent = null;

    @Override
    public BusEvent parse(JSONObject response) throws JSONException {
        if (response == null) {
            // This is the path for a body that onSuccess could not parse: a failure event with
            // null id and null message.
            return new GetUserFailedEvent(null, null);
        } else {
            LOGI(TAG, "[RESPONSE] : " + response.toString());
            BusEvent event;
            // Get the results and save the user
            try {
                // If "result", "username", "full_name" or "cover_url" is missing, the
                // JSONException moves control to the error branch, which reads "error" instead.
                JSONObject resultObj = response.getJSONObject("result");
                String pelletixUsername = resultObj.getString("username");
                String fullName = resultObj.getString("full_name");
                String avatarUrl = resultObj.getString("cover_url");
                String brand = null;
                // When no brand is sent, "pelletix" is stored and used as the OneSignal brand tag.
                if (resultObj.has("brand")) {
                    brand = resultObj.getString("brand");
                } else {
                    brand = "pelletix";
                }
                String phoneNumber = null;
                String email = null;
                if (resultObj.has("phone_number")) {
                    phoneNumber = resultObj.getString("phone_number");
                }
                if (resultObj.has("email")) {
                    email = resultObj.getString("email");
                }

                //check if other user was logged in
                String oldUsername = UserUtils.getOldUsername();
                // A null old username skips the cleanup, as does the same user logging in again.
                // This check runs before UserUtils.save on the lines below.
                if (oldUsername != null && !pelletixUsername.equals(oldUsername)) {
                    //different user was logged in => delete offline songs of the old one
                    UserUtils.removeOfflineSongs();
                    UserUtils.deleteOfflineCount();
                }

                User user = new User(pelletixUsername, fullName, avatarUrl, phoneNumber, email, brand);
                UserUtils.save(user);

                event = new GetUserSucceedEvent(user);
                // The username tag is read back from storage after saving. If loadUser returns
                // null, neither tag is sent, but the success event is still returned.
                if (UserUtils.loadUser() != null) {
                    OneSignal.sendTag("username", UserUtils.loadUser().getUsername());
                    OneSignal.sendTag("brand", brand);
                }
            } catch (JSONException e) {
                try {
                    // If "error", "message" or "human" is missing, the inner catch produces the
                    // generic login_error text with id "id".
                    JSONObject error = response.getJSONObject("error");
                    String errorId = error.getString("message");
                    String errorHuman = error.getString("human");
                    // The "human" text is preferred and is itself passed through the mapping. Only
                    // an empty human text maps the id. For example, human "" with message
                    // "nonce_invalid" gives the login_myvdf_login_error string.
                    if (errorHuman != null && !errorHuman.isEmpty())
                        event = new GetUserFailedEvent(errorId, getErrorMessageHuman(errorHuman));
                    else
                        event = new GetUserFailedEvent(errorId, getErrorMessageHuman(errorId));

                } catch (JSONException e1) {
                    event = new GetUserFailedEvent("id", Utils.getContext().getString(R.string.login_error));
                }
            }

            return event;

        }
    }

    @Override
    public void onFailure(final Throwable ex) {
        // The id is the empty string. When the exception message is null, the mapping returns it
        // unchanged, so the posted message is null too.
        mEvent = new GetUserFailedEvent("", getErrorMessageHuman(ex.getMessage()));
        postEvent(mEvent);
    }

    /**
     * Known error codes become localized strings. Any other text, including null or empty, is
     * returned unchanged, so a human-readable server message passes straight through.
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
     * Each of these six codes maps to the same login_myvdf_login_error string. The caller has
     * already ruled out null.
     */
    private boolean isAuthFailed(String errrorMessage) {
        return (errrorMessage.equals("myvdf_auth_failed") ||
                errrorMessage.equals("myvdf_sso_login_failed") ||
                errrorMessage.equals("myvdf_sso_token_getaccountdetails_failed") ||
                errrorMessage.equals("verification_failed") ||
                errrorMessage.equals("nonce_invalid") ||
                errrorMessage.equals("myvdf_sso_activate_offer_failed"));
    }

    @Override
    public void onSuccess(final String response) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
        } catch (Exception e) {
            LOGE(TAG, "Parse error: " + e);
        }

        // parse(null) returns a failure event, so an event is posted for every success callback,
        // even when the body is malformed.
        mEvent = parse(obj);
        postEvent(mEvent);
    }

}
