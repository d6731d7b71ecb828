/*
 * Assigns the five views of an artist grid cell to an ArtistsPagingAdapter.ViewHolder by id, and
 * nulls them on unbind. The grid_tv_artist view is bound to the noAlbums field, which the adapter
 * fills with the album count. Each lookup fails at once on a missing id or a wrong view type.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;

public class ArtistsPagingAdapter$ViewHolder_ViewBinding<T extends ArtistsPagingAdapter.ViewHolder> implements Unbinder {
  /**
   * Cleared by unbind, and its null value marks the binding as already released.
   */
  protected T target;

  @UiThread
  public ArtistsPagingAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.thumb = Utils.findRequiredViewAsType(source, R.id.grid_iv_thumb, "field 'thumb'", SquareImageViewPicasso.class);
    target.unavailable = Utils.findRequiredViewAsType(source, R.id.grid_iv_unavailable, "field 'unavailable'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.grid_tv_title, "field 'title'", TextView.class);
    target.noAlbums = Utils.findRequiredViewAsType(source, R.id.grid_tv_artist, "field 'noAlbums'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.grid_btn_overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumb = null;
    target.unavailable = null;
    target.title = null;
    target.noAlbums = null;
    target.overflow = null;

    this.target = null;
  }
}
