/*
 * Shows the radio listing screen: a grid of genre radios whose header holds the personal radio
 * card and horizontal carousels for live, artist, recent and mood radios, with a footer below. The
 * fragment only displays data. It forwards clicks, swipe-to-refresh, player broadcasts and Otto
 * bus events to the presenter made by RadioPresenterFactory, and the presenter calls back into the
 * setters to fill adapters and toggle placeholders and sections. Header views are looked up in
 * initializeHeaderView before the adapters are built, and most setters check for null fields in
 * case they are called before that. Listener and bus registration follow resume/pause and
 * start/stop.
 */
package ro.pelletix.music.ui.radio;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;

import com.squareup.otto.Subscribe;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.List;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ConnectionError;
import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.presentation.Navigator;
import ro.pelletix.music.ui.CustomSwipeToRefresh;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.OnTouchSimpleZoomOutAnimation;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.player.PlayerBusEvent;

/**
 * The adapters built in initializeView receive this as their click listener, and item clicks come
 * back through onRadioClicked.
 */
public class RadioFragment extends BaseFragment<RadioContract.Presenter, RadioContract.View>
        implements RadioContract.View, View.OnClickListener, OnRadioClickListener {
    public static final String TAG = RadioFragment.class.getSimpleName();
    @BindView(R.id.lv_genres_radio)
    GridViewWithHeaderAndFooter genresRadioGridView;
    @BindView(R.id.swipe_container)
    CustomSwipeToRefresh swipeContainer;
    @BindString(R.string.radio)
    String title;
    @BindString(R.string.radio_playing_error)
    String playingError;
    private View personalRadioView;
    private View emptyPersonalRadioView;
    private View emptyLiveCarousel;
    private View emptyArtistCarousel;
    private View emptyRecentCarousel;
    private ImageView radioCover;
    private ImageView playIndicator;
    private ImageView pauseIndicator;
    private ImageView bufferingIndicator;
    private TextView radioTitleTextView;
    private TextView genreRadioHeaderTextView;
    private TextView liveRadioHeaderTextView;
    private TextView artistRadioHeaderTextView;
    private TextView recentRadioHeaderTextView;
    /**
     * Set in onPresenterPrepared; the click, refresh, receiver and bus handlers dereference it
     * without a null check.
     */
    private RadioContract.Presenter presenter;
    private RecyclerView radiosLiveRecyclerView;
    private RecyclerView artistRadiosRecyclerView;
    private RecyclerView moodsRecyclerView;
    private RecyclerView recentRadiosRecyclerView;
    private GridLayoutManager liveRadiosLayoutManager;
    private GridLayoutManager artistRadiosLayoutManager;
    private UIUtils uiUtils = new UIUtils();
    /**
     * Forwards queue, metadata and play-state broadcasts to the presenter; it is attached and
     * detached through registerReceivers.
     */
    private PlayerStateReceiver playerStateReceiver = new PlayerReceiver();
    private View genreEmptyCarousel;
    private RadiosAdapter radiosLiveAdapter;
    private RadiosAdapter artistRadiosAdapter;
    private RadiosAdapter recentRadiosAdapter;
    private View moodsEmptyCarousel;
    private GenresRadioAdapter genresRadioAdapter;
    private RelativeLayout radioDetails;
    private RelativeLayout playerIndicator;
    private LinearLayout moodRadioHeader;
    private MoodsAdapter moodsAdapter;
    private GridLayoutManager moodsLayoutManager;
    private GridLayoutManager recentRadiosLayoutManager;

    public static RadioFragment newInstance() {
        return new RadioFragment();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_radio_layout;
    }

    @Override
    protected String getToolbarTitle() {
        return title;
    }

    @Override
    protected Navigator getToolbarNavigator() {
        return null;
    }

    @Override
    protected int getToolbarIconResource() {
        return R.drawable.ic_menu_white_24dp;
    }

    @NonNull
    @Override
    public String tag() {
        return TAG;
    }

    @NonNull
    @Override
    protected PresenterFactory<RadioContract.Presenter> getPresenterFactory() {
        return new RadioPresenterFactory();
    }

    /**
     * Keeps the prepared presenter so the click, refresh, receiver and bus handlers can forward to
     * it.
     */
    @Override protected void onPresenterPrepared(@NonNull RadioContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the refresh listener while paused so a swipe cannot reach the presenter;
        // onResume installs a new one.
        swipeContainer.setOnRefreshListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        swipeContainer.setOnRefreshListener(new OnRefreshListener());
        // Logs a content-view analytics event on every resume, not only on first display.
        FacebookAnalyticsLogs.logViewedContentEvent("Radio - Listing", "Main", "radios");
    }

    /**
     * Chooses the presenter method from the label the reporting adapter was created with. For
     * example, a tap in the artist carousel, whose adapter was built with "radioartist", calls
     * onArtistRadioClicked with that item's id. A label that matches no case does nothing.
     */
    @Override
    public void onRadioClicked(String label, String radioId) {
        switch (label) {
            case "radiostream":
                presenter.onLiveRadioClicked(radioId);
                break;
            case "radionext":
                presenter.onGenreRadioClicked(radioId);
                break;
            case "radiorecent":
                presenter.onRecentRadioClicked(radioId);
                break;
            case "mood":
                presenter.onMoodClicked(radioId);
                break;
            case "radioartist":
                presenter.onArtistRadioClicked(radioId);
                break;
        }
    }

    /**
     * The header is inflated first because initializeHeaderView assigns the carousel RecyclerViews
     * that the rest of this method uses. It is inflated without a parent and added to the grid, so
     * the carousels scroll together with the genre items.
     */
    @Override
    protected void initializeView(Bundle savedInstanceState) {
        View header = getActivity().getLayoutInflater().inflate(R.layout.radio_header, null);
        initializeHeaderView(header);
        genresRadioGridView.addHeaderView(header);
        // The footer is added only when the fragment's inflater is non-null; the header uses the
        // activity's inflater instead.
        if(getLayoutInflater() != null) {
            View footer = getLayoutInflater().inflate(R.layout.radio_footer, null);
            genresRadioGridView.addFooterView(footer);
        }

        // A span count of 1 with HORIZONTAL orientation gives a single-row carousel that scrolls
        // sideways; the artist, recent and mood lists use the same setup.
        liveRadiosLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        radiosLiveRecyclerView.setLayoutManager(liveRadiosLayoutManager);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the carousel's own
        // size, so it can skip relaying it out.
        radiosLiveRecyclerView.setHasFixedSize(true);
        // This label comes back in onRadioClicked and chooses the presenter method.
        radiosLiveAdapter = new RadiosAdapter(this, getActivity(), "radiostream");
        // Change animations are then turned off, so items rebound by notifyDataSetChanged update
        // in place without a cross-fade; the cast requires the default item animator to be a
        // SimpleItemAnimator.
        radiosLiveRecyclerView.setAdapter(radiosLiveAdapter);
        ((SimpleItemAnimator) radiosLiveRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        artistRadiosLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        artistRadiosRecyclerView.setLayoutManager(artistRadiosLayoutManager);
        artistRadiosRecyclerView.setHasFixedSize(true);
        artistRadiosAdapter = new RadiosAdapter(this, getActivity(), "radioartist");
        artistRadiosRecyclerView.setAdapter(artistRadiosAdapter);
        ((SimpleItemAnimator) artistRadiosRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recentRadiosLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recentRadiosRecyclerView.setLayoutManager(recentRadiosLayoutManager);
        recentRadiosRecyclerView.setHasFixedSize(true);
        recentRadiosAdapter = new RadiosAdapter(this, getActivity(), "radiorecent");
        recentRadiosRecyclerView.setAdapter(recentRadiosAdapter);
        ((SimpleItemAnimator) recentRadiosRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        moodsLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        moodsRecyclerView.setLayoutManager(moodsLayoutManager);
        moodsRecyclerView.setHasFixedSize(true);
        // MoodsAdapter is built without a label, and its change animations stay on, unlike the
        // three RadiosAdapter carousels.
        moodsAdapter = new MoodsAdapter(this, getActivity());
        moodsRecyclerView.setAdapter(moodsAdapter);

        genresRadioAdapter = new GenresRadioAdapter(getActivity(), this);
        genresRadioGridView.setAdapter(genresRadioAdapter);
        setupNumColumns();
    }

    /**
     * Picks the genre grid column count from device type and orientation: tablets get 3 in either
     * orientation, phones get 1 in portrait and 2 in landscape. It runs only from initializeView,
     * so the count matches the configuration at the time the view was created.
     */
    private void setupNumColumns() {
        if (Utils.isTablet(getActivity())) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                genresRadioGridView.setNumColumns(3);
            } else {
                genresRadioGridView.setNumColumns(3);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                genresRadioGridView.setNumColumns(1);
            } else {
                genresRadioGridView.setNumColumns(2);
            }
        }
    }

    /**
     * Attaches or detaches PlayerReceiver through the base helper, depending on register.
     */
    @Override
    public void registerReceivers(boolean register) {
        registerPlayerStateReceiver(playerStateReceiver, register);
    }

    @Override
    public void setPersonalRadioTitle(String title) {
        radioTitleTextView.setText(title);
    }

    @Override
    public void setPersonalRadioCover(String coverUrl) {
        // Loads nothing when the fragment is not attached, where getResources would throw, or when
        // offline, so the previous cover stays. The width dimension is used for both target sizes,
        // so the cover is loaded as a square.
        if (isAdded() && Utils.isOnline()) {
            ImageUtils.loadPicasso(radioCover, coverUrl, 0,
                    getResources().getDimensionPixelSize(R.dimen.personalized_radio_cover_width),
                    getResources().getDimensionPixelSize(R.dimen.personalized_radio_cover_width));
        }
    }

    @Override
    public void setEmptyPersonalRadioVisibility(int visibility) {
        if (emptyPersonalRadioView != null) {
            emptyPersonalRadioView.setVisibility(visibility);
        }
    }

    /**
     * Has no effect when no refresh is running, so the presenter can call it after any load, not
     * only one started by a swipe.
     */
    @Override
    public void onRefreshFinished() {
        if (swipeContainer != null) {
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Only the personal radio card registers this listener, in initializeHeaderView; any other id
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_radio_view:
                presenter.onSmartRadioClicked();
                break;
        }
    }

    @Override
    public void setPersonalRadioViewVisibility(int visibility) {
        if (personalRadioView != null) {
            personalRadioView.setVisibility(visibility);
        }
    }

    @Override
    public void setArtistRadios(List<Radio> radioList) {
        // Hands the list to the adapter and does nothing if initializeView has not built the
        // adapter yet; the other list setters follow the same pattern.
        if (artistRadiosAdapter != null) {
            artistRadiosAdapter.updateList(radioList);
        }
    }

    @Override
    public void setLiveRadios(List<Radio> radioList) {
        if (radiosLiveAdapter != null) {
            radiosLiveAdapter.updateList(radioList);
        }
    }

    @Override
    public void setGenreRadios(List<Radio> radioList) {
        if (genresRadioAdapter != null) {
            genresRadioAdapter.updateList(radioList);
        }
    }

    @Override
    public void setMoods(List<Radio> moods) {
        if (moodsAdapter != null) {
            moodsAdapter.updateList(moods);
        }
    }

    /**
     * The progress bar setters toggle the placeholder views found in the header, not ProgressBar
     * widgets.
     */
    @Override
    public void setGenreRadiosProgressBarVisibility(int visibility) {
        if (genreEmptyCarousel != null) {
            genreEmptyCarousel.setVisibility(visibility);
        }
    }

    @Override
    public void setMoodsProgressBarVisibility(int visibility) {
        if (moodsEmptyCarousel != null) {
            moodsEmptyCarousel.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the mood carousel together with its header layout.
     */
    @Override
    public void setMoodRadiosViewVisibility(int visibility) {
        if (moodsRecyclerView != null) {
            moodsRecyclerView.setVisibility(visibility);
        }
        if (moodRadioHeader != null) {
            moodRadioHeader.setVisibility(visibility);
        }
    }

    @Override
    public void setGenreRadiosViewVisibility(int visibility) {
        // Only the genre header text is toggled; hiding the grid itself would also hide the header
        // carousels it holds.
        if (genreRadioHeaderTextView != null) {
            genreRadioHeaderTextView.setVisibility(visibility);
        }
    }

    @Override
    public void setRadiosLiveProgressBarVisibility(int visibility) {
        if (emptyLiveCarousel != null) {
            emptyLiveCarousel.setVisibility(visibility);
        }
    }

    @Override
    public void setLiveRadiosViewVisibility(int visibility) {
        if (radiosLiveRecyclerView != null) {
            radiosLiveRecyclerView.setVisibility(visibility);
        }
        if (liveRadioHeaderTextView != null) {
            liveRadioHeaderTextView.setVisibility(visibility);
        }
    }

    @Override
    public void setArtistRadiosProgressBarVisibility(int visibility) {
        if (emptyArtistCarousel != null) {
            emptyArtistCarousel.setVisibility(visibility);
        }
    }

    @Override
    public void setArtistRadiosViewVisibility(int visibility) {
        if (artistRadiosRecyclerView != null) {
            artistRadiosRecyclerView.setVisibility(visibility);
        }
        if (artistRadioHeaderTextView != null) {
            artistRadioHeaderTextView.setVisibility(visibility);
        }
    }

    @Override
    public void setRecentRadios(List<Radio> radioList) {
        if (recentRadiosAdapter != null) {
            recentRadiosAdapter.updateList(radioList);
        }
    }

    @Override
    public void setRecentRadiosProgressBarVisibility(int visibility) {
        if (emptyRecentCarousel != null) {
            emptyRecentCarousel.setVisibility(visibility);
        }
    }

    @Override
    public void setRecentRadiosViewVisibility(int visibility) {
        if (recentRadiosRecyclerView != null) {
            recentRadiosRecyclerView.setVisibility(visibility);
        }
        if (recentRadioHeaderTextView != null) {
            recentRadioHeaderTextView.setVisibility(visibility);
        }
    }

    /**
     * Passes the mood id under the key "mood.radios.id", and MoodRadiosFragment has to read it
     * back under that same key.
     */
    @Override
    public void navigateToMoodRadios(String moodId) {
        Bundle bundle = new Bundle();
        bundle.putString("mood.radios.id", moodId);
        super.navigateToFragment(new MoodRadiosFragment(), bundle, MoodRadiosFragment.TAG);
    }

    /**
     * Only the genre adapter receives updateSelectedItem; the three RadiosAdapter carousels get a
     * plain refresh, and the mood adapter is not notified here.
     */
    @Override
    public void notifyDataSetChanged(boolean updateSelectedItem) {
        if (genresRadioAdapter != null) {
            genresRadioAdapter.notifyDataSetChanged(updateSelectedItem);
        }
        if (radiosLiveAdapter != null) {
            radiosLiveAdapter.notifyDataSetChanged();
        }
        if (artistRadiosAdapter != null) {
            artistRadiosAdapter.notifyDataSetChanged();
        }
        if (recentRadiosAdapter != null) {
            recentRadiosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a playback state to the header indicator. PLAYING shows only pause; BUFFERING shows
     * pause plus the rotating buffering icon; any other state, such as STATE_PAUSED or
     * STATE_STOPPED, shows play. In the non-buffering cases the rotation is stopped as the
     * buffering icon is hidden.
     */
    @Override
    public void updateStatusIndicator(@PlaybackStateCompat.State int playingState) {
        switch (playingState) {
            case PlaybackStateCompat.STATE_PLAYING:
                playIndicator.setVisibility(View.GONE);
                uiUtils.stopRotateAnimation(bufferingIndicator);
                bufferingIndicator.setVisibility(View.GONE);
                pauseIndicator.setVisibility(View.VISIBLE);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                playIndicator.setVisibility(View.GONE);
                pauseIndicator.setVisibility(View.VISIBLE);
                bufferingIndicator.setVisibility(View.VISIBLE);
                uiUtils.startRotateAnimation(bufferingIndicator);
                break;
            default:
                uiUtils.stopRotateAnimation(bufferingIndicator);
                bufferingIndicator.setVisibility(View.GONE);
                pauseIndicator.setVisibility(View.GONE);
                playIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * When active, sets the same pause-plus-buffering display as STATE_BUFFERING in
     * updateStatusIndicator. When inactive, it stops the rotation only if the buffering icon is
     * visible, then shows play.
     */
    @Override
    public void updateSmartRadioPlayerIcon(boolean active) {
        if (active) {
            playIndicator.setVisibility(View.GONE);
            pauseIndicator.setVisibility(View.VISIBLE);
            bufferingIndicator.setVisibility(View.VISIBLE);
            uiUtils.startRotateAnimation(bufferingIndicator);
        } else {
            if (bufferingIndicator.getVisibility() == View.VISIBLE) {
                uiUtils.stopRotateAnimation(bufferingIndicator);
                bufferingIndicator.setVisibility(View.GONE);
            }
            pauseIndicator.setVisibility(View.GONE);
            playIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetGenreCurrentPosition() {
        if (genresRadioAdapter != null) {
            genresRadioAdapter.resetCurrentPosition();
        }
    }

    @Override
    public void showPlayingError() {
        Toast.makeText(getContext(), playingError, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the header listeners before the base teardown; these fields are dereferenced without
     * null checks, so initializeHeaderView must have run.
     */
    @Override
    public void onDestroyView() {
        personalRadioView.setOnClickListener(null);
        personalRadioView.setOnTouchListener(null);
        radioDetails.setOnTouchListener(null);
        super.onDestroyView();
    }

    /**
     * Stores each header view in a field; it has to run before the adapter setup and before any
     * setter that uses these fields. It also sets the refresh spinner colours, which needs only
     * swipeContainer, already bound by the view binding.
     */
    private void initializeHeaderView(View header) {
        radioTitleTextView = (TextView) header.findViewById(R.id.tv_radio_name);
        personalRadioView = header.findViewById(R.id.personal_radio_view);
        personalRadioView.setOnClickListener(this);
        radioDetails = (RelativeLayout) header.findViewById(R.id.radio_details);
        // The details block and the player indicator both get a zoom-out touch animation.
        radioDetails.setOnTouchListener(new OnTouchSimpleZoomOutAnimation(radioDetails, getActivity(), R.anim.zoom_out));
        playerIndicator = (RelativeLayout) header.findViewById(R.id.player_indicator);
        playerIndicator.setOnTouchListener(new OnTouchSimpleZoomOutAnimation(playerIndicator, getActivity(), R.anim.zoom_out));
        radioCover = (ImageView) header.findViewById(R.id.radio_cover);
        playIndicator = (ImageView) header.findViewById(R.id.play_indicator);
        pauseIndicator = (ImageView) header.findViewById(R.id.pause_indicator);
        bufferingIndicator = (ImageView) header.findViewById(R.id.buffering_indicator);
        emptyPersonalRadioView = header.findViewById(R.id.empty_personal_radio);
        radiosLiveRecyclerView = (RecyclerView) header.findViewById(R.id.rv_radio_live);
        emptyLiveCarousel = header.findViewById(R.id.empty_carousel);
        liveRadioHeaderTextView = (TextView) header.findViewById(R.id.tv_live_radio_header);
        artistRadiosRecyclerView = (RecyclerView) header.findViewById(R.id.rv_radio_artist);
        artistRadioHeaderTextView = (TextView) header.findViewById(R.id.tv_artist_radio_header);
        emptyArtistCarousel = header.findViewById(R.id.empty_artist_carousel);
        recentRadiosRecyclerView = (RecyclerView) header.findViewById(R.id.rv_radio_recent);
        recentRadioHeaderTextView = (TextView) header.findViewById(R.id.tv_recent_radio_header);
        emptyRecentCarousel = header.findViewById(R.id.empty_recent_carousel);
        moodsEmptyCarousel = header.findViewById(R.id.moods_empty_carousel);
        moodsRecyclerView = (RecyclerView) header.findViewById(R.id.rv_radio_mood);
        moodRadioHeader = (LinearLayout) header.findViewById(R.id.radio_mood_header);
        swipeContainer.setColorSchemeResources(R.color.current_playing_radio_color,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        genreEmptyCarousel = header.findViewById(R.id.genre_empty_carousel);
        genreRadioHeaderTextView = (TextView) header.findViewById(R.id.tv_radio_genres_header);
    }

    @Subscribe
    public void onConnectionError(final ConnectionError event) {
        // Otto calls subscribers on the thread that posted, so the presenter call is moved onto
        // the UI thread. A null event or null message is passed on as an empty string, so the
        // presenter never receives null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null) {
                    if (event.getMessage() != null) {
                        presenter.onConnectionErrorReceived(event.getMessage());
                    } else {
                        presenter.onConnectionErrorReceived("");
                    }
                } else {
                    presenter.onConnectionErrorReceived("");
                }
            }
        });
    }

    @Subscribe
    public void onPlayerError(PlayerBusEvent event) {
        // Any PlayerBusEvent on the bus is treated as a player error; its contents are not read.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.onPlayerErrorReceived();
            }
        });
    }

    /**
     * The bus registration lasts from onStart to onStop, so events posted while the fragment is
     * stopped are not delivered here.
     */
    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Turns each of the three player broadcast callbacks into the same presenter notification;
     * only onPlayStateChanged runs the base behaviour first.
     */
    private class PlayerReceiver extends PlayerStateReceiver {

        @Override
        protected void onQueueChanged() {
            presenter.onPlayerStateEventReceived();
        }

        @Override
        protected void onMetaChanged() {
            presenter.onPlayerStateEventReceived();
        }

        @Override
        protected void onPlayStateChanged() {
            super.onPlayStateChanged();
            presenter.onPlayerStateEventReceived();
        }
    }

    /**
     * Installed in onResume and removed in onPause; a swipe asks the presenter to refresh, and
     * onRefreshFinished stops the spinner afterwards.
     */
    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            presenter.onRefreshClicked();
        }
    }
}
