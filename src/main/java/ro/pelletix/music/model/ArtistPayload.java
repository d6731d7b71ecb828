/*
 * Holds the fields for showing an artist: title, album count kept as a String, cover URL, id,
 * favorite id and an int availability flag. Values are fixed at construction. isUnavailable treats
 * only the value 1 as unavailable.
 */
package ro.pelletix.music.model;

public class ArtistPayload {
    private String artistTitle;
    private String noAlbums;
    private String coverUrl;
    private String artistId;
    private int favoriteId;
    private int isUnavailable;

    /**
     * The album count arrives as text and is stored unparsed.
     */
    public ArtistPayload(String artistTitle, String noAlbums, String coverUrl, String artistId, int favoriteId, int isUnavailable) {
        this.artistTitle = artistTitle;
        this.noAlbums = noAlbums;
        this.coverUrl = coverUrl;
        this.artistId = artistId;
        this.favoriteId = favoriteId;
        this.isUnavailable = isUnavailable;
    }

    public String getArtistTitle() {
        return artistTitle;
    }

    public String getNoAlbums() {
        return noAlbums;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getArtistId() {
        return artistId;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public boolean isUnavailable() {
        return isUnavailable == 1;
    }
}
