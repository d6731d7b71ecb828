/*
 * USER-type bus event holding an auth token, a redirect string and a just-created flag.
 */
package ro.pelletix.music.busevents;

/**
 * Evenimentul trimis când un user reușește să își
 * facă login cu credențialele Vodafone.
 */
public class LoginSucceedVodafoneEvent extends BusEvent {

    public LoginSucceedVodafoneEvent() {
        super(EventType.USER);
    }

    public LoginSucceedVodafoneEvent(String token, String redirect, boolean isJustCreated){
        // Runs the no-argument constructor first, so the USER type is set before the three fields
        // are filled.
        this();
        this.authToken = token;
        this.redirect = redirect;
        this.isJustCreated = isJustCreated;
    }

    private String authToken;
    private String redirect;
    /**
     * Has no setter, so it keeps its constructor value; the no-argument constructor leaves it
     * false, and the token and redirect null.
     */
    private boolean isJustCreated;

    public String getAuthToken(){
        return authToken;
    }

    public void setAuthToken(String authToken){
        this.authToken = authToken;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public boolean getIsJustCreated(){
        return isJustCreated;
    }
}
