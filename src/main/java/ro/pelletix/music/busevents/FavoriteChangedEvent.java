package ro.pelletix.music.busevents;

/**
 * Posted when an album or artist is added to or removed from the favorites.
 */
public class FavoriteChangedEvent {

	private final boolean mAdded;

	public FavoriteChangedEvent(final boolean added) {
		mAdded = added;
	}

	public boolean isAdded() {
		return mAdded;
	}
}
