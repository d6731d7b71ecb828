// Stand-in for org.json.me.JSONException (J2ME JSON library): unchecked, as the code's catch sites require.
package org.json.me;

public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }
}
