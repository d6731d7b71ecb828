package ro.pelletix.music.model;

/**
 * A hint shown over the player. The id "-1" marks a hint made on the device rather than sent by
 * the server. The title and subtitle are the text it shows.
 */
public class Hint {
    private String mId;
    private String mTitle;
    private String mSubtitle;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }
}
