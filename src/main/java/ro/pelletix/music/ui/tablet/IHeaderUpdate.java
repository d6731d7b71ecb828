/*
 * Lets a host activity receive a details title, a list of ids and an isSong flag.
 */
package ro.pelletix.music.ui.tablet;

public interface IHeaderUpdate {
    public void updateDetails(String title, String[] ids, boolean isSong);
}
