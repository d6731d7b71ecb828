/*
 * Connects GenderSelectionFragment's view fields to the views of an inflated layout and later
 * releases them. The constructor runs after the base binding and looks up each required view by id
 * in source, casting it to the field's type. unbind() lets the base class release its own bindings
 * first, then nulls every field set here so the fragment keeps no view references after unbinding.
 */
package ro.pelletix.music.ui.onboarding.wheel;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import link.fls.swipestack.SwipeStack;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseFragment_ViewBinding;

public class GenderSelectionFragment_ViewBinding<T extends GenderSelectionFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public GenderSelectionFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup throws if the id is absent from source or the view is not of the given class;
    // the quoted field name only labels that error message.
    target.mRotatingWheel = Utils.findRequiredViewAsType(source, R.id.bottom_wheel_view, "field 'mRotatingWheel'", RotatingWheel.class);
    target.mRotatingWheelBackground = Utils.findRequiredViewAsType(source, R.id.rotating_wheel_background, "field 'mRotatingWheelBackground'", ImageView.class);
    target.mBackgroundView = Utils.findRequiredViewAsType(source, R.id.background_view, "field 'mBackgroundView'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mFinishTextView = Utils.findRequiredViewAsType(source, R.id.finished_text_view, "field 'mFinishTextView'", TextView.class);
    target.mLikeButton = Utils.findRequiredViewAsType(source, R.id.like_unlike_like_button, "field 'mLikeButton'", ImageView.class);
    target.mUnlikeButton = Utils.findRequiredViewAsType(source, R.id.like_unlike_unlike_button, "field 'mUnlikeButton'", ImageView.class);
    target.mSwipeStack = Utils.findRequiredViewAsType(source, R.id.like_unlike_center_swipe_view, "field 'mSwipeStack'", SwipeStack.class);
    target.mTopRightProgressTextView = Utils.findRequiredViewAsType(source, R.id.top_right_progress_text_view, "field 'mTopRightProgressTextView'", TextView.class);
    target.mSongTitleTextView = Utils.findRequiredViewAsType(source, R.id.song_name_text_view, "field 'mSongTitleTextView'", TextView.class);
    target.mSelectArtistTextView = Utils.findRequiredViewAsType(source, R.id.select_artists_text_view, "field 'mSelectArtistTextView'", TextView.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", RelativeLayout.class);
    target.mSelectContentLayout = Utils.findRequiredViewAsType(source, R.id.select_content_layout, "field 'mSelectContentLayout'", RelativeLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before super.unbind(), so the fields below are cleared on
    // that same fragment whatever the base class does with its own target reference.
    T target = this.target;

    super.unbind();
    // Every field assigned in the constructor is nulled here, so a new bound view field needs a
    // matching line in both places.
    target.mRotatingWheel = null;
    target.mRotatingWheelBackground = null;
    target.mBackgroundView = null;
    target.mToolbar = null;
    target.mFinishTextView = null;
    target.mLikeButton = null;
    target.mUnlikeButton = null;
    target.mSwipeStack = null;
    target.mTopRightProgressTextView = null;
    target.mSongTitleTextView = null;
    target.mSelectArtistTextView = null;
    target.mContentContainer = null;
    target.mSelectContentLayout = null;
    target.mLoadingView = null;
  }
}
