/*
 * Binds the onboarding fragment's views with ButterKnife. The constructor first lets the base
 * binding bind its views, then looks up each required view by id in the inflated layout and
 * assigns it to the matching fragment field. unbind reverses this by clearing every field, so the
 * fragment keeps no references to a destroyed view tree.
 */
package ro.pelletix.music.ui.onboarding;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseFragment_ViewBinding;

public class OnboardingFragment_ViewBinding<T extends OnboardingFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public OnboardingFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup fails with a message naming the field if the id is missing or the view has a
    // different type.
    target.mSearchContainer = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'mSearchContainer'", RelativeLayout.class);
    target.mLikeUnlikeFrameLayout = Utils.findRequiredViewAsType(source, R.id.like_unlike_frame_layout, "field 'mLikeUnlikeFrameLayout'", FrameLayout.class);
    target.mLetusKnowTextView = Utils.findRequiredViewAsType(source, R.id.let_us_know_text_view, "field 'mLetusKnowTextView'", TextView.class);
    target.mTopSearchLayout = Utils.findRequiredViewAsType(source, R.id.top_search_layout, "field 'mTopSearchLayout'", RelativeLayout.class);
    target.mCancelAction = Utils.findRequiredViewAsType(source, R.id.cancel_action, "field 'mCancelAction'", Button.class);
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.onboarding_search_edit_text, "field 'mSearchEditText'", EditText.class);
    target.mSuggestionsList = Utils.findRequiredViewAsType(source, R.id.suggestions_List, "field 'mSuggestionsList'", ListView.class);
    target.mOnboardingBottomButton = Utils.findRequiredViewAsType(source, R.id.onboarding_bottom_button, "field 'mOnboardingBottomButton'", Button.class);
    target.mTopRightProgressTextView = Utils.findRequiredViewAsType(source, R.id.top_right_progress_text_view, "field 'mTopRightProgressTextView'", TextView.class);
    target.mTopRightSearchProgressTextView = Utils.findRequiredViewAsType(source, R.id.top_right_search_progress_text_view, "field 'mTopRightSearchProgressTextView'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    // After this, the fragment's null checks on these fields guard the callbacks that can still
    // arrive.
    target.mSearchContainer = null;
    target.mLikeUnlikeFrameLayout = null;
    target.mLetusKnowTextView = null;
    target.mTopSearchLayout = null;
    target.mCancelAction = null;
    target.mSearchEditText = null;
    target.mSuggestionsList = null;
    target.mOnboardingBottomButton = null;
    target.mTopRightProgressTextView = null;
    target.mTopRightSearchProgressTextView = null;
    target.mToolbar = null;
  }
}
