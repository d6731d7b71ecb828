package ro.pelletix.music.busevents;

/**
 * Used to update listening elements if there has been a connection error.
 */
public class ConnectionError {

	private String message;

	/**
	 * The message is fixed here, since there is no setter; null is not rejected.
	 */
	public ConnectionError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
}
