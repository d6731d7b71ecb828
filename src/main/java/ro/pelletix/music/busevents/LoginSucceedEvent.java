package ro.pelletix.music.busevents;

/**
 * Evenimentul trimis după un login reușit. <code>justCreated</code> ne spune
 * dacă userul tocmai a fost creat.
 */

public class LoginSucceedEvent extends BusEvent {

	private String authToken;
	private boolean justCreated;

	/**
	 * This form leaves the token null and justCreated false.
	 */
	public LoginSucceedEvent() {
		super(EventType.USER);
	}

	public LoginSucceedEvent(final String token, final boolean justCreated) {
		// this() runs first so the USER tag is set before the token and flag.
		this();
		this.authToken = token;
		this.justCreated = justCreated;
	}

	public boolean getJustCreated() {
		return this.justCreated;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(final String authToken) {
		this.authToken = authToken;
	}

}
