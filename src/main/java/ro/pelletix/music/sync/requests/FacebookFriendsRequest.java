/*
 * Adds nothing to BaseRequest: the caller builds the whole JSON body, which is POSTed with the
 * shared headers and parsed as a plain JSONObject.
 */
package ro.pelletix.music.sync.requests;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Used to fetch the Facebook friends' ids
 */
public class FacebookFriendsRequest extends BaseRequest {
    public FacebookFriendsRequest(JSONObject jo, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(jo, listener, errorListener);
    }
}
