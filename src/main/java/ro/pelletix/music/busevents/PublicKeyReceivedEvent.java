package ro.pelletix.music.busevents;

/**
 * Evenimentul trimis când a fost primită cheia publică.
 */
public class PublicKeyReceivedEvent extends BusEvent {

	/**
	 * Tagged USER like the login events; it carries no key itself.
	 */
	public PublicKeyReceivedEvent() {
		super(EventType.USER);
	}
}
