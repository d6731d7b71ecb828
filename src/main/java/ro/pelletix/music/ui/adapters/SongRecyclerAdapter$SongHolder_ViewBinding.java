/*
 * Looks up each view of a song row by id, stores it in the matching SongHolder field and sends
 * clicks on the overflow button to the holder's onOverflowClicked. The constructor fills all
 * eleven fields. unbind nulls those fields, detaches the click listener and clears target, so
 * calling unbind a second time throws IllegalStateException.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;

public class SongRecyclerAdapter$SongHolder_ViewBinding<T extends SongRecyclerAdapter.SongHolder> implements Unbinder {
  protected T target;

  /**
   * Keeps the overflow button after binding so that unbind can detach its click listener.
   */
  private View view2131755711;

  @UiThread
  public SongRecyclerAdapter$SongHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call fails with an exception if the id is absent from source or
    // the view has a different class; the quoted text names the field in that error.
    target.thumnailNIV = Utils.findRequiredViewAsType(source, R.id.song_iv_thumb, "field 'thumnailNIV'", SquareImageViewPicasso.class);
    target.unavailableIV = Utils.findRequiredViewAsType(source, R.id.song_iv_unavailable, "field 'unavailableIV'", ImageView.class);
    target.playIndicator = Utils.findRequiredViewAsType(source, R.id.quick_playIndicator, "field 'playIndicator'", ImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.song_tv_title, "field 'titleTV'", TextView.class);
    target.artistTV = Utils.findRequiredViewAsType(source, R.id.song_tv_artist, "field 'artistTV'", TextView.class);
    // The overflow view is fetched untyped because it serves twice: castView turns it into the
    // overflowIB field, and it is kept in view2131755711 as the click source.
    view = Utils.findRequiredView(source, R.id.song_btn_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.song_btn_overflow, "field 'overflowIB'", ImageButton.class);
    view2131755711 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been posted
    // back, so rapid taps call onOverflowClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverflowClicked();
      }
    });
    target.downloadMarkIV = Utils.findRequiredViewAsType(source, R.id.song_iv_offline, "field 'downloadMarkIV'", ImageView.class);
    target.downloadContainer = Utils.findRequiredViewAsType(source, R.id.song_offline_container, "field 'downloadContainer'", FrameLayout.class);
    target.downloadProgressIV = Utils.findRequiredViewAsType(source, R.id.song_progress_iv_offline, "field 'downloadProgressIV'", ImageView.class);
    target.downloadWaitingIV = Utils.findRequiredViewAsType(source, R.id.song_waiting_iv_offline, "field 'downloadWaitingIV'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.horizontal_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is set to null at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumnailNIV = null;
    target.unavailableIV = null;
    target.playIndicator = null;
    target.titleTV = null;
    target.artistTV = null;
    target.overflowIB = null;
    target.downloadMarkIV = null;
    target.downloadContainer = null;
    target.downloadProgressIV = null;
    target.downloadWaitingIV = null;
    target.progressBar = null;

    // Removing the listener drops the anonymous listener's reference to target, so the button no
    // longer keeps the holder reachable.
    view2131755711.setOnClickListener(null);
    view2131755711 = null;

    this.target = null;
  }
}
