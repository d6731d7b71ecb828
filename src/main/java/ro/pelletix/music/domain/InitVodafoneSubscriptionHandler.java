/*
 * Turns the raw JSON text of an initialization reply into a failure flag, a transaction id and a
 * human-readable error message. onSuccess or onFailure writes the fields, and the getters only
 * read them, so callers should query the getters after one of those callbacks has run. No field is
 * ever reset, so a reused instance keeps values from an earlier response.
 */
package ro.pelletix.music.domain;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.io.JsonHandler;
import ro.pelletix.music.util.LogUtils;

/**
 * Parses the response of the Vodafone subscription initialization request
 * and keeps the transaction id or the error message.
 */
public class InitVodafoneSubscriptionHandler extends JsonHandler {

    private static final String TAG = InitVodafoneSubscriptionHandler.class.getSimpleName();

    private String mTransactionId = "";
    private String mErrorMessage = "";
    private boolean mCallFailed;

    @Override
    public BusEvent parse(JSONObject response) {
        return null;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonRespone = new JSONObject(response);
            LogUtils.LOGI(TAG, "[RECEIVED] : " + jsonRespone.toString());

            if (!jsonRespone.has("error") || !jsonRespone.isNull("error")) {
                //a missing or non-null error is treated as a failed call
                JSONObject jsonError = jsonRespone.getJSONObject("error");
                if (jsonError.has("human")) {
                    mErrorMessage = jsonError.getString("human");
                }
                mCallFailed = true;
            } else {
                //without a result the call state is left unchanged
                if ((jsonRespone.has("result") && !jsonRespone.isNull("result"))) {
                    JSONObject jsonResult = jsonRespone.getJSONObject("result");
                    if (jsonResult.has("transaction_id")) {
                        mTransactionId = jsonResult.getString("transaction_id");
                    }
                    // Success is recorded even when transaction_id is missing. In that case the id
                    // keeps its previous value, which is initially empty.
                    mCallFailed = false;
                }
            }

        } catch (JSONException e) {
            // Malformed response text also lands here and is reported as a failed call. So does an
            // error or result value that is not a JSON object.
            mCallFailed = true;
        }
    }

    @Override
    public void onFailure(Throwable e) {
        mCallFailed = true;
    }

    public boolean isInitializationFailed() {
        return mCallFailed;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
