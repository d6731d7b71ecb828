/*
 * Params for a keyword lookup with paging; the defaults are class playlist, offset 0 and limit 50,
 * and the setters override them.
 */
package ro.pelletix.music.sync.requests.retrofit;

import com.google.gson.annotations.SerializedName;

public class GetItemsByKeywordsParams extends BaseParams {
    /**
     * A Java field cannot be named class, so the annotation supplies that JSON key.
     */
    @SerializedName("class")
    String mClass = "playlist";
    String[] keywords;
    int offset = 0;
    int limit = 50;

    public void setClass(String mClass) {
        this.mClass = mClass;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
