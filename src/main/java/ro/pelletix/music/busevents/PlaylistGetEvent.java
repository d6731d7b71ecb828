package ro.pelletix.music.busevents;

import java.io.Serializable;

/**
 * This event tells whether the fetched playlist is empty.
 */
public class PlaylistGetEvent implements Serializable {
	/**
	 * Stays false until setIsEmptyPlaylist is called, since no constructor takes it.
	 */
	private boolean mIsEmptyPlaylist;

	public boolean isEmptyPlaylist() {
		return mIsEmptyPlaylist;
	}

	public void setIsEmptyPlaylist(final boolean mIsEmptyPlaylist) {
		this.mIsEmptyPlaylist = mIsEmptyPlaylist;
	}

}
