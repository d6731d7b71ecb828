package ro.pelletix.music.sync.requests;

import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.requests.retrofit.BaseParams;
import ro.pelletix.music.util.ApiUtils;

/**
 * JSON-RPC request body
 */
public class PelletixRequest {
    /**
     * Each instance takes the next value of a shared counter, so ids are distinct within the
     * process and follow construction order.
     */
    int id = ApiUtils.id.incrementAndGet();
    String jsonrpc = "2.0";

    /**
     * The name of the json rpc method that will be called
     */
    String method;

    /**
     * Request params encapsulated by a class extending {@link ro.pelletix.music.sync.requests.retrofit.BaseParams}
     */
    BaseParams params;

    /**
     * With this constructor, params stays null.
     */
    public PelletixRequest(ApiMethod method) {
        this.method = method.getDescription();
    }

    public PelletixRequest(ApiMethod method, BaseParams params) {
        this(method);
        this.params = params;
    }
}
