/*
 * Shows a mood's cover, title, description and a grid of its radios, and passes user actions, bus
 * events and player broadcasts on to the presenter, which fills the screen back through the View
 * methods here. getPresenterFactory supplies the presenter and onPresenterPrepared stores it in
 * mPresenter, which must be set before the presenter calls getArgumentsPassed or
 * onViewInitialized. The grid's column count always comes from the presenter and is recomputed on
 * view init, on configuration change and on each list update. Key and refresh listeners live from
 * onResume to onPause, and bus registration lasts from onStart to onStop.
 */
package ro.pelletix.music.ui.radio;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;

import com.squareup.otto.Subscribe;

import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ConnectionError;
import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.presentation.BackNavigator;
import ro.pelletix.music.presentation.BaseActivity;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.presentation.Navigator;
import ro.pelletix.music.ui.CustomSwipeToRefresh;
import ro.pelletix.music.ui.GridItemDecoration;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.player.PlayerBusEvent;

public class MoodRadiosFragment extends BaseFragment<MoodRadiosContract.Presenter, MoodRadiosContract.View> implements MoodRadiosContract.View,
        OnRadioClickListener {

    /**
     * Argument key read by getArgumentsPassed; its string value becomes the presenter's mood id.
     */
    public static final String MOOD_ID = "mood.radios.id";
    public static final String TAG = MoodRadiosFragment.class.getSimpleName();
    @BindView(R.id.mood_cover)
    ImageView moodCover;
    @BindView(R.id.rv_mood_radios)
    RecyclerView moodRadiosRecyclerView;
    @BindView(R.id.tv_mood_radios_header)
    TextView moodHeaderTextView;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.mood_radios_empty_carousel)
    View moodsEmptyCarousel;
    @BindView(R.id.swipe_refresh_layout)
    CustomSwipeToRefresh swipeContainer;
    @BindString(R.string.radio_playing_error)
    String playingError;
    private GridLayoutManager mLayoutManager;
    private MoodRadiosAdapter mMoodRadiosAdapter;
    private MoodRadiosContract.Presenter mPresenter;
    /**
     * Registered and unregistered through registerReceivers, so player queue, metadata and
     * play-state broadcasts reach the presenter.
     */
    private PlayerStateReceiver mPlayerStateReceiver = new PlayerReceiver();

    @Override
    public void onResume() {
        super.onResume();
        // A transparent status bar lets the collapsing cover show behind it; both back paths (the
        // key listener and RadioBackNavigator) restore the toolbar color on leaving.
        updateStatusBarColor(android.R.color.transparent);
        setOnKeyUpListener();
        swipeContainer.setOnRefreshListener(new OnRefreshListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both listeners keeps key presses and pull-to-refresh from reaching the
        // presenter while the fragment is paused; onResume sets them again.
        getView().setOnKeyListener(null);
        swipeContainer.setOnRefreshListener(null);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_mood_radios;
    }

    @Override
    public void onViewInitialized() {
        // The presenter's count depends on its loaded radio list, so before radios arrive this is
        // the device default, e.g. 2 on a phone in portrait.
        int numOfColumns = getSpanCount();
        initializeLayoutManager(numOfColumns);
    }

    @Override
    public void setMoodCover(String coverUrl) {
        // The image load needs resources and a bound ImageView, so it is skipped when the fragment
        // is not attached or the view was unbound.
        if (isAdded() && !isDetached() && moodCover != null) {
            ImageUtils.loadPicasso(moodCover, coverUrl, R.drawable.rectangle_gray,
                    getResources().getDimensionPixelSize(R.dimen.mood_header_height),
                    getResources().getDimensionPixelSize(R.dimen.mood_header_width));
        }
    }

    @Override
    protected void registerReceivers(boolean register) {
        registerPlayerStateReceiver(mPlayerStateReceiver, register);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A new layout manager is needed because the column count changes with orientation, e.g. a
        // phone goes from 2 columns in portrait to 4 in landscape.
        super.onConfigurationChanged(newConfig);
        int numOfColumns = getSpanCount();
        initializeLayoutManager(numOfColumns);
    }

    @Override
    protected void initializeView(Bundle savedInstanceState) {
        setupMoodRecyclerView();
        swipeContainer.setColorSchemeResources(R.color.current_playing_radio_color, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        setTypeFace();
    }

    @Override
    public void setEmptyMoodsCarouselVisibility(int visibility) {
        if (moodsEmptyCarousel != null) {
            moodsEmptyCarousel.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter before the base teardown lets the RecyclerView let go of an
        // adapter that was built with this fragment and its activity.
        moodRadiosRecyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lets the @Subscribe methods onConnectionError and onPlayerError receive
        // events; onStop undoes it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onRadioClicked(String label, String radioId) {
        // The label is not used; only the radio id goes to the presenter.
        mPresenter.onRadioClicked(radioId);
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected Navigator getToolbarNavigator() {
        // Toolbar back navigation resets the status bar to the toolbar color before going back.
        return new RadioBackNavigator(((BaseActivity) getActivity()));
    }

    @Override
    protected int getToolbarIconResource() {
        return 0;
    }

    @NonNull
    @Override
    public String tag() {
        return MoodRadiosFragment.TAG;
    }

    @NonNull
    @Override
    protected PresenterFactory<MoodRadiosContract.Presenter> getPresenterFactory() {
        return new MoodRadiosPresenterFactory();
    }

    @Override
    protected void onPresenterPrepared(@NonNull MoodRadiosContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void getArgumentsPassed() {
        Bundle bundle = getArguments();
        // Without a MOOD_ID string the presenter's mood id stays null.
        if (bundle != null && bundle.getString(MoodRadiosFragment.MOOD_ID) != null) {
            String moodId = bundle.getString(MoodRadiosFragment.MOOD_ID);
            mPresenter.setMoodId(moodId);
        }
    }

    @Override
    public void setMoodDescription(String description) {
        if (moodHeaderTextView != null) {
            // The presenter only calls this with a non-null description, which is shown
            // uppercased.
            moodHeaderTextView.setText(description.toUpperCase());
        }
    }

    @Override
    public void setMoodRadios(List<Radio> moodRadios) {
        if (mMoodRadiosAdapter != null && moodRadios != null) {
            int spanCount = getSpanCount();
            // Re-read before each update because the count shrinks when fewer radios than columns
            // arrive: a phone in landscape wants 4 columns, but with 3 radios it gets 3 and the
            // layout manager is rebuilt.
            if (mLayoutManager != null && mLayoutManager.getSpanCount() != spanCount) {
                initializeLayoutManager(spanCount);
            }
            mMoodRadiosAdapter.updateList(moodRadios);
        }
    }

    @Override
    public void onRefreshFinished() {
        // The presenter calls this after fetches and failures whether or not a pull is in
        // progress, so it only acts while the indicator is showing.
        if (swipeContainer != null && swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    @Subscribe
    public void onConnectionError(final ConnectionError event) {
        // Otto delivers on the posting thread, so the presenter call is moved to the UI thread; a
        // null event or message is passed as an empty string, which the presenter treats as an
        // error worth showing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.getMessage() != null) {
                    mPresenter.onConnectionErrorReceived(event.getMessage());
                } else {
                    mPresenter.onConnectionErrorReceived("");
                }
            }
        });
        showPlayingError();
    }

    @Subscribe
    public void onPlayerError(final PlayerBusEvent event) {
        // Any PlayerBusEvent is handled as a player error; its contents are not read.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.onPlayerErrorReceived();
            }
        });
    }

    @Override
    public void showPlayingError() {
        Toast.makeText(getContext(), playingError, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setToolbarTitle(String title) {
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(title);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mMoodRadiosAdapter != null) {
            // Redraws the adapter's selected-item state instead of rebinding the list; the
            // presenter calls it after player state changes and errors.
            mMoodRadiosAdapter.notifySelectedItemStateChanged();
        }
    }

    private void setTypeFace() {
        collapsingToolbarLayout.setCollapsedTitleTypeface(UIUtils.getRobotoMediumTypeface());
        collapsingToolbarLayout.setExpandedTitleTypeface(UIUtils.getRobotoMediumTypeface());
    }

    private void setOnKeyUpListener() {
        // The view must be focusable and focused to get key events; the listener resets the status
        // bar color on a back key release and returns false, so the back press still reaches the
        // activity.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new OnKeyListener());
        }
    }

    private void initializeLayoutManager(int spanCount) {
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        moodRadiosRecyclerView.setLayoutManager(mLayoutManager);
    }

    private int getSpanCount() {
        boolean isTablet = Utils.isTablet(getActivity());
        int orientation = getResources().getConfiguration().orientation;
        return mPresenter.getSpanCount(isTablet, orientation);
    }

    private void setupMoodRecyclerView() {
        if (moodRadiosRecyclerView != null) {
            // Starts with 2 columns; the presenter's count replaces it through onViewInitialized
            // and setMoodRadios.
            initializeLayoutManager(2);
            moodRadiosRecyclerView.setHasFixedSize(true);
            mMoodRadiosAdapter = new MoodRadiosAdapter(this, getActivity());
            moodRadiosRecyclerView.setAdapter(mMoodRadiosAdapter);
            moodRadiosRecyclerView.setNestedScrollingEnabled(false);
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.radio_mood_margin);
            // Adds spacing from radio_mood_margin between cells; change animations are then turned
            // off so item-change notifications do not cross-fade the cells.
            moodRadiosRecyclerView.addItemDecoration(new GridItemDecoration(spacingInPixels));
            ((SimpleItemAnimator) moodRadiosRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private class RadioBackNavigator extends BackNavigator {

        public RadioBackNavigator(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void navigate() {
            updateStatusBarColor(R.color.toolbar_color);
            super.navigate();
        }
    }

    /**
     * All three broadcasts lead to the same presenter call, which redraws the selected state; only
     * play-state changes run the base handling first.
     */
    private class PlayerReceiver extends PlayerStateReceiver {

        @Override
        protected void onQueueChanged() {
            mPresenter.onPlayerStateEventReceived();
        }

        @Override
        protected void onMetaChanged() {
            mPresenter.onPlayerStateEventReceived();
        }

        @Override
        protected void onPlayStateChanged() {
            super.onPlayStateChanged();
            mPresenter.onPlayerStateEventReceived();
        }
    }

    private class OnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    updateStatusBarColor(R.color.toolbar_color);
                }
            }
            return false;
        }
    }

    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Pull-to-refresh; the presenter's fetchData also ends the refresh indicator through
            // onRefreshFinished.
            mPresenter.fetchData();
        }
    }
}
