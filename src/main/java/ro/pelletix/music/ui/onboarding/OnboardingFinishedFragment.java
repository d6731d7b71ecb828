/*
 * Shows up to three chosen onboarding artists, each as a rounded cover with a spinner and a close
 * button, plus a play indicator for a personal radio. The artist list travels from newInstance
 * through the argument bundle under "KEY". initializeView reads it to fill the slots, and
 * onPresenterPrepared hands it to the presenter. Close taps remove entries through the presenter,
 * and taps on open slots ask the host activity, which must implement OnAddMoreListener, for more
 * artists. Player broadcasts, received only between onResume and onPause, become presenter calls,
 * and startBuffering, startPlaying and stopPlaying switch the indicator icon.
 */
package ro.pelletix.music.ui.onboarding;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Arrays;

import ro.pelletix.music.R;
import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.presentation.Navigator;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Serves both as the contract view for the presenter and as the single click listener for all
 * three artist images and all three close buttons.
 */
public class OnboardingFinishedFragment extends BaseFragment<OnboardingFinishContract.Presenter, OnboardingFinishContract.View> implements OnboardingFinishContract.View, View.OnClickListener {

    @BindView(R.id.play_indicator)
    ImageView mPlayIndicator;

    @BindView(R.id.buffering_indicator)
    ImageView mBufferingIndicator;

    @BindView(R.id.bottom_artist_first)
    ImageView mBottomArtistFirst;

    @BindView(R.id.bottom_artist_second)
    ImageView mBottomArtistSecond;

    @BindView(R.id.bottom_artist_third)
    ImageView mBottomArtistThird;

    @BindView(R.id.button_close_first)
    ImageView mButtonCloseFirst;

    @BindView(R.id.button_close_second)
    ImageView mButtonCloseSecond;

    @BindView(R.id.button_close_third)
    ImageView mButtonCloseThird;

    @BindView(R.id.personal_radio_text_view)
    TextView mPersonalRadioTextView;

    @BindView(R.id.loading_view_first)
    ProgressBar mLoadingViewFirst;

    @BindView(R.id.loading_view_first_background)
    ImageView mLoadingViewFirstBackground;

    @BindView(R.id.loading_view_second)
    ProgressBar mLoadingViewSecond;

    @BindView(R.id.loading_view_second_background)
    ImageView mLoadingViewSecondBackground;

    @BindView(R.id.loading_view_third)
    ProgressBar mLoadingViewThird;

    @BindView(R.id.loading_view_third_background)
    ImageView mLoadingViewThirdBackground;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * The host activity must implement this, since onAttach casts to it; onAddMore receives the
     * presenter's current selection and onFinish is called when playback starts.
     */
    public interface OnAddMoreListener {
        void onAddMore(ArrayList<OnboardingDTO> mData);

        void onFinish();
    }

    public interface SliderListener {
        void onChangeVisibilityListener(boolean showSlider);
    }

    /**
     * Set in onAttach to the host activity and used by onClick, startPlaying and cancelFinish.
     */
    private OnAddMoreListener mCallback;
    /**
     * Assigned only in onPresenterPrepared, while clicks and player callbacks dereference it, so
     * they rely on that method having run first.
     */
    private OnboardingFinishContract.Presenter mPresenter;

    private UIUtils mUiUtils = new UIUtils();
    /**
     * marks the loaded items
     * first item receive index 0
     * second item receive index 1
     * third item receive index 2
     */
    private ArrayList<Boolean> mLoadedItem = new ArrayList<>(Arrays.asList(false, false, false));

    /**
     * The list is stored with putSerializable under "KEY", and the same key is read back in both
     * initializeView and onPresenterPrepared.
     */
    public static OnboardingFinishedFragment newInstance(ArrayList<OnboardingDTO> results) {
        Bundle bundle = buildArgs(results);
        OnboardingFinishedFragment onboardingFinishedFragment = new OnboardingFinishedFragment();
        onboardingFinishedFragment.setArguments(bundle);
        return onboardingFinishedFragment;
    }

    private static Bundle buildArgs(ArrayList<OnboardingDTO> results) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY", results);
        return bundle;
    }

    /**
     * Turns player broadcasts into presenter calls: playing means buffering is over, and paused
     * means playback stopped. Any other state is ignored, and meta or queue changes do nothing
     * here.
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
        @Override
        protected void onMetaChanged() {

        }

        @Override
        protected void onQueueChanged() {

        }

        @Override
        protected void onPlayStateChanged() {
            super.onPlayStateChanged();
            if (PlayerController.getInstance().isPlaying()) {
                mPresenter.bufferingComplete();
            } else if (PlayerController.getInstance()
                    .isPaused()) {
                mPresenter.stopPlaying();
            }
        }
    };

    @Override
    protected int getFragmentLayout() {
        return R.layout.onboarding_finish_layout;
    }

    @Override
    protected void registerReceivers(boolean enable) {

    }

    @Override
    protected void initializeView(Bundle savedInstanceState) {
        // Needed so that onOptionsItemSelected receives the toolbar home item.
        setHasOptionsMenu(true);
        // The cast is unchecked, so the bundle is expected to come from buildArgs, where an
        // ArrayList of OnboardingDTO was stored.
        ArrayList<OnboardingDTO> results = (ArrayList<OnboardingDTO>) getArguments().get("KEY");
        mBottomArtistFirst.setOnClickListener(this);
        mBottomArtistSecond.setOnClickListener(this);
        mBottomArtistThird.setOnClickListener(this);

        mButtonCloseFirst.setOnClickListener(this);
        mButtonCloseSecond.setOnClickListener(this);
        mButtonCloseThird.setOnClickListener(this);
        mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The play indicator has its own listener, so its taps go straight to the presenter and
        // never reach onClick.
        mPlayIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onSmartRadioClicked();
            }
        });
        // Closes any soft keyboard still open on this window, using the first artist view's window
        // token.
        if (mBottomArtistFirst != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mBottomArtistFirst.getWindowToken(), 0);
        }
        // 3 dp is converted to pixels for the cover corner radius, and the cast truncates: at
        // density 2.0 this gives 6 px, and at 1.5 the 4.5 becomes 4.
        float corner = 3;
        int cornerSizeInDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, corner,
                getResources().getDisplayMetrics());
        // Slots are filled in order. Slot 1 is filled only if the list has at least two entries,
        // slot 2 only if it has three, and entries past the third are not shown. A null entry
        // leaves its slot empty while later slots are still drawn.
        if (results != null && results.size() > 0) {
            OnboardingDTO mData = results.get(0);
            if (mData != null) {
                String url = fetchUrl(mData);
                mButtonCloseFirst.setVisibility(View.VISIBLE);
                mLoadingViewFirst.setVisibility(View.VISIBLE);
                mLoadingViewFirstBackground.setVisibility(View.VISIBLE);
                // SRC_IN tints the spinner's indeterminate drawable with the playing-radio colour.
                mLoadingViewFirst.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.current_playing_radio_color), android.graphics.PorterDuff.Mode.SRC_IN);
                // Loads the cover at 100 by 100 with a transparent placeholder and the computed
                // corner radius.
                ImageUtils.loadPicassoWithRoundedCornersTransformation(mBottomArtistFirst, url, R.drawable.transparent_place_holder, 100, 100, cornerSizeInDP);
                mLoadedItem.set(0, true);
            }
            if (results.size() > 1) {
                OnboardingDTO mData1 = results.get(1);
                if (mData1 != null) {
                    String url = fetchUrl(mData1);
                    mButtonCloseSecond.setVisibility(View.VISIBLE);
                    mLoadingViewSecond.setVisibility(View.VISIBLE);
                    mLoadingViewSecond.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.current_playing_radio_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    mLoadingViewSecondBackground.setVisibility(View.VISIBLE);
                    ImageUtils.loadPicassoWithRoundedCornersTransformation(mBottomArtistSecond, url, R.drawable.transparent_place_holder, 100, 100, cornerSizeInDP);
                    mLoadedItem.set(1, true);
                }
                if (results.size()>2) {
                    OnboardingDTO mData2 = results.get(2);
                    if (mData2 != null) {
                        String url = fetchUrl(mData2);
                        mButtonCloseThird.setVisibility(View.VISIBLE);
                        mLoadingViewThird.setVisibility(View.VISIBLE);
                        mLoadingViewThird.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.current_playing_radio_color), android.graphics.PorterDuff.Mode.SRC_IN);
                        mLoadingViewThirdBackground.setVisibility(View.VISIBLE);
                        ImageUtils.loadPicassoWithRoundedCornersTransformation(mBottomArtistThird, url, R.drawable.transparent_place_holder, 100, 100, cornerSizeInDP);
                        mLoadedItem.set(2, true);
                    }
                }

            }
        }
    }
    /**
     * Returns the artist's cover URL, or an empty string when the artist or its URL is null, so
     * callers never receive null.
     */
    private String fetchUrl(OnboardingDTO mData) {
        String url = "";
        if (mData.getArtist() != null && mData.getArtist().getCoverUrl() != null) {
            url = mData.getArtist().getCoverUrl();
        }
        if (url == null || url.length() == 0) {
            if (mData.getArtist() != null && mData.getArtist().getCoverUrl() != null) {
                url = mData.getArtist().getCoverUrl();
            }
        }
        return url;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected Navigator getToolbarNavigator() {
        return null;
    }

    @Override
    protected int getToolbarIconResource() {
        return 0;
    }

    @NonNull
    @Override
    public String tag() {
        return null;
    }

    @NonNull
    @Override
    protected PresenterFactory<OnboardingFinishContract.Presenter> getPresenterFactory() {
        return new OnboardingFinishedPresenterFactory();
    }

    /**
     * mPresenter becomes non-null here, and the presenter gets the same argument list that
     * initializeView uses to draw the slots.
     */
    @Override
    protected void onPresenterPrepared(@NonNull OnboardingFinishContract.Presenter presenter) {
        mPresenter = presenter;
        mPresenter.onDataAdded((ArrayList<OnboardingDTO>) getArguments().get("KEY"));
    }

    /**
     * Fragments need a public no-argument constructor so Android can recreate them; arguments
     * travel only through newInstance.
     */
    public OnboardingFinishedFragment() {
    }

    @Override
    public void onError() {

    }

    /**
     * Fails at attach time with a ClassCastException naming the activity when the host does not
     * implement OnAddMoreListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnAddMoreListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAddMoreListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so the indicator is not updated for player changes that
        // happen while the fragment is paused.
        registerPlayerStateReceiver(mPlayerReceiver, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        registerPlayerStateReceiver(mPlayerReceiver, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Pops one back stack entry if there is one, and reports the item as handled even when
            // the stack is empty.
            case android.R.id.home:
                FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Each close button clears its slot: it removes that index from the presenter, hides the
     * spinner, its background and the close button, and shows the generic artist image.
     */
    @Override
    public void onClick(View view) {
        // an artist slot asks for more only when it is the next free slot or its entry was removed
        switch (view.getId()) {
            case R.id.button_close_first:
                mPresenter.remove(0);
                mButtonCloseFirst.setVisibility(View.GONE);
                mLoadingViewFirst.setVisibility(View.GONE);
                mLoadingViewFirstBackground.setVisibility(View.GONE);
                mBottomArtistFirst.setImageResource(R.drawable.artist);
                break;
            // For the second slot with one item selected, the tap asks for more. With two or more
            // items it asks only when index 1 is null, so with [a, null, c] it asks, and with [a,
            // b] it does nothing.
            case R.id.bottom_artist_second:
                if (mPresenter.selectedItems().size() == 1 || mPresenter.selectedItems().size() > 1 && mPresenter.selectedItems().get(1) == null) {
                    mCallback.onAddMore(mPresenter.selectedItems());
                }
                break;
            case R.id.button_close_second:
                mPresenter.remove(1);
                mLoadingViewSecond.setVisibility(View.GONE);
                mButtonCloseSecond.setVisibility(View.GONE);
                mLoadingViewSecondBackground.setVisibility(View.GONE);
                mBottomArtistSecond.setImageResource(R.drawable.artist);
                break;
            case R.id.bottom_artist_third:
                // Same rule shifted by one: it asks with exactly two items, or with three or more
                // when index 2 is null.
                if (mPresenter.selectedItems().size() == 2 || mPresenter.selectedItems().size() > 2 && mPresenter.selectedItems().get(2) == null) {
                    mCallback.onAddMore(mPresenter.selectedItems());
                }
                break;
            case R.id.button_close_third:
                mPresenter.remove(2);
                mLoadingViewThird.setVisibility(View.GONE);
                mButtonCloseThird.setVisibility(View.GONE);
                mLoadingViewThirdBackground.setVisibility(View.GONE);
                mBottomArtistThird.setImageResource(R.drawable.artist);
                break;
            // Only the first artist image reaches this branch, since it has no case of its own. It
            // asks for more when nothing is selected or index 0 is null.
            default:
                if (mPresenter.selectedItems().size() == 0 || mPresenter.selectedItems().size() > 0 && mPresenter.selectedItems().get(0) == null) {
                    mCallback.onAddMore(mPresenter.selectedItems());
                }
                break;
        }
    }

    @Override
    public void startBuffering() {
        setupStateIcon(6);
    }

    /**
     * The host is told onboarding is finished before the indicator switches to the pause icon.
     */
    @Override
    public void startPlaying() {
        mCallback.onFinish();
        setupStateIcon(3);
    }

    /**
     * Sends the user back to picking artists, passing the presenter's current selection.
     */
    @Override
    public void cancelFinish() {
        mCallback.onAddMore(mPresenter.selectedItems());

    }

    @Override
    public void setPersonalRadioTitle(String personalRadioTitle) {
        // The view is null after the binding is undone, so a late title update is dropped instead
        // of failing.
        if (mPersonalRadioTextView != null) {
            mPersonalRadioTextView.setText(personalRadioTitle);
        }
    }

    @Override
    public void stopPlaying() {
        // Code 2 matches neither case, so it takes the default branch and shows the play button.
        setupStateIcon(2);
    }

    // state codes: 3 playing, 6 buffering, anything else shows the play button
    private void setupStateIcon(int state) {
        switch (state) {
            case 3:
                mUiUtils.stopRotateAnimation(mBufferingIndicator);
                mBufferingIndicator.setVisibility(View.GONE);
                mPlayIndicator.setVisibility(View.VISIBLE);
                mPlayIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_big));
                break;
            // Buffering starts the spinner on top of the play indicator and leaves that
            // indicator's image unchanged.
            case 6:
                mUiUtils.startRotateAnimation(mBufferingIndicator);
                mPlayIndicator.setVisibility(View.VISIBLE);
                mBufferingIndicator.setVisibility(View.VISIBLE);

                break;
            default:
                mUiUtils.stopRotateAnimation(mBufferingIndicator);
                mBufferingIndicator.setVisibility(View.GONE);
                mPlayIndicator.setVisibility(View.VISIBLE);
                mPlayIndicator.setImageDrawable(getResources().getDrawable(R.drawable.button_play_big));
                break;
        }
    }
}
