/*
 * Binds each view field of OnboardingFinishedFragment to its view in the inflated layout by id,
 * and clears those fields again on unbind. The constructor lets BaseFragment_ViewBinding bind its
 * part first, then looks up each of the sixteen ids. unbind runs the base unbind before nulling
 * every field, so the fragment's view fields are null afterwards.
 */
package ro.pelletix.music.ui.onboarding;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseFragment_ViewBinding;

/**
 * Generic in T so that the fields can be assigned on any subclass of the fragment that this
 * binding is given.
 */
public class OnboardingFinishedFragment_ViewBinding<T extends OnboardingFinishedFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public OnboardingFinishedFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class; the quoted text names the field in that error.
    target.mPlayIndicator = Utils.findRequiredViewAsType(source, R.id.play_indicator, "field 'mPlayIndicator'", ImageView.class);
    target.mBufferingIndicator = Utils.findRequiredViewAsType(source, R.id.buffering_indicator, "field 'mBufferingIndicator'", ImageView.class);
    target.mBottomArtistFirst = Utils.findRequiredViewAsType(source, R.id.bottom_artist_first, "field 'mBottomArtistFirst'", ImageView.class);
    target.mBottomArtistSecond = Utils.findRequiredViewAsType(source, R.id.bottom_artist_second, "field 'mBottomArtistSecond'", ImageView.class);
    target.mBottomArtistThird = Utils.findRequiredViewAsType(source, R.id.bottom_artist_third, "field 'mBottomArtistThird'", ImageView.class);
    target.mButtonCloseFirst = Utils.findRequiredViewAsType(source, R.id.button_close_first, "field 'mButtonCloseFirst'", ImageView.class);
    target.mButtonCloseSecond = Utils.findRequiredViewAsType(source, R.id.button_close_second, "field 'mButtonCloseSecond'", ImageView.class);
    target.mButtonCloseThird = Utils.findRequiredViewAsType(source, R.id.button_close_third, "field 'mButtonCloseThird'", ImageView.class);
    target.mPersonalRadioTextView = Utils.findRequiredViewAsType(source, R.id.personal_radio_text_view, "field 'mPersonalRadioTextView'", TextView.class);
    target.mLoadingViewFirst = Utils.findRequiredViewAsType(source, R.id.loading_view_first, "field 'mLoadingViewFirst'", ProgressBar.class);
    target.mLoadingViewFirstBackground = Utils.findRequiredViewAsType(source, R.id.loading_view_first_background, "field 'mLoadingViewFirstBackground'", ImageView.class);
    target.mLoadingViewSecond = Utils.findRequiredViewAsType(source, R.id.loading_view_second, "field 'mLoadingViewSecond'", ProgressBar.class);
    target.mLoadingViewSecondBackground = Utils.findRequiredViewAsType(source, R.id.loading_view_second_background, "field 'mLoadingViewSecondBackground'", ImageView.class);
    target.mLoadingViewThird = Utils.findRequiredViewAsType(source, R.id.loading_view_third, "field 'mLoadingViewThird'", ProgressBar.class);
    target.mLoadingViewThirdBackground = Utils.findRequiredViewAsType(source, R.id.loading_view_third_background, "field 'mLoadingViewThirdBackground'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // The target is kept in a local first, so the fields below can still be cleared after
    // super.unbind runs.
    T target = this.target;

    super.unbind();

    // From here on, any view access from the fragment sees null, which is why
    // setPersonalRadioTitle checks its text view.
    target.mPlayIndicator = null;
    target.mBufferingIndicator = null;
    target.mBottomArtistFirst = null;
    target.mBottomArtistSecond = null;
    target.mBottomArtistThird = null;
    target.mButtonCloseFirst = null;
    target.mButtonCloseSecond = null;
    target.mButtonCloseThird = null;
    target.mPersonalRadioTextView = null;
    target.mLoadingViewFirst = null;
    target.mLoadingViewFirstBackground = null;
    target.mLoadingViewSecond = null;
    target.mLoadingViewSecondBackground = null;
    target.mLoadingViewThird = null;
    target.mLoadingViewThirdBackground = null;
    target.mToolbar = null;
  }
}
