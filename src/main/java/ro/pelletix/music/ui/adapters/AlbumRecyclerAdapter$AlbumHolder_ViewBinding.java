/*
 * Wires the views of one album row into an AlbumHolder and later releases them. The constructor
 * looks up each required view by id in the row, casts it, stores it in the holder's fields, and
 * attaches debounced click listeners that forward taps on the card and on the overflow button to
 * the holder's onItemClicked and onOverflowClicked. It keeps its own references to those two
 * clickable views so that unbind can detach their listeners. unbind may run at most once after
 * construction.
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

public class AlbumRecyclerAdapter$AlbumHolder_ViewBinding<T extends AlbumRecyclerAdapter.AlbumHolder> implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, and a second unbind call detects that and throws.
   */
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener set on the card view.
   */
  private View containerView2131755688;

  private View overflowView2131755788;

  @UiThread
  public AlbumRecyclerAdapter$AlbumHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the row has no view with this id, so a missing view fails at bind
    // time rather than showing up later as a null field. The description string names both the
    // field and the method in that error.
    view = Utils.findRequiredView(source, R.id.irp_card_container, "field 'containerCV' and method 'onItemClicked'");
    target.containerCV = Utils.castView(view, R.id.irp_card_container, "field 'containerCV'", CardView.class);
    containerView2131755688 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap on the card
    // calls onItemClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_title, "field 'titleTV'", TextView.class);
    target.subtitleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_subtitle, "field 'subtitleTV'", TextView.class);
    target.thumbSIV = Utils.findRequiredViewAsType(source, R.id.irp_siv_thumb, "field 'thumbSIV'", SquareImageViewPicasso.class);
    view = Utils.findRequiredView(source, R.id.irp_ib_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.irp_ib_overflow, "field 'overflowIB'", ImageButton.class);
    overflowView2131755788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverflowClicked();
      }
    });
    target.unavailableIV = Utils.findRequiredViewAsType(source, R.id.irp_siv_unavailable, "field 'unavailableIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.containerCV = null;
    target.titleTV = null;
    target.subtitleTV = null;
    target.thumbSIV = null;
    target.overflowIB = null;
    target.unavailableIV = null;

    // The listeners are detached before the references are dropped, so the views no longer hold
    // listener objects that capture target.
    containerView2131755688.setOnClickListener(null);
    containerView2131755688 = null;
    overflowView2131755788.setOnClickListener(null);
    overflowView2131755788 = null;

    this.target = null;
  }
}
