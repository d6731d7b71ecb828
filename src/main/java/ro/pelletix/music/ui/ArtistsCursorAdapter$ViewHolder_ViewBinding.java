/*
 * Fills the five view fields of an artists grid ViewHolder from the shared grid item layout and
 * clears them on unbind. Each view is looked up by id and cast to its type, and the constructor
 * fails if a view is missing. unbind nulls the same fields and then the target, so calling it
 * twice throws.
 */
package ro.pelletix.music.ui;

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

public class ArtistsCursorAdapter$ViewHolder_ViewBinding<T extends ArtistsCursorAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ArtistsCursorAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.thumb = Utils.findRequiredViewAsType(source, R.id.grid_iv_thumb, "field 'thumb'", SquareImageViewPicasso.class);
    target.unavailable = Utils.findRequiredViewAsType(source, R.id.grid_iv_unavailable, "field 'unavailable'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.grid_tv_title, "field 'title'", TextView.class);
    // The album-count field is bound to the layout's artist text view, because artist items reuse
    // the album grid layout.
    target.noAlbums = Utils.findRequiredViewAsType(source, R.id.grid_tv_artist, "field 'noAlbums'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.grid_btn_overflow, "field 'overflow'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumb = null;
    target.unavailable = null;
    target.title = null;
    target.noAlbums = null;
    target.overflow = null;

    this.target = null;
  }
}
