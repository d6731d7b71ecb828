/*
 * Wires a PlaylistHolder to its item layout. The constructor finds each required child view in the
 * source view by id, casts it to the field's type and stores it on the target. It also attaches
 * debounced click listeners that forward taps on the card container to onItemClicked and taps on
 * the overflow button to onOverflowClicked. The two clickable views are kept in fields so that
 * unbind can later detach their listeners, null every view field on the holder and drop the
 * target.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;

public class SearchPlaylistRecyclerAdapter$PlaylistHolder_ViewBinding<T extends SearchPlaylistRecyclerAdapter.PlaylistHolder> implements Unbinder {
  protected T target;

  /**
   * Card container view, kept only so unbind can remove its click listener.
   */
  private View view2131755688;

  private View view2131755788;

  @UiThread
  public SearchPlaylistRecyclerAdapter$PlaylistHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, so a failed lookup reports
    // which binding needed this id.
    view = Utils.findRequiredView(source, R.id.irp_card_container, "field 'containerCV' and method 'onItemClicked'");
    target.containerCV = Utils.castView(view, R.id.irp_card_container, "field 'containerCV'", CardView.class);
    view2131755688 = view;
    // The anonymous listener captures the target holder, so it holds a reference to the holder
    // until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClicked();
      }
    });
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_title, "field 'titleTV'", TextView.class);
    target.subtitleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_subtitle, "field 'subtitleTV'", TextView.class);
    target.thumbSIV = Utils.findRequiredViewAsType(source, R.id.irp_siv_thumb, "field 'thumbSIV'", SquareImageViewPicasso.class);
    target.unavailable = Utils.findRequiredViewAsType(source, R.id.irp_siv_unavailable, "field 'unavailable'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.irp_ib_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.irp_ib_overflow, "field 'overflowIB'", ImageButton.class);
    // Overflow button view, stored for the same listener cleanup in unbind.
    view2131755788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOverflowClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.containerCV = null;
    target.titleTV = null;
    target.subtitleTV = null;
    target.thumbSIV = null;
    target.unavailable = null;
    target.overflowIB = null;

    // Removing the listeners drops their captured references to the holder before the fields
    // themselves are cleared.
    view2131755688.setOnClickListener(null);
    view2131755688 = null;
    view2131755788.setOnClickListener(null);
    view2131755788 = null;

    this.target = null;
  }
}
