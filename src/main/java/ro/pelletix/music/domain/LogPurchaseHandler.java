/*
 * Turns the purchase-logging reply into a logged flag and an error message. The purchase counts as
 * logged only when the reply has an error key whose value is JSON null. onSuccess or onFailure
 * must run before isLogged and getErrorMessage are read.
 */
package ro.pelletix.music.domain;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.io.JsonHandler;
import ro.pelletix.music.util.LogUtils;

/**
 * Parses the response of the purchase logging request.
 */
public class LogPurchaseHandler extends JsonHandler {

    private static final String TAG = LogPurchaseHandler.class.getSimpleName();

    private String mErrorMessage = "";
    private boolean mIsLogged;

    @Override
    public BusEvent parse(JSONObject response) {
        return null;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonRespone = new JSONObject(response);
            LogUtils.LOGI(TAG, "[RECEIVED] : " + jsonRespone.toString());

            if (jsonRespone.has("error") && jsonRespone.isNull("error")) {
                mIsLogged = true;
            } else {
                // Every other case reaches getJSONObject, including a missing error key. A missing
                // or non-object error throws, and the catch records the purchase as not logged.
                JSONObject jsonError = jsonRespone.getJSONObject("error");
                if (jsonError.has("message")) {
                    mErrorMessage = jsonError.getString("message");
                    LogUtils.LOGE(TAG, mErrorMessage);
                }
                mIsLogged = false;
            }
        } catch (JSONException e) {
            mIsLogged = false;
        }
    }

    @Override
    public void onFailure(Throwable e) {
        mIsLogged = false;
    }

    public boolean isLogged() {
        return mIsLogged;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
