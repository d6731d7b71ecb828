/*
 * USER-type bus event whose error message stays null unless it is given to the second constructor
 * or the setter.
 */
package ro.pelletix.music.busevents;

public class ChangedPasswordEvent extends BusEvent {

	private String mErrorMessage = null;
	public ChangedPasswordEvent() {
		super(EventType.USER);

	}

	public ChangedPasswordEvent(final String humanMessage) {
		this();
		mErrorMessage = humanMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(final String humanMessage) {
		this.mErrorMessage = humanMessage;
	}

}
