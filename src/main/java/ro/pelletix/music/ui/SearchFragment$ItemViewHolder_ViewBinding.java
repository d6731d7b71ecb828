/*
 * Connects the views of a search history row to the fields of its SearchFragment.ItemViewHolder
 * and later releases them. The constructor fills the three fields from the row view, and unbind
 * clears them; calling unbind a second time throws.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class SearchFragment$ItemViewHolder_ViewBinding<T extends SearchFragment.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchFragment$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // If a view id is missing from the inflated layout, the lookup throws, and the quoted field
    // name appears in the error message.
    target.container = Utils.findRequiredView(source, R.id.history_container, "field 'container'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.history_delete, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.history_title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.icon = null;
    target.title = null;

    this.target = null;
  }
}
