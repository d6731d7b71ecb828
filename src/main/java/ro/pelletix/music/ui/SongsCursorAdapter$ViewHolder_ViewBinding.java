/*
 * Fills the eleven view fields of a SongsCursorAdapter.ViewHolder from one inflated song row and
 * clears them again on unbind. The holder's constructor calls ButterKnife.bind, which creates this
 * binding, so every field is set before that constructor goes on to style the title and artist.
 * Each lookup checks the view's class as well as its presence. A layout whose id points to a
 * different widget class therefore fails when the row is bound, not at first use.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;

public class SongsCursorAdapter$ViewHolder_ViewBinding<T extends SongsCursorAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SongsCursorAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.thumb = Utils.findRequiredViewAsType(source, R.id.song_iv_thumb, "field 'thumb'", SquareImageViewPicasso.class);
    target.playIndicator = Utils.findRequiredViewAsType(source, R.id.quick_playIndicator, "field 'playIndicator'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.song_tv_title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.song_tv_artist, "field 'artist'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.song_btn_overflow, "field 'overflow'", ImageButton.class);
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
    // The stored target doubles as the bound flag. A null target means unbind has already run, so
    // a second call fails loudly instead of passing silently.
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

    // Clearing the target last marks this binding as spent for the check above.
    this.target = null;
  }
}
