/*
 * Binds HomeAlbumsFragment's grid, progress bar and empty image from the inflated view by ID, and
 * clears them in unbind. A missing view, or one of the wrong type, throws while binding.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.extra.LoadMoreGridView;

public class HomeAlbumsFragment_ViewBinding<T extends HomeAlbumsFragment>  implements Unbinder {
    protected T target;

    @UiThread
    public HomeAlbumsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field name is used in the exception message when the view is absent.
        target.mGrid = Utils.findRequiredViewAsType(source, R.id.grid_loadmore, "field 'mGrid'", LoadMoreGridView.class);
        target.mEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mEmpty'", ProgressBar.class);
        target.mEmptyImg = Utils.findRequiredView(source, R.id.empty_iv, "field 'mEmptyImg'");

    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call throws here instead of clearing
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mGrid = null;
        target.mEmpty = null;
        target.mEmptyImg = null;


        this.target = null;

    }
}
