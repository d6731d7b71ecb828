/*
 * Binds a SuggestContentHolder's two view fields to views looked up by id in the item layout
 * passed as source, and clears them again in unbind. The constructor fills the fields. A single
 * unbind then sets both fields and the stored target to null.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class SearchSuggestContentRecyclerAdapter$SuggestContentHolder_ViewBinding<T extends SearchSuggestContentRecyclerAdapter.SuggestContentHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchSuggestContentRecyclerAdapter$SuggestContentHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.top_irp_card_container, "field 'container'", LinearLayout.class);
    target.suggestContentButton = Utils.findRequiredViewAsType(source, R.id.suggest_content_button, "field 'suggestContentButton'", RelativeLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so a second call fails here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.suggestContentButton = null;

    this.target = null;
  }
}
