/*
 * Wraps one identifier string with a getter and a setter and stores nothing else.
 */
package ro.pelletix.music.model.retrofit;

@SuppressWarnings("unused")
public class PlaylistEntry {

    String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
