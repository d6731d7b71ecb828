/*
 * Binds the title and description text views of a centred header row to its holder, and clears
 * both on unbind before dropping the target.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class WhatsNewAdapter$CenteredHeaderHolder_ViewBinding<T extends WhatsNewAdapter.CenteredHeaderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public WhatsNewAdapter$CenteredHeaderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Both ids must exist in the row's view as TextViews, otherwise construction throws.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irhc_tv_title, "field 'titleTV'", TextView.class);
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.irhc_tv_description, "field 'descriptionTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTV = null;
    target.descriptionTV = null;

    this.target = null;
  }
}
