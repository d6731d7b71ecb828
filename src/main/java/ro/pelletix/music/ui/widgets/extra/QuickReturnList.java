/*
 * Contract through which QuickReturnHelper reads a list's content height and scroll offset.
 */
package ro.pelletix.music.ui.widgets.extra;

public interface QuickReturnList {
	public int getListHeight();
	
	public void computeScrollY();
	public boolean scrollYIsComputed();
	public int getComputedScrollY();	
}
