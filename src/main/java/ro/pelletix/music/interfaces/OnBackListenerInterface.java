package ro.pelletix.music.interfaces;

public interface OnBackListenerInterface {
    /**
     * @return true if need to consume the event
     * false otherwise
     */
    boolean onBackPressed();

    /**
     * Reports whether this listener was restored from the back stack.
     */
    boolean isRestoredFromBackstack();
}
