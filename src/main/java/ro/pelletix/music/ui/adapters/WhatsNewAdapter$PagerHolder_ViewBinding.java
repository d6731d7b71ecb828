/*
 * Binds the auto-scrolling view pager of a carousel row to its holder, and nulls it on unbind so
 * the holder no longer refers to the view.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class WhatsNewAdapter$PagerHolder_ViewBinding<T extends WhatsNewAdapter.PagerHolder> implements Unbinder {
  protected T target;

  @UiThread
  public WhatsNewAdapter$PagerHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The id must name an AutoScrollViewPager in the row's view, or construction throws.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.irp_bvp_slider, "field 'viewPager'", AutoScrollViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, as target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;

    this.target = null;
  }
}
