package ro.pelletix.music.sync.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;

/**
 * This request fetches hints for the logged in user
 */
public class HintsEnumerateRequest extends BaseRequest {

    private HintsEnumerateRequest(JSONObject jo, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        super(jo, listener, errorListener);
    }

    public static HintsEnumerateRequest newRequest(Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        // The hints method gets no params, so the body holds only the method call.
        final JSONObject requestJO = ApiUtils.convertJSONOMeObjectToJSONObject(ApiUtils.computeParams(ApiMethod.USER_HINTS_ENUMERATE, null));
        return new HintsEnumerateRequest(requestJO, listener, errorListener);
    }

    /**
     * Narrows the reply to its first hint, so listeners receive that hint object rather than the
     * whole reply.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        //super will handle calling the regular JSONObject parse, but we parse our response => we want to display only the first hint
        Response<JSONObject> p1ResponseJSONObject = super.parseNetworkResponse(response);
        if(p1ResponseJSONObject.isSuccess()) {
            //If success, we return only the first hint, wrapped into a new Response with the parsed headers
            try {
                // A missing "result" key, or a first entry that is not an object, throws and is
                // turned into an error response.
                JSONObject result = p1ResponseJSONObject.result;
                //the "result" field is an array, so getJSONArray instead.
                JSONArray hintsArray = result.getJSONArray("result");
                int hintsArrayLength = hintsArray.length();
                // An empty array falls through to the "No hints" error, not to an empty success.
                if(hintsArrayLength > 0) {
                    //we want only the first hint
                    JSONObject firstHintJsonObject = hintsArray.getJSONObject(0);
                    // Cache headers come from the original network response, so caching matches
                    // that of the full reply.
                    return Response.success(firstHintJsonObject, HttpHeaderParser.parseCacheHeaders(response));
                }
            } catch (JSONException e) {
                //parsing error
                return Response.error(new VolleyError("JSONException", e));
            }
        }
        // Reached when the base parse failed or the array was empty; listeners get the same error
        // in both cases.
        return Response.error(new VolleyError("No hints"));
    }
}
