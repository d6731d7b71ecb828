/*
 * Parcelable holder for a featured entry: album, artist, song, playlist and radio ids, a playlist
 * title, a description and a cover URL. It can be filled from the current row of a cursor by fixed
 * column indices, from a Parcel, or field by field through setters. The Parcel constructor reads
 * the strings in exactly the order writeToParcel writes them. CREATOR connects the two so Android
 * can rebuild instances from a parcel.
 */
package ro.pelletix.music.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class FeaturedItem implements Parcelable {

    public FeaturedItem() {
        super();
    }

    /**
     * A null or closed cursor leaves every field null. Otherwise the values come from whatever row
     * the caller has already moved the cursor to.
     */
    public FeaturedItem(Cursor cursor) {
        super();
        if (cursor != null && !cursor.isClosed()) {
            // Reads the featured item fields by their column positions in the cursor
            this.setmAlbumId(cursor.getString(4));
            this.setmArtistId(cursor.getString(3));
            this.setmSongId(cursor.getString(5));
            this.setmPlaylistId(cursor.getString(6));
            this.setmPlaylistTitle(cursor.getString(11));
            this.setmRadioId(cursor.getString(7));
            this.setmDescription(cursor.getString(2));
            this.setmCoverUrl(cursor.getString(1));
        }
    }

    /**
     * The reads must match the writes in writeToParcel one for one, because all eight values are
     * strings and a swap would not be detected.
     */
    public FeaturedItem(Parcel in) {
        mAlbumId = in.readString();
        mArtistId = in.readString();
        mSongId = in.readString();
        mPlaylistId = in.readString();
        mPlaylistTitle = in.readString();
        mRadioId = in.readString();
        mDescription = in.readString();
        mCoverUrl = in.readString();
    }

    public String getmAlbumId() {
        return mAlbumId;
    }

    public void setmAlbumId(String mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public String getmArtistId() {
        return mArtistId;
    }

    public void setmArtistId(String mArtistId) {
        this.mArtistId = mArtistId;
    }

    public String getmSongId() {
        return mSongId;
    }

    public void setmSongId(String mSongId) {
        this.mSongId = mSongId;
    }

    public String getmPlaylistId() {
        return mPlaylistId;
    }

    public void setmPlaylistId(String mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    public String getmPlaylistTitle() {
        return mPlaylistTitle;
    }

    public void setmPlaylistTitle(String mPlaylistTitle) {
        this.mPlaylistTitle = mPlaylistTitle;
    }

    public String getmRadioId() {
        return mRadioId;
    }

    public void setmRadioId(String mRadioId) {
        this.mRadioId = mRadioId;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmCoverUrl() {
        return mCoverUrl;
    }

    public void setmCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
    }

    /**
     * All eight fields stay null after the no-arg constructor or a null or closed cursor, and
     * writeString and readString carry nulls through a parcel.
     */
    private String mAlbumId;
    private String mArtistId;
    private String mSongId;
    private String mPlaylistId;
    private String mPlaylistTitle;
    private String mRadioId;
    private String mDescription;
    private String mCoverUrl;

    /**
     * Android finds this field by its name CREATOR when it rebuilds the object from a parcel.
     */
    public static Parcelable.Creator<FeaturedItem> CREATOR = new Parcelable.Creator<FeaturedItem>() {
        @Override
        public FeaturedItem createFromParcel(Parcel parcel) {
            return new FeaturedItem(parcel);
        }

        @Override
        public FeaturedItem[] newArray(int i) {
            // The new array holds only nulls and has the requested length.
            return new FeaturedItem[i];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the flattened data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order defines the parcel layout that the Parcel constructor reads back.
        parcel.writeString(mAlbumId);
        parcel.writeString(mArtistId);
        parcel.writeString(mSongId);
        parcel.writeString(mPlaylistId);
        parcel.writeString(mPlaylistTitle);
        parcel.writeString(mRadioId);
        parcel.writeString(mDescription);
        parcel.writeString(mCoverUrl);
    }
}
