/*
 * Binds the views of one radio list item into a RadioRecyclerAdapter.RadioHolder and routes a
 * debounced click on the card container to the holder's onItemClicked. The constructor fills the
 * holder's four view fields by id and keeps the clicked view, so that unbind can detach its
 * listener later. unbind clears every field it set and then the target. It may run only once after
 * construction, because a second call throws.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class RadioRecyclerAdapter$RadioHolder_ViewBinding<T extends RadioRecyclerAdapter.RadioHolder> implements Unbinder {
  protected T target;

  /**
   * Holds the card container that carries the click listener, so unbind can remove that listener.
   */
  private View view2131755688;

  @UiThread
  public RadioRecyclerAdapter$RadioHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the layout lacks the id, so a layout missing any of these views
    // breaks the holder's construction.
    target.container = Utils.findRequiredView(source, R.id.irr_container, "field 'container'");
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irr_tv_title, "field 'titleTV'", TextView.class);
    target.thumbIV = Utils.findRequiredViewAsType(source, R.id.irr_iv_thumb, "field 'thumbIV'", ImageView.class);
    target.unavailableIV = Utils.findRequiredViewAsType(source, R.id.irr_iv_unavailable, "field 'unavailableIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.irp_card_container, "method 'onItemClicked'");
    view2131755688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is set to null at the end of unbind, so a repeated unbind ends up here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.titleTV = null;
    target.thumbIV = null;
    target.unavailableIV = null;

    // Removing the listener ends the anonymous listener's hold on the target.
    view2131755688.setOnClickListener(null);
    view2131755688 = null;

    this.target = null;
  }
}
