/*
 * Mutable bean for one song. It is created through the implicit no-argument constructor and then
 * filled field by field through setters. Album, artist and genre are held as nested objects rather
 * than ids. Until a setter runs, strings and objects stay null, flags false and duration 0.
 * Because Song is Serializable, every object it holds must be serializable as well.
 */
package ro.pelletix.music.model;

import java.io.Serializable;

/**
 * A full song with its album, artist and genre objects, as built from search and onboarding
 * results. Serializable because OnboardingDTO is.
 */
public class Song implements Serializable {
    private String mId;
    private String mTitle;
    private String mCoverUrl;
    private String mMediaURL;
    /**
     * Stored as a plain int; nothing here checks or converts it.
     */
    private int mDuration;
    private Album mAlbum;
    private Artist mArtist;
    private Genre mGenre;
    /**
     * The four flags are independent of each other; setting one never changes another.
     */
    private boolean mFavorite;
    private boolean mSynced;
    private boolean mUnavailable;
    private boolean mEnabled;

    /**
     * The genre of a song; only its title is shown.
     */
    public static class Genre implements Serializable {
        private final String mTitle;

        public Genre(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }
    }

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

    public String getMediaURL() {
        return mMediaURL;
    }

    public void setMediaURL(String mediaURL) {
        mMediaURL = mediaURL;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    public Artist getArtist() {
        return mArtist;
    }

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public Genre getGenre() {
        return mGenre;
    }

    public void setGenre(Genre genre) {
        mGenre = genre;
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

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
