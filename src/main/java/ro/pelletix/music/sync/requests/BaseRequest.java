/*
 * Sends a JSON body by POST to the URL from ApiUtils.getAbsoluteUrl and attaches one fixed set of
 * API headers to each request. Subclasses supply only the body, the listeners and, where needed,
 * their own response parsing.
 */
package ro.pelletix.music.sync.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ro.pelletix.music.Config;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.UserUtils;

public class BaseRequest extends JsonObjectRequest {
    /**
     * Builds a POST request to the API endpoint
     */
    public BaseRequest(JSONObject request,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, ApiUtils.getAbsoluteUrl(), request, listener, errorListener);
    }

    /**
     * This is how we add headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The capacity of 3 is only a starting size; the map holds six or seven entries and grows
        // as needed.
        Map<String, String> headers = new HashMap<>(3);
        // A missing token is sent as an empty session header rather than as a null value.
        String authToken = UserUtils.getAuthToken() != null ? UserUtils.getAuthToken() : "";
        headers.put("User-Agent", String.format("Pelletix Android/%s", Config.VERSION_NAME));
        headers.put("Content-Type", "application/json;charset=utf-8");
        headers.put("Pelletix-Api-Key", "YOUR_PELLETIX_API_KEY");
        headers.put("Pelletix-Api-Version", "1.5");
        headers.put("Pelletix-Api-Brand", UserUtils.getBrand());
        headers.put("Pelletix-Api-Session", authToken);
        // The session cookie is added only for a logged-in user, while the session header is sent
        // either way.
        if(UserUtils.isUserLoggedIn()) {
            headers.put("Cookie", "zongasess=" + authToken);
        }
        return headers;
    }
}
