/*
 * Declares private fields for a mood's label, cover, id, title, URL and three flags, with no
 * constructor or accessors.
 */
package ro.pelletix.music.model;

public class Mood {
    private String mLabel;
    private String mCover;
    private String mId;
    private boolean mIsFree;
    private boolean mIsUnavailable;
    private String mTitle;
    private String mUrl;
    private boolean mIsLokal;
}
