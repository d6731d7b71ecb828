/*
 * Connects a Slider to its player-handle layout. The constructor looks up nine required views by
 * id and stores them in the slider's fields, and unbind nulls those same fields so the slider
 * stops holding the views. No listeners are attached here, so unbinding only clears references.
 */
package ro.pelletix.music.ui.radio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;

public class Slider_ViewBinding<T extends Slider> implements Unbinder {
  protected T target;

  @UiThread
  public Slider_ViewBinding(T target, View source) {
    this.target = target;

    // The container is looked up as a plain View with no type check, unlike the other fields; a
    // missing id still throws, and the quoted text names the field.
    target.mPlayerContainer = Utils.findRequiredView(source, R.id.player_background_container, "field 'mPlayerContainer'");
    target.mSongTitle = Utils.findRequiredViewAsType(source, R.id.player_handle_title, "field 'mSongTitle'", TextView.class);
    target.mArtistTitle = Utils.findRequiredViewAsType(source, R.id.player_handle_artist, "field 'mArtistTitle'", TextView.class);
    target.mPlay = Utils.findRequiredViewAsType(source, R.id.player_handle_play, "field 'mPlay'", ImageButton.class);
    target.mNext = Utils.findRequiredViewAsType(source, R.id.player_handle_next, "field 'mNext'", ImageButton.class);
    // The typed lookup fails unless the view with this id is a SquareImageViewPicasso.
    target.mSongThumb = Utils.findRequiredViewAsType(source, R.id.player_handle_thumb, "field 'mSongThumb'", SquareImageViewPicasso.class);
    target.mProgressTop = Utils.findRequiredViewAsType(source, R.id.player_top_progress, "field 'mProgressTop'", ProgressBar.class);
    target.mPlayerPin = Utils.findRequiredViewAsType(source, R.id.player_pin, "field 'mPlayerPin'", ImageView.class);
    target.mPlayerQuicklist = Utils.findRequiredViewAsType(source, R.id.player_quicklist, "field 'mPlayerQuicklist'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPlayerContainer = null;
    target.mSongTitle = null;
    target.mArtistTitle = null;
    target.mPlay = null;
    target.mNext = null;
    target.mSongThumb = null;
    target.mProgressTop = null;
    target.mPlayerPin = null;
    target.mPlayerQuicklist = null;

    this.target = null;
  }
}
