package ro.pelletix.music.busevents;

/**
 * Used to communicate in the app when it should show the hint of the player
 */
public class HintEvent {

	boolean mShowHint;
	String mDescription;
	boolean mImmediate;

	/**
	 * The boolean form leaves the description null and is never immediate.
	 */
	public HintEvent(final boolean showHint) {
		this.mShowHint = showHint;
		this.mImmediate = false;
	}
	
	/**
	 * A description always shows the hint, and shows it immediately.
	 */
	public HintEvent(final String description) {
		this.mShowHint = true;
		this.mDescription = description;
		this.mImmediate = true;
	}

	public boolean showHint() {
		return mShowHint;
	}

	public String getDescription() {
		return mDescription;
	}

	public boolean isImmediate() {
		return mImmediate;
	}
}
