/*
 * Bus event carrying a class name as a string, set at construction and replaceable through the
 * setter.
 */
package ro.pelletix.music.busevents;

public class FavoritesStateChangedEvent {

	String classChanged;

	public FavoritesStateChangedEvent(final String className) {
		this.classChanged = className;
	}

	public String getClassChanged() {
		return classChanged;
	}

	public void setClassChanged(final String classChanged) {
		this.classChanged = classChanged;
	}

}
