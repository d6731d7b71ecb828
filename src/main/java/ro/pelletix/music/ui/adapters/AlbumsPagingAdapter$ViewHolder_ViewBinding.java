/*
 * Looks up the five views of an album grid cell by id, assigns them to a ViewHolder, and clears
 * them again on unbind. Each lookup fails immediately if the id is missing or the view has a
 * different type. No click listeners are set here, because the adapter attaches its own overflow
 * listener.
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

public class AlbumsPagingAdapter$ViewHolder_ViewBinding<T extends AlbumsPagingAdapter.ViewHolder> implements Unbinder {
  /**
   * Set to null after unbind, which makes any later unbind call throw.
   */
  protected T target;

  @UiThread
  public AlbumsPagingAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.thumb = Utils.findRequiredViewAsType(source, R.id.grid_iv_thumb, "field 'thumb'", SquareImageViewPicasso.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.grid_tv_title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.grid_tv_artist, "field 'artist'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.grid_btn_overflow, "field 'overflow'", ImageButton.class);
    target.unavailable = Utils.findRequiredViewAsType(source, R.id.grid_iv_unavailable, "field 'unavailable'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumb = null;
    target.title = null;
    target.artist = null;
    target.overflow = null;
    target.unavailable = null;

    this.target = null;
  }
}
