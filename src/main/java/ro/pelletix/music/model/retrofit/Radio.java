/*
 * Describes one radio station as read from JSON with Gson, including its cover, texts,
 * availability flags and a list of default Artist objects. isSmartRadio classifies a station by
 * comparing its class key to SMART_RADIO_CLASS, and isUnavailable inverts the available flag.
 */
package ro.pelletix.music.model.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Radio {

    public static final String SMART_RADIO_CLASS = "radiosmart";

    // Because class is a Java keyword, the JSON key is mapped onto radioClass.
    @SerializedName("class")
    String radioClass;
    @SerializedName("cover_url")
    String coverUrl;
    String identifier;
    String title;
    String description;
    @SerializedName("is_lokal")
    boolean isLokal;

    @SerializedName("available")
    boolean available;

    // If default_artist is absent, Gson leaves this null, and getArtists returns this same list
    // reference.
    @SerializedName("default_artist")
    List<Artist> artists;

    public String getRadioClass() {
        return radioClass;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public boolean isLokal() {
        return isLokal;
    }

    public boolean isUnavailable() {
        return !available;
    }

    // The null check comes first, so a missing class yields false. The match is exact and
    // case-sensitive: radiosmart gives true and RadioSmart gives false.
    public boolean isSmartRadio() {
        return radioClass != null && radioClass.equals(SMART_RADIO_CLASS);
    }

    public void setRadioClass(String radioClass) {
        this.radioClass = radioClass;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsLokal(boolean isLokal) {
        this.isLokal = isLokal;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }
}
