/*
 * Binds the fragment's view fields to the views of its layout by id and releases them again. The
 * constructor fills each field from the inflated source view. unbind sets the fields back to null,
 * so the fragment no longer references the old view tree.
 */
package ro.pelletix.music.ui.onboarding;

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

public class LikeUnlikeContentFragment_ViewBinding<T extends LikeUnlikeContentFragment> extends BaseFragment_ViewBinding<T> {
    /**
     * Must run on the UI thread. findRequiredViewAsType throws an IllegalStateException naming the
     * field when an id is missing or the view has another type, so the layout must hold every id
     * listed here.
     */
    @UiThread
    public LikeUnlikeContentFragment_ViewBinding(T target, View source) {
        // The base binding runs first, so the fragment's inherited fields are bound before these.
        super(target, source);

        target.mSwipeStack = Utils.findRequiredViewAsType(source, R.id.like_unlike_center_swipe_view, "field 'mSwipeStack'", SwipeStack.class);
        target.mUnlikeButton = Utils.findRequiredViewAsType(source, R.id.like_unlike_unlike_button, "field 'mUnlikeButton'", ImageView.class);
        target.mLikeButton = Utils.findRequiredViewAsType(source, R.id.like_unlike_like_button, "field 'mLikeButton'", ImageView.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'mEmptyTextView'", TextView.class);
        target.mEmptyContainer = Utils.findRequiredViewAsType(source, R.id.empty_container, "field 'mEmptyContainer'", RelativeLayout.class);
        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", RelativeLayout.class);
        target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
        target.mSongTitleTextView = Utils.findRequiredViewAsType(source, R.id.song_title_text_view, "field 'mSongTitleTextView'", TextView.class);
        target.mArtistNameTextView = Utils.findRequiredViewAsType(source, R.id.artist_name_text_view, "field 'mArtistNameTextView'", TextView.class);
        target.mFinishedTextView = Utils.findRequiredViewAsType(source, R.id.finished_text_view, "field 'mFinishedTextView'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        // Keeps a local reference to the target before super.unbind() runs, so the fields below
        // can still be reached.
        T target = this.target;

        super.unbind();

        target.mSwipeStack = null;
        target.mUnlikeButton = null;
        target.mLikeButton = null;
        target.mEmptyTextView = null;
        target.mEmptyContainer = null;
        target.mContentContainer = null;
        target.mBackground = null;
        target.mSongTitleTextView = null;
        target.mArtistNameTextView = null;
        target.mFinishedTextView = null;
        target.mToolbar = null;
        target.mLoadingView = null;
    }
}
