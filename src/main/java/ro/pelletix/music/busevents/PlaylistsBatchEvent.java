package ro.pelletix.music.busevents;

/**
 * Posted when a batch of playlists was stored. The type names the batch, "playlists_mine" or
 * "playlists_followed".
 */
public class PlaylistsBatchEvent {

	private final String mType;

	public PlaylistsBatchEvent(final String type) {
		mType = type;
	}

	public String getType() {
		return mType;
	}
}
