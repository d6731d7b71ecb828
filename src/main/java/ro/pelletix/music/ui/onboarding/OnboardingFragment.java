/*
 * Runs the onboarding screen where the user picks songs, with a browse mode and a search mode that
 * it animates between. Tapping the search area moves into search mode, where typed text is
 * debounced on a java.util.Timer and passed to the presenter. Results are shown in a child
 * LikeUnlikeContentFragment, and its swipes go back to the presenter as accept or remove. The
 * presenter answers through the OnboardingContract.View methods, and selections are forwarded to
 * the host activity through OnAllSongsSelected. The host must be both an OnAllSongsSelected and an
 * OnboardingActivity, because the fragment casts getActivity() to each.
 */
package ro.pelletix.music.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import ro.pelletix.music.R;
import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.presentation.Navigator;
import ro.pelletix.music.util.LogUtils;

/**
 * Pairs with OnboardingContract.Presenter through BaseFragment and is its own listener for clicks,
 * swipes and keyboard actions, so each callback routes to the presenter or to a view change.
 */
public class OnboardingFragment extends BaseFragment<OnboardingContract.Presenter, OnboardingContract.View>
        implements OnboardingContract.View, View.OnClickListener, OnSwipeListener, TextView.OnEditorActionListener {

    public static final String TAG = "OnboardingFragment";
    /**
     * Key under which newInstance stores the initial song list and onPresenterPrepared reads it
     * back.
     */
    private static final String BUNDLE_RESULTS_KEY = "results.key";
    /**
     * The bound views below are assigned by OnboardingFragment_ViewBinding and set to null on
     * unbind, which is why several callbacks null-check them.
     */
    @BindView(R.id.search_container)
    RelativeLayout mSearchContainer;
    @BindView(R.id.like_unlike_frame_layout)
    FrameLayout mLikeUnlikeFrameLayout;
    @BindView(R.id.let_us_know_text_view)
    TextView mLetusKnowTextView;
    @BindView(R.id.top_search_layout)
    RelativeLayout mTopSearchLayout;
    @BindView(R.id.cancel_action)
    Button mCancelAction;
    @BindView(R.id.onboarding_search_edit_text)
    EditText mSearchEditText;
    @BindView(R.id.suggestions_List)
    ListView mSuggestionsList;
    @BindView(R.id.onboarding_bottom_button)
    Button mOnboardingBottomButton;
    @BindView(R.id.top_right_progress_text_view)
    TextView mTopRightProgressTextView;
    @BindView(R.id.top_right_search_progress_text_view)
    TextView mTopRightSearchProgressTextView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Replaced with a new instance on every handleLikeUnlikeFragment call; showSkipButton and
     * hideSkipButton act on whichever instance is current.
     */
    private LikeUnlikeContentFragment mLikeUnlikeFragment;
    /**
     * Null until onPresenterPrepared runs, so lifecycle methods that can run earlier check it
     * first.
     */
    private OnboardingContract.Presenter mPresenter;
    /**
     * Null until the first text change, which makes that first debounced search run with no delay.
     */
    private String mLastSearched;
    /**
     * Replaced rather than reused after each keystroke, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer mTimer;
    private OnAllSongsSelected mCallback;
    /**
     * Built once and reused across onTopResults calls, so it can be removed and re-added by
     * identity.
     */
    private TextView mSuggestionsHeaderView;

    /**
     * Puts the list into the arguments Bundle as a Serializable so it is still available if the
     * fragment is recreated.
     */
    public static OnboardingFragment newInstance(ArrayList<OnboardingDTO> results) {
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_RESULTS_KEY, results);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Because && binds tighter than ||, the Enter key test is only evaluated when actionId is
     * neither SEARCH nor DONE.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // the user is done typing.
            if (mPresenter != null && mSearchEditText != null && mSearchEditText.getText() != null) {
                // Searches at once with the trimmed text, without waiting for the debounce in
                // observeSearch.
                mPresenter.searchFor(mSearchEditText.getText().toString().trim());
            }
            // Returning true tells the EditText the action was handled.
            consumed = true;
        }
        return consumed;
    }

    /**
     * Fails fast at attach time rather than at the first forwarded callback if the host does not
     * implement OnAllSongsSelected.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnAllSongsSelected) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity and the missing interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnAllSongsSelected");
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.onboarding_fragment_layout;
    }

    /**
     * This screen registers no broadcast receivers.
     */
    @Override
    protected void registerReceivers(boolean register) {

    }

    @Override
    protected void initializeView(Bundle savedInstanceState) {

        mSearchContainer.setOnClickListener(this);
        mCancelAction.setOnClickListener(this);
        mOnboardingBottomButton.setOnClickListener(this);
        mTopRightProgressTextView.setOnClickListener(this);
        mTopRightSearchProgressTextView.setOnClickListener(this);
        // Appending "" turns the count into a String; passing the int to setText would instead
        // look it up as a string resource id.
        mTopRightProgressTextView.setText(((OnboardingActivity)getActivity()).getAcceptedSongsCount() + "");
        mTopRightSearchProgressTextView.setText(((OnboardingActivity)getActivity()).getAcceptedSongsCount() + "");
        // A transparent toolbar with no navigation icon lets the screen's own top layouts show
        // through.
        mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mToolbar.setNavigationIcon(null);

        // The first timer exists only so observeSearch can cancel it on the first keystroke.
        mTimer = new Timer();

        // Moving the cursor to the end on focus means, for example, that focusing on "rock" puts
        // the cursor at index 4, ready to keep typing.
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    mSearchEditText.setSelection(mSearchEditText.getText().length());
                }
            }
        });
    }

    /**
     * Re-syncs the presenter with the activity's accepted songs and refreshes both counters each
     * time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.setAcceptedSongs(((OnboardingActivity)getActivity()).getAcceptedSongs());
        }

        // Both counters are bound together, so checking one covers both.
        if (mTopRightProgressTextView != null) {
            mTopRightProgressTextView.setText(((OnboardingActivity) getActivity()).getAcceptedSongsCount() + "");
            mTopRightSearchProgressTextView.setText(((OnboardingActivity) getActivity()).getAcceptedSongsCount() + "");
        }
    }

    /**
     * Cancels any pending debounced search before the views are unbound.
     */
    @Override
    public void onDestroyView() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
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

    /**
     * Supplies the factory that creates this screen's OnboardingContract.Presenter.
     */
    @NonNull
    @Override
    protected PresenterFactory getPresenterFactory() {
        return new OnboardingPresenterFactory();
    }

    /**
     * Stores the presenter and seeds it from the arguments; onResume and onActivityCreated also
     * push the activity's list whenever mPresenter is set, so whichever runs last decides the
     * presenter's list.
     */
    @Override
    protected void onPresenterPrepared(@NonNull OnboardingContract.Presenter presenter) {
        mPresenter = presenter;
        if (getArguments() != null && getArguments().containsKey(BUNDLE_RESULTS_KEY)) {
            mPresenter.setAcceptedSongs((ArrayList<OnboardingDTO>) getArguments().getSerializable(BUNDLE_RESULTS_KEY));
        }
    }

    /**
     * Chains animations: the search container slides out, and at its start the counters cross-fade
     * and the search bar slides in. When the bar starts, it gets focus and the keyboard; when it
     * ends, text observation and suggestions begin. The container is hidden only once its
     * slide-out ends.
     */
    private void enterSearchMode() {
        AnimationSet fadeOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fade_slide_out_top);
        mSearchContainer.startAnimation(fadeOutAnimation);
        // Hides the suggestions and swipe areas until initializeSuggestionsList shows the list
        // again.
        mSuggestionsList.setVisibility(View.GONE);
        mLikeUnlikeFrameLayout.setVisibility(View.GONE);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                animateTopResultsEnterSearch();

                AnimationSet fadeInAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fade_slide_in_top);
                mTopSearchLayout.startAnimation(fadeInAnimation);

                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mTopSearchLayout.setVisibility(View.VISIBLE);
                        mSearchEditText.requestFocus();
                        // The editor action listener is attached only in search mode, so Enter
                        // only triggers searches there.
                        mSearchEditText.setOnEditorActionListener(OnboardingFragment.this);
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Text is watched only after the bar has finished animating in.
                        observeSearch();
                        initializeSuggestionsList();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSearchContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Swaps which of the two counters is seen; both hold the same count, and only the search-mode
     * one sits in the search bar.
     */
    private void animateTopResultsEnterSearch() {
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        mTopRightProgressTextView.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                mTopRightSearchProgressTextView.startAnimation(fadeInAnimation);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reverse of animateTopResultsEnterSearch: fades the search counter out and the normal counter
     * in.
     */
    private void animateTopResultsExitSearch() {
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        mTopRightSearchProgressTextView.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                mTopRightProgressTextView.startAnimation(fadeInAnimation);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirrors enterSearchMode: the search bar slides away while the search container comes back,
     * and the bar is set GONE when its animation ends.
     */
    private void exitSearchMode() {
        AnimationSet fadeOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.reverse_fade_slide_in_top);
        mTopSearchLayout.startAnimation(fadeOutAnimation);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                animateTopResultsExitSearch();

                AnimationSet fadeInAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.reverse_slide_out_top);
                mSearchContainer.startAnimation(fadeInAnimation);

                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mSearchContainer.setVisibility(View.VISIBLE);
                        // Clearing the text fires any watcher added by observeSearch; with an
                        // empty string it takes the short-text branch, which removes the swipe
                        // fragment and stops the search.
                        mSearchEditText.setText("");
                        mSearchEditText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTopSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Debounces typing: each change cancels the pending task and schedules a new one 150 ms later,
     * so only the last keystroke in a burst searches. For example, typing "abc" quickly searches
     * once for "abc".
     */
    private void observeSearch() {
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable text) {
                long delay = 150;
                if (mLastSearched == null) {
                    delay = 0;
                }
                mLastSearched = text.toString();
                // Drops the task queued by the previous keystroke before scheduling the new one.
                mTimer.cancel();
                mTimer.purge();

                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Needs more than 2 characters after trimming: " ab " does not search,
                        // while "abc " does and is sent untrimmed as "abc ".
                        if (mLastSearched != null && mLastSearched.trim().length() > 2) {
                            // Shows an empty swipe fragment flagged as before-results while the
                            // search is in flight.
                            startLikeUnlikeFragment(new ArrayList<OnboardingDTO>(), true);
                            // Runs on the Timer thread, not the UI thread.
                            mPresenter.searchFor(mLastSearched);
                        } else {
                            // For short text, the swipe fragment is removed and the suggestions
                            // re-enabled on the UI thread; nothing happens if the fragment is
                            // detached.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            removeLikeUnlike();
                                            mPresenter.stopSearch();
                                            mSuggestionsList.setEnabled(true);
                                        } catch (Exception e) {
                                            // Any failure here is only logged, so short input
                                            // never crashes the screen.
                                            LogUtils.LOGD("OnboardingFragment", e.getLocalizedMessage());
                                        }
                                    }
                                });
                            }
                        }
                    }
                }, delay);
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from any thread; it shows the list, removes any
     * swipe fragment and asks the presenter for the top suggestions.
     */
    @Override
    public void initializeSuggestionsList() {
       getActivity().runOnUiThread(new Runnable() {
           @Override
           public void run() {
               mSuggestionsList.setVisibility(View.VISIBLE);
               if (mLikeUnlikeFragment != null) {
                   getChildFragmentManager().beginTransaction().remove(mLikeUnlikeFragment).commitNow();
               }
               mPresenter.fetchTop();
           }
       });

    }

    /**
     * Both counters route to onboardingSkipped, so tapping the count in either mode skips
     * onboarding.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_container:
                enterSearchMode();
                break;
            case R.id.cancel_action:
                exitSearchMode();
                break;
            case R.id.onboarding_bottom_button:
                mPresenter.onboardingSelectionGender();
                break;
            case R.id.top_right_progress_text_view:
            case R.id.top_right_search_progress_text_view:
                mPresenter.onboardingSkipped();
                break;
        }
    }

    /**
     * The suggestions argument is not used; only the songs are shown.
     */
    @Override
    public void onSearchResult(ArrayList<OnboardingDTO> result, ArrayList<String> suggestions) {
        startLikeUnlikeFragment(result, false);
    }

    /**
     * Posts to the UI thread because callers include the Timer thread; the request is dropped if
     * the fragment is no longer attached.
     */
    private void startLikeUnlikeFragment(final ArrayList<OnboardingDTO> result, final boolean beforeSearchResults) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleLikeUnlikeFragment(result, beforeSearchResults);
                }
            });
        }
    }

    /**
     * Exceptions from the removal, such as when no swipe fragment exists yet, are logged and
     * ignored.
     */
    private void removeLikeUnlike() {
        try {
            getChildFragmentManager().beginTransaction().remove(mLikeUnlikeFragment).commitNow();
        } catch (Exception e) {
            LogUtils.LOGD(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Each call builds a new child fragment with the current data, search term, swipe listener and
     * flag. The suggestions list is disabled while it is shown.
     */
    private void handleLikeUnlikeFragment(ArrayList<OnboardingDTO> result, boolean beforeSearchResults) {
        if (mLikeUnlikeFrameLayout != null) {
            mLikeUnlikeFrameLayout.setVisibility(View.VISIBLE);
        }
        mLikeUnlikeFragment = LikeUnlikeContentFragment.newInstance();
        mLikeUnlikeFragment.setData(result);
        if (mSearchEditText != null && mSearchEditText.getText() != null) {
            mLikeUnlikeFragment.setSearchTerm(mSearchEditText.getText().toString());
        } else {
            mLikeUnlikeFragment.setSearchTerm("");
        }
        mLikeUnlikeFragment.setOnSwipeListener(this);
        mLikeUnlikeFragment.setBeforeSearchResults(beforeSearchResults);
        // commitNow adds the child synchronously, so when shouldShowSkip leads to showSkipButton
        // or hideSkipButton, isAdded() is already true.
        getChildFragmentManager().beginTransaction().replace(R.id.like_unlike_frame_layout, mLikeUnlikeFragment).commitNow();
        mSuggestionsList.setEnabled(false);
        mPresenter.shouldShowSkip();
    }

    /**
     * Fills the suggestions list; selecting an entry types it into the search box and opens an
     * empty swipe fragment.
     */
    @Override
    public void onTopResults(final ArrayList<String> results) {

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.onboarding_sugesstions_items_layout);
        adapter.addAll(results);

        if (mSuggestionsHeaderView == null) {
            // Reuses the item layout for the header, restyled as an upper-case caption in a
            // translucent color.
            mSuggestionsHeaderView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.onboarding_sugesstions_items_layout, null);
            mSuggestionsHeaderView.setAllCaps(true);
            mSuggestionsHeaderView.setText(getResources().getString(R.string.onboarding_others_title));
            mSuggestionsHeaderView.setTextColor(getResources().getColor(R.color.white_transp));
        }
        // Removing the header before adding it keeps repeated calls from stacking duplicate
        // headers.
        mSuggestionsList.removeHeaderView(mSuggestionsHeaderView);
        mSuggestionsList.addHeaderView(mSuggestionsHeaderView);
        mSuggestionsList.setEnabled(true);
        mSuggestionsList.setAdapter(adapter);
        mSuggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position !=0) {
                    // The header takes position 0, so the offset maps position 1 to
                    // results.get(0). Once observeSearch's watcher is registered, this setText
                    // also starts a debounced search.
                    mSearchEditText.setText(results.get(position - 1));
                    mSearchEditText.setSelection(mSearchEditText.getText().length());
                    startLikeUnlikeFragment(new ArrayList<OnboardingDTO>(), false);
                }
            }
        });
    }

    @Override
    public void onTopResultsError() {

    }

    /**
     * The bottom gender button is shown only after a gender recommendation arrives and hidden
     * again on error.
     */
    @Override
    public void onGendersRecommendationReceived() {
        if (mOnboardingBottomButton != null) {
            mOnboardingBottomButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGendersRecommendationError() {
        if (mOnboardingBottomButton != null) {
            mOnboardingBottomButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {

    }

    /**
     * Relays the presenter's updated song list to the host activity.
     */
    @Override
    public void updateSongs(ArrayList<OnboardingDTO> data) {
        mCallback.onSongsUpdated(data);
    }

    /**
     * Displays progress against a fixed 3, e.g. 2 becomes "2/3", whereas initializeView and
     * onResume show the bare count.
     */
    @Override
    public void resetCount(int count) {
        mTopRightProgressTextView.setText(count + "/3");
        mTopRightSearchProgressTextView.setText(count + "/3");
    }

    /**
     * Ignored when no swipe fragment is attached; handleLikeUnlikeFragment's commitNow makes sure
     * it is attached by this point.
     */
    @Override
    public void showSkipButton() {
        if (mLikeUnlikeFragment != null && mLikeUnlikeFragment.isAdded()) {
            mLikeUnlikeFragment.displaySkipButton(true);
        }
    }

    @Override
    public void hideSkipButton() {
        if (mLikeUnlikeFragment != null && mLikeUnlikeFragment.isAdded()) {
            mLikeUnlikeFragment.displaySkipButton(false);
        }
    }

    @Override
    public void onFinished(ArrayList<OnboardingDTO> mSelectedItems) {
        mCallback.onSongsSelected(mSelectedItems);
    }

    @Override
    public void startGenderSelection(ArrayList<OnboardingDTO> mSelectedItems, HashMap<String, ArrayList<OnboardingDTO>> data) {
        mCallback.onGenderSelection(mSelectedItems, data);
    }

    /**
     * A right swipe accepts the song and a left swipe removes it, both handled by the presenter.
     */
    @Override
    public void onSwipeRight(OnboardingDTO item) {
        mPresenter.accept(item);
    }

    @Override
    public void onSwipeLeft(OnboardingDTO item) {
        mPresenter.remove(item);
    }

    @Override
    public void onSkipped() {
        mPresenter.onboardingSkipped();
    }

    /**
     * Contract the host activity must implement, checked in onAttach; the fragment hands
     * completion, gender selection and list updates to it.
     */
    public interface OnAllSongsSelected {
        void onSongsSelected(ArrayList<OnboardingDTO> selectedItems);
        void onGenderSelection(ArrayList<OnboardingDTO> selectedItems, HashMap<String, ArrayList<OnboardingDTO>> data);
        void onSongsUpdated(ArrayList<OnboardingDTO> updatedItems);
    }

    /**
     * Pushes the activity's accepted songs if the presenter was prepared before this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.setAcceptedSongs(((OnboardingActivity)getActivity()).getAcceptedSongs());
        }
    }
}
