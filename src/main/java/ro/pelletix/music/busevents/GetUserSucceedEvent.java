package ro.pelletix.music.busevents;

import ro.pelletix.music.model.User;

/**
 * Posted after the user profile was loaded and saved.
 */
public class GetUserSucceedEvent extends BusEvent {

	private final User mUser;

	public GetUserSucceedEvent(final User user) {
		super(EventType.USER);
		mUser = user;
	}

	public User getUser() {
		return mUser;
	}
}
