/*
 * Mutable model of a radio station: cover, id, URL, title, label, description, and free, local and
 * unavailable flags. The eight-argument constructor sets everything except the description, which
 * only setDescription fills. The no-arg constructor leaves the strings null and the flags false. A
 * station counts as a smart radio when its label is exactly "smart".
 */
package ro.pelletix.music.model;

public class Radio {
    private String mId;
    private String mTitle;
    private String mLabel;
    private String mCover;
    private String mUrl;
    private String mDescription;
    private boolean mIsFree;
    private boolean mIsLokal;
    private boolean mIsUnavailable;

    /**
     * The order cover, id, url, title, label, isFree, isUnavailable, isLokal differs from the
     * field order, and the three adjacent booleans are easy to swap by mistake.
     */
    public Radio(String cover, String id, String url, String title, String label, boolean isFree, boolean isUnavailable, boolean isLokal) {
        this.mCover = cover;
        this.mId = id;
        this.mUrl = url;
        this.mTitle = title;
        this.mLabel = label;
        this.mIsFree = isFree;
        this.mIsUnavailable = isUnavailable;
        this.mIsLokal = isLokal;
    }

    public Radio() {

    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String mCover) {
        this.mCover = mCover;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public boolean isFree() {
        return mIsFree;
    }

    public void setFree(boolean mIsFree) {
        this.mIsFree = mIsFree;
    }

    private static final String SMART_LABEL = "smart";

    public boolean isSmartRadio() {
        // A null label gives false. The match is case-sensitive, so "Smart" does not count.
        return mLabel != null && mLabel.equals(SMART_LABEL);
    }

    public boolean isLokal() {
        return mIsLokal;
    }

    public void setIsLokal(boolean isLokal) {
        this.mIsLokal = isLokal;
    }

    public boolean isUnavailable() {
        return mIsUnavailable;
    }

    public void setIsUnavailable(boolean isUnavailable) {
        this.mIsUnavailable = isUnavailable;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the value it has just stored, so a caller can use it in the same expression.
     */
    public String setDescription(String mDescription) {
        this.mDescription = mDescription;
        return mDescription;
    }

}
