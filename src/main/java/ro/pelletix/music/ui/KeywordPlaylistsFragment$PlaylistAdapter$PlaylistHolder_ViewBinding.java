/*
 * Binds a playlist grid cell's views to the fields of a PlaylistHolder and routes overflow-button
 * clicks to its onOverflowClicked method. The constructor looks up each view in the cell's root
 * view and stores the holder. unbind later nulls those fields and detaches the click listener, and
 * it may run only once per binding.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;

public class KeywordPlaylistsFragment$PlaylistAdapter$PlaylistHolder_ViewBinding<T extends KeywordPlaylistsFragment.PlaylistAdapter.PlaylistHolder> implements Unbinder {
  protected T target;

  /**
   * Keeps the overflow button so unbind can remove the listener attached in the constructor.
   */
  private View view2131755693;

  @UiThread
  public KeywordPlaylistsFragment$PlaylistAdapter$PlaylistHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the layout lacks that id or the
    // view has another type.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.grid_tv_title, "field 'titleTV'", TextView.class);
    target.subtitleTV = Utils.findRequiredViewAsType(source, R.id.grid_tv_artist, "field 'subtitleTV'", TextView.class);
    target.thumbSIV = Utils.findRequiredViewAsType(source, R.id.grid_iv_thumb, "field 'thumbSIV'", SquareImageViewPicasso.class);
    target.unavailableIV = Utils.findRequiredViewAsType(source, R.id.grid_iv_unavailable, "field 'unavailableIV'", ImageView.class);
    // The overflow view is fetched once and then cast, because it serves both the overflowIB field
    // and the click handler.
    view = Utils.findRequiredView(source, R.id.grid_btn_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.grid_btn_overflow, "field 'overflowIB'", ImageButton.class);
    view2131755693 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap opens one popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverflowClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call lands here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTV = null;
    target.subtitleTV = null;
    target.thumbSIV = null;
    target.unavailableIV = null;
    target.overflowIB = null;

    view2131755693.setOnClickListener(null);
    view2131755693 = null;


    this.target = null;
  }
}
