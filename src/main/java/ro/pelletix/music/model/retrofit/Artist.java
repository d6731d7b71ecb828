/*
 * Holds an artist's name and title, exposed to other packages only through getters.
 */
package ro.pelletix.music.model.retrofit;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Artist {

    String name;
    String title;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
