package ro.pelletix.music.zongaplayer.player;

/**
 * A playback error for the screens: a status code (the HTTP status, or 500) and a message to show.
 */
public class PlayerBusEvent {

    private final int mCode;
    private final String mMessage;

    public PlayerBusEvent(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
