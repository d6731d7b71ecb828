/*
 * Binds a tags row's holder layout and progress bar, and sends taps on that layout to the holder's
 * onEmptySpaceClicked. The tapped view is kept so unbind can remove its listener as well as clear
 * both fields.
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

public class WhatsNewAdapter$TagsHolder_ViewBinding<T extends WhatsNewAdapter.TagsHolder> implements Unbinder {
  protected T target;

  private View view0;

  @UiThread
  public WhatsNewAdapter$TagsHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is found first and cast separately so the raw view stays available for the
    // listener; the cast throws if it is not a LinearLayout.
    target.mHolder = Utils.castView(view = Utils.findRequiredView(source, R.id.irkc_holder, "field 'mHolder' and method 'onEmptySpaceClicked'"), R.id.irkc_holder, "field 'mHolder'", LinearLayout.class);
    view0 = view;
    // The debouncing listener ignores taps that follow the previous one too closely, so a quick
    // burst calls onEmptySpaceClicked once.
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

    target.mLoaderPB = null;
    target.mHolder = null;

    // Removing the listener drops its hold on the target, which would otherwise stay reachable
    // through the view.
    view0.setOnClickListener(null);
    view0 = null;

    this.target = null;
  }
}
