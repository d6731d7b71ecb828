/*
 * A plain holder of one album's fields, with getters and setters and no logic. It is Serializable,
 * so it can be passed whole, and its nested Artist is serialized with it because Artist is
 * Serializable too.
 */
package ro.pelletix.music.model;

import java.io.Serializable;

/**
 * An album with its artist, as built from search and onboarding results and from unsynced
 * favorite rows.
 */
public class Album implements Serializable {
    private String mId;
    private String mTitle;
    private String mCoverUrl;
    /**
     * Held by reference and null until set, so callers must check it before reading the artist's
     * fields.
     */
    private Artist mArtist;
    /**
     * All three flags start false until they are set.
     */
    private boolean mFavorite;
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

    public Artist getArtist() {
        return mArtist;
    }

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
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
