/*
 * Declares an empty class with no fields or methods.
 */
package ro.pelletix.music.ui;

public class HotFixRecyclerView {

}
