/*
 * Connects the keyword container and progress bar of the tags row to its holder and routes clicks
 * on the container to the holder's empty-space handler. The container is also kept in
 * view2131755775 so that unbind, after clearing the fields, can remove the click listener; unbind
 * works once and throws if repeated.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class ArtistAdapter$TagsHolder_ViewBinding<T extends ArtistAdapter.TagsHolder> implements Unbinder {
  protected T target;

  private View view2131755775;

  @UiThread
  public ArtistAdapter$TagsHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding: the view is found once, kept in
    // view, and then cast to LinearLayout.
    target.mHolder = Utils.castView(view = Utils.findRequiredView(source, R.id.irkc_holder, "field 'mHolder' and method 'onEmptySpaceClicked'"), R.id.irkc_holder, "field 'mHolder'", LinearLayout.class);
    view2131755775 = view;
    // The debouncing listener filters rapid repeated clicks before it calls the handler on the
    // captured target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmptySpaceClicked();
      }
    });
    target.mLoaderPB = Utils.findRequiredViewAsType(source, R.id.irkc_pb_progress, "field 'mLoaderPB'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHolder = null;
    target.mLoaderPB = null;

    // Removing the listener stops later clicks from reaching a holder whose fields are already
    // null.
    view2131755775.setOnClickListener(null);
    view2131755775 = null;

    this.target = null;
  }
}
