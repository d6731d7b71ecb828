/*
 * Binds the search holder's searchSongsView to the view ils_vi_search, failing with an error
 * naming the field when the view is missing; unbind clears the field and the target, and a second
 * unbind throws.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class ArtistFragment$ArtistAdapter$SearchViewHolder_ViewBinding<T extends ArtistFragment.ArtistAdapter.SearchViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ArtistFragment$ArtistAdapter$SearchViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.searchSongsView = Utils.findRequiredViewAsType(source, R.id.ils_vi_search, "field 'searchSongsView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchSongsView = null;

    this.target = null;
  }
}
