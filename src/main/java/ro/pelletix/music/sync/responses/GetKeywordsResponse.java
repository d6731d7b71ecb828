/*
 * Here result is itself the keyword list, not an object; getKeywords returns it as parsed, or null
 * if the key is absent.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.pelletix.music.model.retrofit.Keyword;

public class GetKeywordsResponse extends BaseResponse {
    @SerializedName("result")
    List<Keyword> keywords;

    public List<Keyword> getKeywords() {
        return keywords;
    }
}
