package ro.pelletix.music.sync.responses;

import ro.pelletix.music.model.retrofit.CallError;

/**
 * Different requests will extend this class, in order to deserialize common stuff in this class
 */
public class BaseResponse {
    /**
     * These are the common JSON-RPC envelope fields; subclasses add their own "result" mapping.
     */
    String id;
    String jsonrpc;
    CallError error;

    public String getId() {
        return id;
    }

    public String getJsonrpc() {
        return jsonrpc;
    }

    public CallError getError() {
        return error;
    }
}
