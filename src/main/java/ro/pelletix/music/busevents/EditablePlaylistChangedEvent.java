package ro.pelletix.music.busevents;

/**
 * This class serves as an event to know when an editable playlist changed.
 * The <code>playlistIdentifier</code> and <code>eventType</code> are used to
 * know whether a playlist was added, renamed or deleted.
 * 
 * <p>
 * This event is only relevant to <b>editable</b> playlists
 * </p>
 */

public class EditablePlaylistChangedEvent {

	public enum EditableType {
		/**
		 * ADDED_AND_DOWNLOAD is a separate constant, so a listener matching only ADDED does not
		 * see it.
		 */
		ADDED, RENAME, DELETED, ADDED_AND_DOWNLOAD;
	}
	String playlistIdentifier;
	EditableType eventType;

	/**
	 * Only the type is set here; playlistIdentifier stays null until its setter is called.
	 */
	public EditablePlaylistChangedEvent(final EditableType type) {
		this.eventType = type;
	}

	public EditableType getEventType() {
		return eventType;
	}

	public void setEventType(final EditableType eventType) {
		this.eventType = eventType;
	}

	public String getPlaylistIdentifier() {
		return playlistIdentifier;
	}

	public void setPlaylistIdentifier(final String playlistIdentifier) {
		this.playlistIdentifier = playlistIdentifier;
	}

}
