/*
 * Holds the fields needed to show an album: artist and album titles and ids, a favorite id, a
 * cover URL and an int availability flag. All values are set once by the constructor and are only
 * read back through getters. isUnavailable converts the stored int to a boolean.
 */
package ro.pelletix.music.model;

public class AlbumPayload {
    private String artistTitle;
    private String artistId;
    private int favoriteId;
    private String albumTitle;
    private String albumId;
    private String coverUrl;
    private int isUnavailable;

    /**
     * The arguments run artist title, artist id, album title, album id, favorite id, cover URL,
     * flag; since four adjacent arguments are Strings, the compiler cannot catch a swap between
     * them.
     */
    public AlbumPayload(String artistTitle, String artistId, String albumTitle, String albumId, int favoriteId, String coverUrl, int isUnavailable) {
        this.artistTitle = artistTitle;
        this.artistId = artistId;
        this.albumTitle = albumTitle;
        this.albumId = albumId;
        this.favoriteId = favoriteId;
        this.coverUrl = coverUrl;
        this.isUnavailable = isUnavailable;
    }

    public String getArtistTitle() {
        return artistTitle;
    }

    public String getArtistId() {
        return artistId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumId() {
        return albumId;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * The value is the albums_unavailable column: only 1 reads as unavailable.
     */
    public boolean isUnavailable() {
        return isUnavailable == 1;
    }

}
