/*
 * Binds a SongHolder to its song item layout. The constructor finds each required child view by
 * id, casts it to the field's declared type and assigns it to the holder. The bound views cover
 * the thumbnail, play indicator, title and artist text, overflow button and the download status
 * views. Only the overflow button receives a listener here, a debounced one that calls
 * onOverflowClicked; taps on the whole row are handled in the holder's own constructor. unbind
 * nulls every bound field, removes that one listener and releases the target.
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

public class SearchSongRecyclerAdapter$SongHolder_ViewBinding<T extends SearchSongRecyclerAdapter.SongHolder> implements Unbinder {
  protected T target;

  /**
   * Overflow button view, held only so unbind can remove its click listener.
   */
  private View view2131755711;

  @UiThread
  public SearchSongRecyclerAdapter$SongHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is absent from the source view or the found view is not of the
    // requested type; the description string names the field in that failure.
    target.thumnailNIV = Utils.findRequiredViewAsType(source, R.id.song_iv_thumb, "field 'thumnailNIV'", SquareImageViewPicasso.class);
    target.unavailableIV = Utils.findRequiredViewAsType(source, R.id.song_iv_unavailable, "field 'unavailableIV'", ImageView.class);
    target.playIndicator = Utils.findRequiredViewAsType(source, R.id.quick_playIndicator, "field 'playIndicator'", ImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.song_tv_title, "field 'titleTV'", TextView.class);
    target.artistTV = Utils.findRequiredViewAsType(source, R.id.song_tv_artist, "field 'artistTV'", TextView.class);
    // The overflow button is looked up and cast in two steps because the uncast view is also
    // needed for the listener and for unbind.
    view = Utils.findRequiredView(source, R.id.song_btn_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.song_btn_overflow, "field 'overflowIB'", ImageButton.class);
    view2131755711 = view;
    // The listener captures the target holder and forwards each accepted tap to its
    // onOverflowClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    // Guards against a second unbind, which would find the target already cleared.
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

    // Clearing the listener releases the captured holder reference held by the anonymous listener.
    view2131755711.setOnClickListener(null);
    view2131755711 = null;

    this.target = null;
  }
}
