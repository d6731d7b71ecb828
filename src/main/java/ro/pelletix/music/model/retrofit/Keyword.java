package ro.pelletix.music.model.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * A discover keyword, as sent in the result array of Discover.keywords.
 */
public class Keyword {

    @SerializedName("id")
    String id;
    @SerializedName("title")
    String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
