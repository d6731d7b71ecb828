package ro.pelletix.music.presentation;

/**
 * Every presenter in the app must either implement this interface or extend BasePresenter
 * indicating the view type that it wants to manage.
 */
public interface BasePresenter<V>
{
    /**
     * Called with the view this presenter manages once that view is attached.
     */
    void onViewAttached(V view);
}
