package ro.pelletix.music.busevents;

/**
 * Holds the app-wide bus. Register, unregister and post all go through this one instance.
 */
public final class BusProvider {

	private static final MainThreadBus BUS = new MainThreadBus();

	private BusProvider() {
	}

	public static MainThreadBus getInstance() {
		return BUS;
	}
}
