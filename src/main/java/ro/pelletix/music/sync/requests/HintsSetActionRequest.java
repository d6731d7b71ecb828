package ro.pelletix.music.sync.requests;

import com.android.volley.Response;

import org.json.JSONObject;

import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;

/**
 * This request handles user hints, by informing the backend about various displaying/actionsToStore
 * regarding it
 */
public class HintsSetActionRequest extends BaseRequest {

    /**
     * Private, so instances come only from newRequest and its null checks.
     */
    private HintsSetActionRequest(JSONObject jo,
                                  Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        super(jo, listener, errorListener);
    }

    /**
     * We'll return a request with given params. If hintId or action is null, this returns null
     * @param hintId hint id to set the action to
     * @param action action to set for the hint
     * @param listener response listener
     * @param errorListener error listener
     * @return a {@link ro.pelletix.music.sync.requests.HintsSetActionRequest} or null
     */
    public static HintsSetActionRequest newRequest(String hintId, String action,
                                                   Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        // Returns null instead of throwing, so callers must check the result before queueing it.
        if(hintId == null || action == null) {
            return null;
        }

        // The org.json.me type is what computeParams is given here; its result is converted to
        // org.json for Volley.
        org.json.me.JSONObject jo = new org.json.me.JSONObject();
        jo.put("hint_id", hintId);
        jo.put("action", action);

        final JSONObject requestJO = ApiUtils.convertJSONOMeObjectToJSONObject(ApiUtils.computeParams(ApiMethod.USER_HINT_SET_ACTION, jo));
        return new HintsSetActionRequest(requestJO, listener, errorListener);
    }
}
