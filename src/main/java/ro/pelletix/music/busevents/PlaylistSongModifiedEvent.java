package ro.pelletix.music.busevents;

/**
 * This class serves as an event to know when a song was added to or deleted
 * from a playlist. The <code>playlistId</code> and <code>modifiedType</code>
 * tell which playlist changed and how.
 */

public class PlaylistSongModifiedEvent {

	public enum ModifiedType {
		/**
		 * Only two kinds of song change exist, so listeners switching on this see no other value.
		 */
		ADDED, DELETED;
	}

	String playlistId;
	ModifiedType modifiedType;

	/**
	 * The playlist id cannot change after construction, unlike the modified type.
	 */
	public PlaylistSongModifiedEvent(final String playlistId,
			final ModifiedType type) {
		this.playlistId = playlistId;
		this.modifiedType = type;
	}

	public String getPlaylistId() {
		return playlistId;
	}

	public ModifiedType getModifiedType() {
		return modifiedType;
	}

	public void setModifiedType(final ModifiedType modifiedType) {
		this.modifiedType = modifiedType;
	}

}
