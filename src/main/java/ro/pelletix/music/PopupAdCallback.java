/*
 * Declares a single callback invoked when a popup ad is finished.
 */
package ro.pelletix.music;

public interface PopupAdCallback {
    public void onCompleted();
}
