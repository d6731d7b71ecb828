package ro.pelletix.music.busevents;

/**
 * This event carries the apiMethod of a home item. The views that want to be
 * updated should check whether their apiMethod is the one sent in the event.
 */

public class HomeItemEvent {
	String apiMethod;

	/**
	 * Views compare this value with their own apiMethod; it is stored unchanged, null included.
	 */
	public HomeItemEvent(final String apiMethod) {
		this.apiMethod = apiMethod;
	}

	public String getApiMethod() {
		return apiMethod;
	}

	public void setApiMethod(final String apiMethod) {
		this.apiMethod = apiMethod;
	}

}
