/*
 * Holds a user's account state and preferences as twelve plain String fields, each read and
 * written through its own getter and setter. Nothing is parsed, validated or converted, so a value
 * comes back exactly as it was set, and any field never set reads as null.
 */
package ro.pelletix.music.model;

public class UserInfo {

    private String userId;
    private String userType;
    private String userSongQuality;
    private String userDataDownload;
    private String userAlerts;
    private String userMode;
    private String userPlan;
    /**
     * Kept as text rather than a date or number type, so any formatting or parsing of this value
     * happens outside this class.
     */
    private String userNextPayment;
    private String userLastSongPlayed;
    /**
     * This field and the two below each hold a whole collection in one String, so callers must
     * encode and decode the entries themselves; the class treats the content as opaque.
     */
    private String userPlaylists;
    private String userDownloadedSongs;
    private String userFavoriteSongs;

    public String getUserId() {
        return userId;
    }

    /**
     * Setters accept null and overwrite without checks, so a field is cleared by passing null.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserSongQuality() {
        return userSongQuality;
    }

    public void setUserSongQuality(String userSongQuality) {
        this.userSongQuality = userSongQuality;
    }

    public String getUserDataDownload() {
        return userDataDownload;
    }

    public void setUserDataDownload(String userDataDownload) {
        this.userDataDownload = userDataDownload;
    }

    public String getUserAlerts() {
        return userAlerts;
    }

    public void setUserAlerts(String userAlerts) {
        this.userAlerts = userAlerts;
    }

    public String getUserMode() {
        return userMode;
    }

    public void setUserMode(String userMode) {
        this.userMode = userMode;
    }

    public String getUserPlan() {
        return userPlan;
    }

    public void setUserPlan(String userPlan) {
        this.userPlan = userPlan;
    }

    public String getUserNextPayment() {
        return userNextPayment;
    }

    public void setUserNextPayment(String userNextPayment) {
        this.userNextPayment = userNextPayment;
    }

    public String getUserLastSongPlayed() {
        return userLastSongPlayed;
    }

    public void setUserLastSongPlayed(String userLastSongPlayed) {
        this.userLastSongPlayed = userLastSongPlayed;
    }

    public String getUserPlaylists() {
        return userPlaylists;
    }

    public void setUserPlaylists(String userPlaylists) {
        this.userPlaylists = userPlaylists;
    }

    public String getUserDownloadedSongs() {
        return userDownloadedSongs;
    }

    public void setUserDownloadedSongs(String userDownloadedSongs) {
        this.userDownloadedSongs = userDownloadedSongs;
    }

    public String getUserFavoriteSongs() {
        return userFavoriteSongs;
    }

    public void setUserFavoriteSongs(String userFavoriteSongs) {
        this.userFavoriteSongs = userFavoriteSongs;
    }
}
