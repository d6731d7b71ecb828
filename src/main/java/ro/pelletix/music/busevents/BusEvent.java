package ro.pelletix.music.busevents;

/**
 * Base of the events that carry an {@link EventType} tag.
 */
public class BusEvent {

	private final EventType mType;

	public BusEvent(final EventType type) {
		mType = type;
	}

	public EventType getType() {
		return mType;
	}
}
