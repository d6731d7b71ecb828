/*
 * Connects a playlist card's views to its PlaylistHolder: the constructor finds each required view
 * by id, stores it in the holder's fields, and gives the card container and the overflow button
 * debouncing click listeners that call onItemClicked and onOverflowClicked. unbind clears the
 * fields, removes both listeners and drops the target, so a second call throws
 * IllegalStateException.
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

public class PlaylistRecyclerAdapter$PlaylistHolder_ViewBinding<T extends PlaylistRecyclerAdapter.PlaylistHolder> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept apart from the holder's fields so unbind can remove their
   * listeners after those fields are nulled.
   */
  private View containerClickable;

  private View overflowClickable;

  @UiThread
  public PlaylistRecyclerAdapter$PlaylistHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.irp_card_container, "field 'containerCV' and method 'onItemClicked'");
    target.containerCV = Utils.castView(view, R.id.irp_card_container, "field 'containerCV'", CardView.class);
    containerClickable = view;
    // ButterKnife's debouncing listener skips clicks arriving before its posted re-enable runs, so
    // a fast double tap calls onItemClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
    // Each lookup throws if the id is absent from the row or the view has another type, so
    // item_recycler_playlist and the holder's field types must agree.
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_title, "field 'titleTV'", TextView.class);
    target.subtitleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_subtitle, "field 'subtitleTV'", TextView.class);
    target.thumbSIV = Utils.findRequiredViewAsType(source, R.id.irp_siv_thumb, "field 'thumbSIV'", SquareImageViewPicasso.class);
    target.unavailable = Utils.findRequiredViewAsType(source, R.id.irp_siv_unavailable, "field 'unavailable'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.irp_ib_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.irp_ib_overflow, "field 'overflowIB'", ImageButton.class);
    overflowClickable = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.containerCV = null;
    target.titleTV = null;
    target.subtitleTV = null;
    target.thumbSIV = null;
    target.unavailable = null;
    target.overflowIB = null;

    containerClickable.setOnClickListener(null);
    containerClickable = null;
    overflowClickable.setOnClickListener(null);
    overflowClickable = null;

    this.target = null;
  }
}
