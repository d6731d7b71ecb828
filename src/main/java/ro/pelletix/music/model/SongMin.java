/*
 * Flat, mutable value for one song, keeping only ids and titles instead of nested album and artist
 * objects. Seven fields have no setter: mArtistId, mPageId, mOfflinePath, mMediaUrl, mKey,
 * mUnavailable and mEnabled. Those keep whatever the constructor gave them for the object's whole
 * life.
 */
package ro.pelletix.music.model;

/**
 * The light song the queue and the player work with. The 16-argument constructor takes the fields
 * in declaration order; the no-argument one leaves strings null, flags false and duration 0.
 */
public class SongMin {
    private String mId;
    private String mTitle;
    private String mCoverUrl;
    private String mArtistId;
    private String mArtistTitle;
    private String mAlbumId;
    private String mPageId;
    private int mDuration;
    private String mOfflinePath;
    private String mMediaUrl;
    private String mKey;
    /**
     * Kept apart from mMediaUrl. Only this one can be replaced later, through setNewStreamingUrl,
     * while mMediaUrl stays as constructed.
     */
    private String mNewStreamingUrl;
    private boolean mFavorite;
    private boolean mPublicStream;
    /**
     * mUnavailable and mEnabled come only from the constructor. A SongMin built empty therefore
     * reports false for both, and that can never change.
     */
    private boolean mUnavailable;
    private boolean mEnabled;

    public SongMin() {
    }

    /**
     * Arguments are matched by position and not checked, so swapping two String arguments still
     * compiles. For example, passing albumId where artistId belongs stores each value in the
     * other's field. Null and empty strings are stored as given.
     */
    public SongMin(String id, String title, String coverUrl, String artistId, String artistTitle,
                   String albumId, String pageId, int duration, String offlinePath, String mediaUrl,
                   String key, String newStreamingUrl, boolean favorite, boolean publicStream,
                   boolean unavailable, boolean enabled) {
        mId = id;
        mTitle = title;
        mCoverUrl = coverUrl;
        mArtistId = artistId;
        mArtistTitle = artistTitle;
        mAlbumId = albumId;
        mPageId = pageId;
        mDuration = duration;
        mOfflinePath = offlinePath;
        mMediaUrl = mediaUrl;
        mKey = key;
        mNewStreamingUrl = newStreamingUrl;
        mFavorite = favorite;
        mPublicStream = publicStream;
        mUnavailable = unavailable;
        mEnabled = enabled;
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

    public String getArtistId() {
        return mArtistId;
    }

    public String getArtistTitle() {
        return mArtistTitle;
    }

    public void setArtistTitle(String artistTitle) {
        mArtistTitle = artistTitle;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String albumId) {
        mAlbumId = albumId;
    }

    public String getPageId() {
        return mPageId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getOfflinePath() {
        return mOfflinePath;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public String getKey() {
        return mKey;
    }

    public String getNewStreamingUrl() {
        return mNewStreamingUrl;
    }

    public void setNewStreamingUrl(String newStreamingUrl) {
        mNewStreamingUrl = newStreamingUrl;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public boolean isPublicStream() {
        return mPublicStream;
    }

    /**
     * Only setPublicStream can change this flag after construction; the empty constructor starts
     * it at false.
     */
    public void setPublicStream(boolean publicStream) {
        mPublicStream = publicStream;
    }

    public boolean isUnavailable() {
        return mUnavailable;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
