/*
 * Binds the views of one artist search result into a SearchArtistsRecyclerAdapter.ArtistHolder. It
 * sends debounced clicks on the card and the overflow button to onItemClicked and
 * onOverflowClicked. The constructor fills six view fields and keeps both clickable views. unbind
 * detaches their listeners, nulls every field and then the target. It is a one-time call: once the
 * target is gone, a further unbind throws.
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

public class SearchArtistsRecyclerAdapter$ArtistHolder_ViewBinding<T extends SearchArtistsRecyclerAdapter.ArtistHolder> implements Unbinder {
  protected T target;

  /**
   * The card container, which is kept only to remove its click listener on unbind.
   */
  private View view2131755688;

  /**
   * The overflow button, which is kept for the same reason.
   */
  private View view2131755788;

  @UiThread
  public SearchArtistsRecyclerAdapter$ArtistHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A single lookup feeds both the field and the click listener. castView rejects the view if it
    // is not a CardView.
    view = Utils.findRequiredView(source, R.id.irp_card_container, "field 'containerCV' and method 'onItemClicked'");
    target.containerCV = Utils.castView(view, R.id.irp_card_container, "field 'containerCV'", CardView.class);
    view2131755688 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_title, "field 'titleTV'", TextView.class);
    target.subtitleTV = Utils.findRequiredViewAsType(source, R.id.irp_tv_subtitle, "field 'subtitleTV'", TextView.class);
    target.thumbSIV = Utils.findRequiredViewAsType(source, R.id.irp_siv_thumb, "field 'thumbSIV'", SquareImageViewPicasso.class);
    // The overflow button follows the same pattern, with an ImageButton type check and its own
    // debounced listener.
    view = Utils.findRequiredView(source, R.id.irp_ib_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.irp_ib_overflow, "field 'overflowIB'", ImageButton.class);
    view2131755788 = view;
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
    // The target is nulled at the end of the first unbind, so any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.containerCV = null;
    target.titleTV = null;
    target.subtitleTV = null;
    target.thumbSIV = null;
    target.overflowIB = null;
    target.unavailableIV = null;

    // Clearing both listeners ends their references to the holder.
    view2131755688.setOnClickListener(null);
    view2131755688 = null;
    view2131755788.setOnClickListener(null);
    view2131755788 = null;

    this.target = null;
  }
}
