package ro.pelletix.music.busevents;

/**
 * Posted when the user profile could not be loaded. The error id is the server's error message id (or a local
 * code such as "NO_INTERNET"); the message is the text to show. Both may be null.
 */
public class GetUserFailedEvent extends BusEvent {

	private final String mErrorId;
	private final String mErrorMessage;

	public GetUserFailedEvent(final String errorId, final String errorMessage) {
		super(EventType.USER);
		mErrorId = errorId;
		mErrorMessage = errorMessage;
	}

	public String getErrorId() {
		return mErrorId;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
