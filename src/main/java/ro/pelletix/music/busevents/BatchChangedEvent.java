package ro.pelletix.music.busevents;

/**
 * This <code>BatchChangedEvent</code> carries the type of the content that
 * was changed, so that listening views can refresh their contents.
 * @see FavoritesStateChangedEvent
 */
public class BatchChangedEvent {
	private String type;

	/**
	 * The class name passed in becomes the type as is; null is not rejected.
	 */
	public BatchChangedEvent(String className) {
		this.type = className;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
