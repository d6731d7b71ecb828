/*
 * Connects a SongHolder to the views of one inflated song row. The constructor looks up each
 * required child by id, stores it in the holder's field, and wires the overflow button to the
 * holder's onOverflowClicked. unbind reverses this by clearing every field and the overflow
 * listener, and it can run only once per binding.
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

/**
 * Holder for the songs in the list. They are for MiniPlaylist
 */

public class SongsAdapter$SongHolder_ViewBinding<T extends SongsAdapter.SongHolder> implements Unbinder {
  /**
   * Holder that receives the views. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * Kept so unbind can still detach the click listener after target.overflow has been cleared.
   */
  private View overflowView;

  @UiThread
  public SongsAdapter$SongHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the row layout lacks the id or holds a view of another type; the
    // quoted text names the field in that error.
    target.thumb = Utils.findRequiredViewAsType(source, R.id.song_iv_thumb, "field 'thumb'", SquareImageViewPicasso.class);
    target.playIndicator = Utils.findRequiredViewAsType(source, R.id.quick_playIndicator, "field 'playIndicator'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.song_tv_title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.song_tv_artist, "field 'artist'", TextView.class);
    view = Utils.findRequiredView(source, R.id.song_btn_overflow, "field 'overflow' and method 'onOverflowClicked'");
    target.overflow = Utils.castView(view, R.id.song_btn_overflow, "field 'overflow'", ImageButton.class);
    overflowView = view;
    // The debouncing listener ignores rapid repeat taps, so a quick burst of taps reaches
    // onOverflowClicked once.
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
    target.unavailable = Utils.findRequiredViewAsType(source, R.id.song_iv_unavailable, "field 'unavailable'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.horizontal_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of running on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thumb = null;
    target.playIndicator = null;
    target.title = null;
    target.artist = null;
    target.overflow = null;
    target.downloadMarkIV = null;
    target.downloadContainer = null;
    target.downloadProgressIV = null;
    target.downloadWaitingIV = null;
    target.unavailable = null;
    target.progressBar = null;

    // Removing the listener means the row view no longer holds the anonymous class, and through it
    // the holder.
    overflowView.setOnClickListener(null);
    overflowView = null;

    this.target = null;
  }
}
