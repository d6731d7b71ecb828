/*
 * Parses a reply whose result object may carry a session id, a redirect, a just_created flag and
 * an error with an id and a message. Every getter checks result first and returns null or false
 * when it is missing.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

public class MyVDFSSOResponse extends BaseResponse {
    @SerializedName("result")
    Result result;

    public String getSessionId() {
        return result != null ? result.zongasess : null;
    }

    /**
     * Only the error id is exposed; message is parsed, but no getter returns it.
     */
    public String getErrorResponse() {
        return result != null && result.error != null ? result.error.id : null;
    }

    public String getRedirect() {
        return result != null ? result.redirect : null;
    }

    /**
     * True only when the reply had just_created set to true.
     */
    public boolean isShouldUpdate() {
        return result != null ? result.justCreated : false;
    }

    class Result {
        //just in case we have id or a message, we'll store it
        @SerializedName("error")
        Error error;

        @SerializedName("just_created")
        boolean justCreated;

        /**
         * Has the same name as the cookie that BaseRequest sends for a logged-in user.
         */
        @SerializedName("zongasess")
        String zongasess;

        @SerializedName("redirect")
        String redirect;
    }

    class Error {
        @SerializedName("id")
        String id;

        @SerializedName("message")
        String message;
    }
}
