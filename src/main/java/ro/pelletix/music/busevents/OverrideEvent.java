/*
 * Bus event pairing a new identifier with an override flag, both fixed at construction.
 */
package ro.pelletix.music.busevents;

public class OverrideEvent {

	private String newId;
	private boolean mOverride;

	public OverrideEvent(final String newID, final boolean override) {
		this.newId = newID;
		this.mOverride = override;
	}

	public String getNewId() {
		return newId;
	}

	public boolean isOverride() {
		return mOverride;
	}
}
