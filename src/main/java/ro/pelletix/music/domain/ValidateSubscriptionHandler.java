/*
 * Reads the validation reply into three results: whether the call failed, whether the server
 * reported the transaction valid, and a human-readable error message. onSuccess decides the
 * outcome, and setErrorMessage pulls the message only when an error object is present. Callers
 * should read the getters after onSuccess or onFailure has run, and fields are not reset between
 * responses.
 */
package ro.pelletix.music.domain;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.io.JsonHandler;
import ro.pelletix.music.util.LogUtils;

/**
 * Parses the response of the subscription validation request.
 */
public class ValidateSubscriptionHandler extends JsonHandler {

    private static final String TAG = ValidateSubscriptionHandler.class.getSimpleName();

    private String mErrorMessage = "";
    private boolean mValidationFailed;
    private boolean mTransactionValid;

    @Override
    public BusEvent parse(JSONObject response) {
        return null;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            LogUtils.LOGI(TAG, "[RECEIVED] : " + jsonResponse.toString());
            if (jsonResponse.has("result") && !jsonResponse.isNull("result")) {
                mTransactionValid = jsonResponse.getBoolean("result");
                // Success needs both a true result and an error key holding JSON null. For
                // example, result true with the error key missing still marks validation as
                // failed.
                if (mTransactionValid
                        && jsonResponse.has("error") && jsonResponse.isNull("error")) {
                    mValidationFailed = false;
                } else {
                    mValidationFailed = true;
                    setErrorMessage(jsonResponse);
                }
            } else {
                mValidationFailed = true;
                setErrorMessage(jsonResponse);
            }

        } catch (JSONException e) {
            mValidationFailed = true;
        }
    }

    /**
     * Leaves mErrorMessage unchanged when error is missing or null, or has no human field. So a
     * failure may come with an empty message.
     */
    private void setErrorMessage(JSONObject jsonResponse) {
        if ((jsonResponse.has("error") && !jsonResponse.isNull("error"))) {
            JSONObject jsonError = jsonResponse.getJSONObject("error");
            if (jsonError.has("human")) {
                mErrorMessage = jsonError.getString("human");
            }
        }
    }

    @Override
    public void onFailure(Throwable e) {
        mValidationFailed = true;
    }

    public boolean isValidationFailed() {
        return mValidationFailed;
    }

    public boolean isTransactionValid() {
        return mTransactionValid;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
