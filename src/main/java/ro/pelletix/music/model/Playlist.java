/*
 * A plain holder of one playlist's fields, with getters and setters and no logic. Unlike Album and
 * Artist it is not Serializable.
 */
package ro.pelletix.music.model;

/**
 * A playlist as built from search results and from playlist rows that still need syncing. Not the
 * Gson model.retrofit.Playlist. Privacy is the raw value of the playlists table.
 */
public class Playlist {
    private String mId;
    private String mTitle;
    private String mCoverUrl;
    /**
     * Both counts are ints that start at 0 when not set.
     */
    private int mCountSongs;
    private int mCountFollowers;
    /**
     * Kept as the table's int exactly, with no mapping to named values here; 0 when not set.
     */
    private int mPrivacy;
    /**
     * The four flags start false. No setter checks them against each other, so any combination can
     * be stored.
     */
    private boolean mCreatedOffline;
    private boolean mDeleted;
    private boolean mSynced;
    private boolean mUnavailable;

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

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public int getCountSongs() {
        return mCountSongs;
    }

    public void setCountSongs(int countSongs) {
        mCountSongs = countSongs;
    }

    public int getCountFollowers() {
        return mCountFollowers;
    }

    public void setCountFollowers(int countFollowers) {
        mCountFollowers = countFollowers;
    }

    public int getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(int privacy) {
        mPrivacy = privacy;
    }

    public boolean isCreatedOffline() {
        return mCreatedOffline;
    }

    public void setCreatedOffline(boolean createdOffline) {
        mCreatedOffline = createdOffline;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public void setSynced(boolean synced) {
        mSynced = synced;
    }

    public boolean isUnavailable() {
        return mUnavailable;
    }

    public void setUnavailable(boolean unavailable) {
        mUnavailable = unavailable;
    }
}
