/*
 * Carries an error code and a human-readable message, both exposed through read-only getters.
 */
package ro.pelletix.music.model.retrofit;

@SuppressWarnings("unused")
public class CallError {

    String code;
    String human;

    public String getHuman() {
        return human;
    }

    public String getCode() {
        return code;
    }

}
