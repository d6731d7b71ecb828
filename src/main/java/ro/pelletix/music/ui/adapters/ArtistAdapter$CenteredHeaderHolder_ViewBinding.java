/*
 * Connects the title and description text views of a centered header row to its holder's fields
 * and detaches them again: the constructor assigns them from the row's view, and unbind nulls them
 * and the stored holder.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class ArtistAdapter$CenteredHeaderHolder_ViewBinding<T extends ArtistAdapter.CenteredHeaderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ArtistAdapter$CenteredHeaderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Both lookups fail with an exception naming the field if the ID is absent or the view is not
    // a TextView.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irhc_tv_title, "field 'titleTV'", TextView.class);
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.irhc_tv_description, "field 'descriptionTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a repeated unbind because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTV = null;
    target.descriptionTV = null;

    this.target = null;
  }
}
