package ro.pelletix.music.busevents;

import ro.pelletix.music.model.retrofit.Keyword;

/**
 * This event is fired when a {@link Keyword} is changed.
 */

public class KeywordChangedEvent {

	private Keyword mKeyword;

	/**
	 * The keyword is held by reference, and no setter replaces it.
	 */
	public KeywordChangedEvent(final Keyword keyword) {
		this.mKeyword = keyword;
	}

	public Keyword getKeyword() {
		return mKeyword;
	}
}
