/*
 * Connects a SwipeCardsAdapter.ViewHolder to the views of one card. The constructor looks up each
 * required child by id and stores it in the holder, and unbind clears those fields once. No
 * listeners are attached here; the adapter sets the play button's listeners itself.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

/**
 * Holder for the Like/unlike section from welcome tour
 */

public class SwipeCardsAdapter$ViewHolder_ViewBinding<T extends SwipeCardsAdapter.ViewHolder> implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which makes a second unbind throw.
   */
  protected T target;

  @UiThread
  public SwipeCardsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the card layout lacks the id or holds a view of another type, naming
    // the field in the message.
    target.mCenterImageView = Utils.findRequiredViewAsType(source, R.id.like_unlike_center_image_view, "field 'mCenterImageView'", ImageView.class);
    target.mPlayIndicator = Utils.findRequiredViewAsType(source, R.id.play_indicator, "field 'mPlayIndicator'", ImageView.class);
    target.mBufferIndicator = Utils.findRequiredViewAsType(source, R.id.buffering_indicator, "field 'mBufferIndicator'", ImageView.class);
    target.mSongTitleTextView = Utils.findRequiredViewAsType(source, R.id.like_unlike_song_title, "field 'mSongTitleTextView'", TextView.class);
    target.mArtistNameTextView = Utils.findRequiredViewAsType(source, R.id.like_unlike_artist_name, "field 'mArtistNameTextView'", TextView.class);
    target.mVisualLikeFeedbackLayout = Utils.findRequiredViewAsType(source, R.id.like_visual_feedback_layout, "field 'mVisualLikeFeedbackLayout'", RelativeLayout.class);
    target.mVisualUnlikeFeedbackLayout = Utils.findRequiredViewAsType(source, R.id.unlike_visual_feedback_layout, "field 'mVisualUnlikeFeedbackLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields makes the holder drop its references to the card's views.
    target.mCenterImageView = null;
    target.mPlayIndicator = null;
    target.mBufferIndicator = null;
    target.mSongTitleTextView = null;
    target.mArtistNameTextView = null;
    target.mVisualLikeFeedbackLayout = null;
    target.mVisualUnlikeFeedbackLayout = null;

    this.target = null;
  }
}
