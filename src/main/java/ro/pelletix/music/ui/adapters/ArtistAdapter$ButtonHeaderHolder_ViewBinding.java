/*
 * Connects the four views of a button header row to the fields of its holder and later detaches
 * them. The constructor looks up each view by ID inside the row's view and assigns it to the
 * holder; unbind clears the same fields and then the stored holder.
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

public class ArtistAdapter$ButtonHeaderHolder_ViewBinding<T extends ArtistAdapter.ButtonHeaderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ArtistAdapter$ButtonHeaderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the ID is missing from the row or the
    // view has another type, so the layout must contain all four IDs.
    target.playIB = Utils.findRequiredViewAsType(source, R.id.irhb_ib_play, "field 'playIB'", ImageButton.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irhb_tv_title, "field 'titleTV'", TextView.class);
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.irhb_tv_description, "field 'descriptionTV'", TextView.class);
    target.actionBtn = Utils.findRequiredViewAsType(source, R.id.irhb_btn_more, "field 'actionBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playIB = null;
    target.titleTV = null;
    target.descriptionTV = null;
    target.actionBtn = null;

    this.target = null;
  }
}
