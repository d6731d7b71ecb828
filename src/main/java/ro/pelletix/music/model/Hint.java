package ro.pelletix.music.model;

/**
 * A hint shown over the player. The id "-1" marks a hint made on the device rather than sent by
 * the server.
 */
public class Hint {
    private String mId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
