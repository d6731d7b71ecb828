package ro.pelletix.music.busevents;

/**
 * Event sent after a user has been loaded.
 */


public class UserLoadedEvent extends BusEvent {

	/**
	 * Unlike the other BusEvent subclasses here, the caller chooses the EventType.
	 */
	public UserLoadedEvent(EventType type) {
		super(type);
	}

}
