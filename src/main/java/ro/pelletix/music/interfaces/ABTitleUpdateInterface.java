/*
 * Single no-argument callback that implementers use to handle a title update.
 */
package ro.pelletix.music.interfaces;

public interface ABTitleUpdateInterface {
    void onABTitleUpdate();
}
