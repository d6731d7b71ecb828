package ro.pelletix.music.model;

/**
 * Album fields passed around as one value. There are no setters, so nothing changes after
 * construction.
 */
public class AlbumPayload {
    private String artistTitle;
    private String artistId;
    private int favoriteId;
    private String albumTitle;
    private String albumId;
    private String coverUrl;
    /**
     * This is an int flag in which only the value 1 means available.
     */
    private int isAvailable;

    public AlbumPayload(String artistTitle, String artistId, String albumTitle, String albumId, int favoriteId, String coverUrl, int isAvailable) {
        this.artistTitle = artistTitle;
        this.artistId = artistId;
        this.albumTitle = albumTitle;
        this.albumId = albumId;
        this.favoriteId = favoriteId;
        this.coverUrl = coverUrl;
        this.isAvailable = isAvailable;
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
     * Any value other than 1, including 0 and negatives, reads as unavailable.
     */
    public boolean isAvailable() {
        return isAvailable == 1;
    }

}
