package ro.pelletix.music.busevents;

/**
 * This class serves as a bus event to announce an error that carries a human
 * readable message and, optionally, the {@link EventType} it relates to.
 */

public class ErrorNotAllowedEvent {
	private String mErrorMessage;
	private EventType mType;

	/**
	 * This form leaves the type null, so getType callers must handle an event with no related
	 * type.
	 */
	public ErrorNotAllowedEvent(final String humanMessage) {
		this.mErrorMessage = humanMessage;
	}

	public ErrorNotAllowedEvent(final EventType type, final String humanMessage) {
		this.mErrorMessage = humanMessage;
		this.mType = type;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public EventType getType() {
		return mType;
	}

}
