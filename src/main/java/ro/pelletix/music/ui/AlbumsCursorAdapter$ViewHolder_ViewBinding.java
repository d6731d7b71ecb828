/*
 * Fills the five view fields of an albums grid ViewHolder from an item layout and clears them on
 * unbind. The constructor looks up each view by id and casts it to the expected type, and it fails
 * if a view is missing or has the wrong type. unbind nulls the same fields and then the target, so
 * a second call throws.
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

public class AlbumsCursorAdapter$ViewHolder_ViewBinding<T extends AlbumsCursorAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AlbumsCursorAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // These lookups must succeed before the adapter's newView styles the title and artist and
    // attaches the overflow listener.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumb = null;
    target.title = null;
    target.artist = null;
    target.overflow = null;
    target.unavailable = null;

    this.target = null;
  }
}
