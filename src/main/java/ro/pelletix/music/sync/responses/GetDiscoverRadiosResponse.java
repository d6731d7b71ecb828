/*
 * Reads the radios from the result.entries list of the reply, on top of BaseResponse's id, jsonrpc
 * and error; getRadios returns null when result is absent.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.pelletix.music.model.retrofit.Radio;

public class GetDiscoverRadiosResponse extends BaseResponse {
    @SerializedName("result")
    protected Result result;

    public List<Radio> getRadios() {
        return result != null ? result.radios : null;
    }

    class Result {
        @SerializedName("entries")
        List<Radio> radios;
    }
}
