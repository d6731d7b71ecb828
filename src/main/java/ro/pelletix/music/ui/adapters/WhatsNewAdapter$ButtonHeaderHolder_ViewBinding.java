/*
 * Fills a header row holder's title, action button, description and play button from the row's
 * view, and clears all four on unbind so the holder stops pointing at them.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class WhatsNewAdapter$ButtonHeaderHolder_ViewBinding<T extends WhatsNewAdapter.ButtonHeaderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public WhatsNewAdapter$ButtonHeaderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the row's view or names a view of another
    // class, so the layout must contain all four with these types.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irhb_tv_title, "field 'titleTV'", TextView.class);
    target.actionBtn = Utils.findRequiredViewAsType(source, R.id.irhb_btn_more, "field 'actionBtn'", Button.class);
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.irhb_tv_description, "field 'descriptionTV'", TextView.class);
    target.playIB = Utils.findRequiredViewAsType(source, R.id.irhb_ib_play, "field 'playIB'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws here, because the first unbind sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTV = null;
    target.actionBtn = null;
    target.descriptionTV = null;
    target.playIB = null;

    this.target = null;
  }
}
