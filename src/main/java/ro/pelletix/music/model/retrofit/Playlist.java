/*
 * Describes one playlist as read from JSON with Gson. Fields carrying @SerializedName take the
 * named snake_case key, and the others take the key equal to the field name. Availability is read
 * back inverted through isUnavailable, and the remaining fields have plain accessors. Instances
 * can also be filled by hand through the setters instead of by parsing.
 */
package ro.pelletix.music.model.retrofit;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Playlist {

    String name;
    String identifier;
    String title;
    @SerializedName("cover_url")
    String coverUrl;
    String username;
    String url;
    // Gson leaves a primitive at its default when the key is missing, so a playlist whose JSON
    // lacks available reads false here, and isUnavailable then returns true.
    @SerializedName("available")
    boolean available;
    int duration;
    @SerializedName("playlists_provider")
    String provider;
    // A missing count_entries key leaves 0, which getSongsCount cannot tell apart from a playlist
    // with no entries.
    @SerializedName("count_entries")
    int songsCount;
    @SerializedName("size_mb")
    float sizeMB;
    @SerializedName("user_full_name")
    String fullName;
    @SerializedName("cloned_to")
    String clonedTo;
    @SerializedName("count_followers")
    int countFollowers;
    // Stored as a Java int exactly as given in last_update; the class applies no unit or
    // conversion.
    @SerializedName("last_update")
    int lastUpdate;

    // Returns the negation of available: for example, available true gives false, so callers test
    // for the unavailable case directly.
    public boolean isUnavailable(){
        return !available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public int getSongsCount() {
        return songsCount;
    }

    public String getProvider() {
        return provider;
    }

    public float getSizeMB() {
        return sizeMB;
    }

    public String getFullName() {
        return fullName;
    }

    public String getClonedTo() {
        return clonedTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSizeMB(int sizeMB) {
        this.sizeMB = sizeMB;
    }

    public void setClonedTo(String clonedTo) {
        this.clonedTo = clonedTo;
    }

    public void setSongsCount(int songsCount) {
        this.songsCount = songsCount;
    }

    public int getCountFollowers() {
        return countFollowers;
    }

    public void setCountFollowers(int countFollowers) {
        this.countFollowers = countFollowers;
    }

    public int getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(int lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
