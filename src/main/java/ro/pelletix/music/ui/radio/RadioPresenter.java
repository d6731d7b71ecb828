/*
 * Drives the radio screen: it loads six groups of radios (recent, artist, mood, live stream, genre
 * and one personal smart radio) and starts playback when the user taps one. Each group takes the
 * same path: a Fetch use case syncs data using a per-label forced flag from mForcedSyncMap, and on
 * state 1 calls the matching get method, which reads through a Get use case, caches the result in
 * a field and pushes it to the view. An empty or failed read leads to at most one forced refetch
 * per label, after which most sections are hidden. Taps resolve an id against the cached list,
 * then either open a public stream URL or report the start and set Quicklist's radio state. mView
 * must be attached before any fetch runs.
 */
package ro.pelletix.music.ui.radio;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.MainThreadBus;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.FetchArtistRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchGenreRadioUseCase;
import ro.pelletix.music.domain.usecase.FetchLiveRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchMoodsUseCase;
import ro.pelletix.music.domain.usecase.FetchRecentRadiosUseCase;
import ro.pelletix.music.domain.usecase.FetchSmartRadioUseCase;
import ro.pelletix.music.domain.usecase.GetMoodsUseCase;
import ro.pelletix.music.domain.usecase.GetRadiosByLabelUseCase;
import ro.pelletix.music.domain.usecase.GetRecentRadiosUseCase;
import ro.pelletix.music.domain.usecase.GetSmartRadioUseCase;
import ro.pelletix.music.domain.usecase.RadioStartedUseCase;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.util.AnalyticsUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.RemarketingUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.player.PlayerBusEvent;

/**
 * The presenter outlives its views: cached lists, the forced-sync flags and dataFetched persist
 * across attaches, so a reattach reuses what was already synced instead of starting over.
 */
public class RadioPresenter implements RadioContract.Presenter {
    private static final String TAG = RadioPresenter.class.getSimpleName();

    private final UseCaseHandler mUseCaseHandler;
    private final FetchMoodsUseCase mFetchMoodsUseCase;
    private final FetchLiveRadiosUseCase mFetchLiveRadiosUseCase;
    private final FetchGenreRadioUseCase mFetchGenreRadioUseCase;
    private final FetchSmartRadioUseCase mFetchSmartRadioUseCase;
    private final FetchArtistRadiosUseCase mFetchArtistRadiosUseCase;
    private final GetSmartRadioUseCase mGetSmartRadioUseCase;
    /**
     * The three GetRadiosByLabelUseCase fields share one type and differ only in the label their
     * get method passes: "radiostream", "radionext" or "radioartist".
     */
    private final GetRadiosByLabelUseCase mGetLiveRadiosUseCase;
    private final GetRadiosByLabelUseCase mGetGenreRadiosUseCase;
    private final GetMoodsUseCase mGetMoodsUseCase;
    private final GetRadiosByLabelUseCase mGetArtistRadiosUseCase;
    private final RadioStartedUseCase mRadioStartedUseCase;
    private final FetchRecentRadiosUseCase mFetchRecentRadiosUseCase;
    private final GetRecentRadiosUseCase mGetRecentRadiosUseCase;
    private List<Radio> mLiveRadios;
    private List<Radio> mGenreRadios;
    private List<Radio> mMoods;
    /**
     * The smart radio shown on the personal card; onSmartRadioClicked does nothing while it is
     * null.
     */
    private Radio mPersonalRadio;
    private List<Radio> mArtistRadios;
    private List<Radio> mRecentRadios;
    /**
     * Maps each sync label to whether its next fetch is forced. Every label read here must be
     * present, because the Boolean is unboxed in the if tests and a missing key would throw. A
     * flag that turns true stays true for this presenter's lifetime, so every later refresh of
     * that label is forced too.
     */
    private HashMap<String ,Boolean> mForcedSyncMap;
    private RadioContract.View mView;
    /**
     * Set after the first attach so a later attach syncs only the smart and recent radios instead
     * of all six groups.
     */
    private boolean dataFetched = false;
    /**
     * True from a successful smart-radio start until the user pauses it; it counts as playing in
     * onSmartRadioClicked while the player is still buffering.
     */
    private boolean isSmartRadioLoading = false;
    private boolean shouldLoadData = false;
    public RadioPresenter(UseCaseHandler useCaseHandler, FetchMoodsUseCase fetchMoodsUseCase,
                          FetchLiveRadiosUseCase fetchLiveRadiosUseCase, FetchGenreRadioUseCase fetchGenreRadioUseCase,
                          FetchSmartRadioUseCase fetchSmartRadioUseCase, GetSmartRadioUseCase getSmartRadioUseCase,
                          GetRadiosByLabelUseCase getLiveRadiosUseCase, GetRadiosByLabelUseCase getGenreRadiosUseCase,
                          GetMoodsUseCase getMoodsUseCase, FetchArtistRadiosUseCase fetchArtistRadiosUseCase,
                          GetRadiosByLabelUseCase getArtistRadiosUseCase, RadioStartedUseCase radioStartedUseCase,
                          FetchRecentRadiosUseCase fetchRecentRadiosUseCase, GetRecentRadiosUseCase getRecentRadiosUseCase) {
        mUseCaseHandler = useCaseHandler;
        mFetchMoodsUseCase = fetchMoodsUseCase;
        mFetchLiveRadiosUseCase = fetchLiveRadiosUseCase;
        mFetchGenreRadioUseCase = fetchGenreRadioUseCase;
        mFetchSmartRadioUseCase = fetchSmartRadioUseCase;
        mFetchArtistRadiosUseCase = fetchArtistRadiosUseCase;
        mGetSmartRadioUseCase = getSmartRadioUseCase;
        mGetLiveRadiosUseCase = getLiveRadiosUseCase;
        mGetGenreRadiosUseCase = getGenreRadiosUseCase;
        mGetMoodsUseCase = getMoodsUseCase;
        mGetArtistRadiosUseCase = getArtistRadiosUseCase;
        mRadioStartedUseCase = radioStartedUseCase;
        mFetchRecentRadiosUseCase = fetchRecentRadiosUseCase;
        mGetRecentRadiosUseCase = getRecentRadiosUseCase;
        // Runs once per presenter, not once per attach, so the screen view and remarketing event
        // are reported when the presenter is built.
        initializeAnalyticsReports();
        // Must run before any fetch, since every fetch and force method reads this map.
        initForcedSyncMap();
    }

    @Override
    public void onViewAttached(RadioContract.View view) {
        mView = view;

        if (!dataFetched){
            // Triggers all six fetches; getData below still runs at once, so cached rows appear
            // before the syncs finish.
            fetchData();
            dataFetched = true;
        } else {
            // A later attach brings a new, empty view (BaseFragment attaches once per view), so
            // the held lists are forgotten and getData hands them to it again.
            mLiveRadios = mGenreRadios = mMoods = mArtistRadios = mRecentRadios = null;
            mPersonalRadio = null;
            // Smart and recent radios are synced again on every reattach because playing a radio
            // can change them; the other groups rely on the first sync.
            fetchSmartRadio();
            fetchRecentRadios();
        }
        getData();
        // Brings the smart-radio indicator in line with the player, which may have changed while
        // no view was attached.
        updateSmartRadioButton();
    }

    @Override
    public void onRefreshClicked() {
        // Uses the same flags as the first load, so a label that was forced once is forced on
        // every refresh.
        fetchData();
    }

    @Override
    public void fetchData() {
        fetchRecentRadios();
        fetchArtistRadios();
        fetchMoods();
        fetchLiveRadios();
        fetchGenreRadios();
        fetchSmartRadio();
        // Called right after the six fetches are handed to the handler, not from any of their
        // callbacks, so the refresh spinner stops independently of whether the syncs succeed.
        mView.onRefreshFinished();
    }

    @Override
    public void onMoodClicked(String moodId) {
        // A null id is ignored, so the view never navigates without a mood.
        if (moodId != null){
            mView.navigateToMoodRadios(moodId);
        }
    }

    @Override
    public void onSmartRadioClicked() {
        // Every branch needs the personal radio; until getSmartRadio has stored one, the tap is
        // ignored and the list is not refreshed either.
        if (mPersonalRadio != null) {
            // Pause branch: the smart radio must be Quicklist's current radio and either playing,
            // preparing or still starting. isSmartRadioLoading covers the gap after the start is
            // reported but before the player reports preparing.
            if ((PlayerController.getInstance().isPlaying() || PlayerController.getInstance().isPreparing() || isSmartRadioLoading) && isSmartRadioPlaying()){
                PlayerController.getInstance().pause();
                mView.updateSmartRadioPlayerIcon(false);
                isSmartRadioLoading = false;
            } else if (PlayerController.getInstance().isPaused() && isSmartRadioPlaying()) {
                PlayerController.getInstance().togglePause();
            }else {
                // Anything else, including another radio playing, reports the start of the smart
                // radio, and only on success switches Quicklist to it.
                mUseCaseHandler.execute(mRadioStartedUseCase, new RadioStartedUseCase.RequestValues(mPersonalRadio.getId()),
                        new UseCase.UseCaseCallback<RadioStartedUseCase.ResponseValue>() {
                            @Override
                            public void onSuccess(RadioStartedUseCase.ResponseValue response) {
                                // The label passed here is what isSmartRadioPlaying later compares
                                // against "radiosmart", and the empty string fills the third
                                // setRadioState argument.
                                Quicklist.getInstance().setRadioState(true, mPersonalRadio.getId(), "", mPersonalRadio.getLabel());
                                // The smart radio is not part of any list, so its descriptor uses
                                // position 0.
                                SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_RADIO, null, 0);
                                Quicklist.getInstance().setCurrentSongPlayDescriptor(songPlayDescriptor);
                                isSmartRadioLoading = true;
                                mView.updateSmartRadioPlayerIcon(true);
                            }

                            @Override
                            public void onError() {
                                // A failed start posts code 500 with the generic status message on
                                // the bus; the icon and loading flag are left unchanged.
                                new MainThreadBus().post(new PlayerBusEvent(500, Utils.getString(R.string.status_code_error)));
                            }
                        });
            }
            // Runs straight after the branch, before any start callback, so the list rows redraw
            // at once, and the genre carousel goes back to its start.
            mView.notifyDataSetChanged(true);
            mView.resetGenreCurrentPosition();
        }
    }

    @Override
    public void onConnectionErrorReceived(String subject) {
        onPlayerErrorReceived();
        // An exact match with the subject openPublicStream sends when offline, so that path pauses
        // without showing the playing error.
        if (!"No internet connection".equals(subject)){
            mView.showPlayingError();
        }
    }

    @Override
    public void onPlayerErrorReceived() {
        PlayerController.getInstance().pause();
        // Indicator 2 is the value updateSmartRadioButton also sets for a paused or non-smart
        // radio.
        mView.updateStatusIndicator(2);
        mView.notifyDataSetChanged(true);
    }

    @Override
    public void onLiveRadioClicked(String selectedId) {
        // A null mLiveRadios makes getRadioById return null, so the tap is dropped by
        // onRadioClicked; getRadioPosition is also evaluated before that check.
        onRadioClicked(getRadioById(selectedId, mLiveRadios), getRadioPosition(selectedId, mLiveRadios));
    }

    @Override
    public void onGenreRadioClicked(String selectedId) {
        // Only genre taps refresh the rows, without refreshing all views, and the smart button
        // before the new radio starts.
        updateRadiosStatus(false);
        onRadioClicked(getRadioById(selectedId, mGenreRadios), getRadioPosition(selectedId, mGenreRadios));
    }

    @Override
    public void onArtistRadioClicked(String selectedId) {
        onRadioClicked(getRadioById(selectedId, mArtistRadios), getRadioPosition(selectedId, mArtistRadios));
    }

    @Override
    public void onRecentRadioClicked(String selectedId) {
        onRadioClicked(getRadioById(selectedId, mRecentRadios), getRadioPosition(selectedId, mRecentRadios));
    }

    @Override
    public void onPlayerStateEventReceived() {
        // Player state changes redraw every row and the smart-radio indicator together.
        updateRadiosStatus(true);
    }

    private void fetchMoods(){
        // Each fetch reads its own label's forced flag at call time, so a fetch issued from
        // forceMoodsSync already sees true.
        mUseCaseHandler.execute(mFetchMoodsUseCase, new FetchMoodsUseCase.RequestValues(mForcedSyncMap.get("mood")), new UseCase.UseCaseCallback<FetchMoodsUseCase.ResponseValue>() {

            @Override
            public void onSuccess(FetchMoodsUseCase.ResponseValue response) {
                // Only state 1 leads to a read; any other state or an error leaves the cached
                // moods and progress bar as they were.
                if (response.getState() == 1) {
                    getMoods();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    private void fetchLiveRadios(){
        // Live radios are synced under the "radiostream" label, the same label getLiveRadios reads
        // and openPublicStream sets on Quicklist.
        mUseCaseHandler.execute(mFetchLiveRadiosUseCase, new FetchLiveRadiosUseCase.RequestValues(mForcedSyncMap.get("radiostream")),
                new UseCase.UseCaseCallback<FetchLiveRadiosUseCase.ResponseValue>() {

                    @Override
                    public void onSuccess(FetchLiveRadiosUseCase.ResponseValue response) {
                        if (response.getState() == 1) {
                            getLiveRadios();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void fetchArtistRadios(){
        mUseCaseHandler.execute(mFetchArtistRadiosUseCase, new FetchArtistRadiosUseCase.RequestValues(mForcedSyncMap.get("radioartist")),
                new UseCase.UseCaseCallback<FetchArtistRadiosUseCase.ResponseValue>() {

                    @Override
                    public void onSuccess(FetchArtistRadiosUseCase.ResponseValue response) {
                        // On state 1 the artist list is read again; the read may itself force one
                        // more sync if it comes back empty.
                        if (response.getState() == 1) {
                            getArtistRadios();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }
    private void fetchRecentRadios(){
        // "radiorecent" starts as true, so recent radios are always fetched forced.
        mUseCaseHandler.execute(mFetchRecentRadiosUseCase, new FetchRecentRadiosUseCase.RequestValues(mForcedSyncMap.get("radiorecent")),
                new UseCase.UseCaseCallback<FetchRecentRadiosUseCase.ResponseValue>() {

                    @Override
                    public void onSuccess(FetchRecentRadiosUseCase.ResponseValue response) {
                        if (response.getState() == 1) {
                            getRecentRadios();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void fetchGenreRadios(){
        // Genre radios are synced under the "radionext" label, matching the label getGenreRadios
        // reads.
        mUseCaseHandler.execute(mFetchGenreRadioUseCase, new FetchGenreRadioUseCase.RequestValues(mForcedSyncMap.get("radionext")),
                new UseCase.UseCaseCallback<FetchGenreRadioUseCase.ResponseValue>() {

                    @Override
                    public void onSuccess(FetchGenreRadioUseCase.ResponseValue response) {
                        if (response.getState() == 1) {
                            getGenreRadios();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void fetchSmartRadio() {
        // "radiosmart" starts as true, so the smart radio is always fetched forced.
        mUseCaseHandler.execute(mFetchSmartRadioUseCase, new FetchSmartRadioUseCase.RequestValues(mForcedSyncMap.get("radiosmart")),
                new UseCase.UseCaseCallback<FetchSmartRadioUseCase.ResponseValue>() {

                    @Override
                    public void onSuccess(FetchSmartRadioUseCase.ResponseValue response) {
                        if (response.getState() == 1) {
                            getSmartRadio();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * True only when Quicklist has a non-empty label equal to "radiosmart", ignoring case, and
     * reports a radio playing. A stream opened by openPublicStream has the label "radiostream", so
     * it never counts.
     */
    private boolean isSmartRadioPlaying() {
        return Quicklist.getInstance().getRadioLabel() != null && !Quicklist.getInstance().getRadioLabel().isEmpty() &&
                "radiosmart".equals(Quicklist.getInstance().getRadioLabel().toLowerCase())
                && Quicklist.getInstance().isRadioPlaying();
    }

    private void updateSmartRadioButton() {
        // Indicator 3 is set only for the smart radio while the player is playing. If the smart
        // radio is current but neither playing nor paused, for example while preparing, the
        // indicator is left as it was.
        if (isSmartRadioPlaying()){
            if (PlayerController.getInstance().isPlaying()) {
                mView.updateStatusIndicator(3);
            } else if (PlayerController.getInstance().isPaused()){
                mView.updateStatusIndicator(2);
            }
        } else {
            mView.updateStatusIndicator(2);
        }
    }

    private void onRadioClicked(final Radio radio, final int position) {
            // Both lookups must succeed. getRadioPosition returns 0 for an unknown id, so the
            // position check rarely fails; a missing radio is what usually stops the tap.
            if (radio != null && position >= 0 )
                if (!openPublicStream(radio, position)) {
                    mUseCaseHandler.execute(mRadioStartedUseCase, new RadioStartedUseCase.RequestValues(radio.getId()),
                            new UseCase.UseCaseCallback<RadioStartedUseCase.ResponseValue>() {
                                @Override
                                public void onSuccess(RadioStartedUseCase.ResponseValue response) {
                                    // Quicklist's radio state is changed only after the start call
                                    // succeeds, so a failed call leaves the previous radio
                                    // current.
                                    setRadioState(radio);
                                    // The position in the list the radio was tapped from is stored
                                    // in the descriptor; for example, the third recent radio gives
                                    // position 2.
                                    SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_RADIO, null, position);
                                    Quicklist.getInstance().setCurrentSongPlayDescriptor(songPlayDescriptor);
                                }

                                @Override
                                public void onError() {
                                    // The message depends on connectivity at failure time: offline
                                    // posts the no-internet text, online the generic status text,
                                    // both with code 500.
                                    if (!Utils.isOnline()){
                                        new MainThreadBus().post(new PlayerBusEvent(500, Utils.getString(R.string.no_internet)));
                                    } else {
                                        new MainThreadBus().post(new PlayerBusEvent(500, Utils.getString(R.string.status_code_error)));
                                    }
                                    mView.notifyDataSetChanged(true);
                                    LogUtils.LOGE(TAG, "Radio started call failed");
                                }
                            });
                }

    }

    /**
     * Returns true whenever the radio has a non-empty URL and pos is not negative, before the
     * start call completes and even when offline. The caller uses it only to decide whether to
     * take the non-stream path, not to learn whether playback began.
     */
    private boolean openPublicStream(final Radio radio, final int pos) {
        boolean started = false;
        if (radio.getUrl() != null && !radio.getUrl().isEmpty() && pos >= 0) {
            if (Utils.isOnline()){
                // Online: the start is reported first; the label and stream are set only on
                // success, so a failed report never opens the stream.
                mUseCaseHandler.execute(mRadioStartedUseCase, new RadioStartedUseCase.RequestValues(radio.getId()),
                        new UseCase.UseCaseCallback<RadioStartedUseCase.ResponseValue>() {
                            @Override
                            public void onSuccess(RadioStartedUseCase.ResponseValue response) {
                                // The label is set before the player opens the stream, so
                                // isSmartRadioPlaying is false for a stream as soon as it starts.
                                Quicklist.getInstance().setCurrentRadioLabel("radiostream");
                                PlayerController.getInstance().openPublicStream(radio.getId());
                                SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_RADIO, null, pos);
                                Quicklist.getInstance().setCurrentSongPlayDescriptor(songPlayDescriptor);
                            }

                            @Override
                            public void onError() {
                                new MainThreadBus().post(new PlayerBusEvent(500, Utils.getString(R.string.status_code_error)));
                                LogUtils.LOGE(TAG, "Radio started call failed");
                            }
                        });
            } else {
                // Offline: the player is paused and the list refreshed, and the subject string
                // suppresses the playing-error dialog.
                onConnectionErrorReceived("No internet connection");
            }
            started = true;
        }

        return started;
    }

    private void setRadioState(Radio genreRadio) {
        // Same call shape as the smart-radio start: empty third argument, the radio's own label.
        Quicklist.getInstance().setRadioState(true, genreRadio.getId(), "", genreRadio.getLabel());
    }

    /**
     * Reads cached data for all six groups with no sync; each get method shows its progress bar
     * only if its field is null, which after a reattach holds for every group.
     */
    private void getData() {
        getMoods();
        getSmartRadio();
        getRecentRadios();
        getLiveRadios();
        getArtistRadios();
        getGenreRadios();
    }

    private void getLiveRadios() {
        // The progress bar shows only on a first load; later reads refresh silently behind the
        // existing rows.
        if (mLiveRadios == null) {
            mView.setRadiosLiveProgressBarVisibility(View.VISIBLE);
        }
        mUseCaseHandler.execute(mGetLiveRadiosUseCase, new GetRadiosByLabelUseCase.RequestValues("radiostream"),
                new UseCase.UseCaseCallback<GetRadiosByLabelUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetRadiosByLabelUseCase.ResponseValue response) {
                        List<Radio> items = response.getRadioList();
                        if (items != null && !items.isEmpty()) {
                            // The cache is replaced and pushed only when none is held, the sizes
                            // differ or the first ids differ. For example, cached [a, b, c] and
                            // new [a, x, c] keep the cached list, so changes past the first item
                            // in a same-size list are not pushed.
                            if (mLiveRadios == null || items.size() != mLiveRadios.size() || !items.get(0).getId().equals(mLiveRadios.get(0).getId())) {
                                mLiveRadios = items;
                                mView.setLiveRadios(mLiveRadios);
                            }
                            // The section is made visible on every non-empty read, even when the
                            // list itself was not pushed again.
                            mView.setLiveRadiosViewVisibility(View.VISIBLE);
                            mView.setRadiosLiveProgressBarVisibility(View.GONE);
                        } else {
                            // An empty or null list goes the same way as an error: one forced
                            // sync, then the section is hidden.
                            forceLiveRadioSync();
                        }
                    }

                    @Override
                    public void onError() {
                        forceLiveRadioSync();
                    }
                });
    }

    private void getArtistRadios() {
        if (mArtistRadios == null) {
            mView.setArtistRadiosProgressBarVisibility(View.VISIBLE);
        }
        mUseCaseHandler.execute(mGetArtistRadiosUseCase, new GetRadiosByLabelUseCase.RequestValues("radioartist"),
                new UseCase.UseCaseCallback<GetRadiosByLabelUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetRadiosByLabelUseCase.ResponseValue response) {
                        List<Radio> items = response.getRadioList();
                        if (items != null && !items.isEmpty()) {
                            // Same change test as the other lists: new data, a different size or a
                            // different first id.
                            if (mArtistRadios == null || items.size() != mArtistRadios.size() || !items.get(0).getId().equals(mArtistRadios.get(0).getId())) {
                                mArtistRadios = items;
                                mView.setArtistRadios(mArtistRadios);
                            }
                            mView.setArtistRadiosViewVisibility(View.VISIBLE);
                            mView.setArtistRadiosProgressBarVisibility(View.GONE);
                        } else {
                            // Empty artist results lead to one forced sync of "radioartist"; a
                            // second empty result hides the section.
                            forceArtistRadiosSync();
                        }
                    }

                    @Override
                    public void onError() {
                        forceArtistRadiosSync();
                    }
                });
    }

    private void getRecentRadios() {
        if (mRecentRadios == null) {
            mView.setRecentRadiosProgressBarVisibility(View.VISIBLE);
        }
        // Recent radios use their own use case with no label; the sync side still uses the
        // "radiorecent" flag.
        mUseCaseHandler.execute(mGetRecentRadiosUseCase, new GetRecentRadiosUseCase.RequestValues(),
                new UseCase.UseCaseCallback<GetRecentRadiosUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetRecentRadiosUseCase.ResponseValue response) {
                        List<Radio> items = response.getRadioList();
                        if (items != null && !items.isEmpty()) {
                            if (mRecentRadios == null || items.size() != mRecentRadios.size() || !items.get(0).getId().equals(mRecentRadios.get(0).getId())) {
                                mRecentRadios = items;
                                mView.setRecentRadios(mRecentRadios);
                            }
                            mView.setRecentRadiosViewVisibility(View.VISIBLE);
                            mView.setRecentRadiosProgressBarVisibility(View.GONE);
                        } else {
                            // Because "radiorecent" starts as true, an empty or failed read hides
                            // the recent section at once, with no extra sync.
                            forceRecentRadiosSync();
                        }
                    }

                    @Override
                    public void onError() {
                        forceRecentRadiosSync();
                    }
                });
    }

    private void getGenreRadios() {
        if (mGenreRadios == null) {
            mView.setGenreRadiosProgressBarVisibility(View.VISIBLE);
        }
        mUseCaseHandler.execute(mGetGenreRadiosUseCase, new GetRadiosByLabelUseCase.RequestValues("radionext"),
                new UseCase.UseCaseCallback<GetRadiosByLabelUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetRadiosByLabelUseCase.ResponseValue response) {
                        List<Radio> items = response.getRadioList();
                        if (items != null && !items.isEmpty()) {
                            // Same change test as the other lists: new data, a different size or a
                            // different first id.
                            if (mGenreRadios == null || items.size() != mGenreRadios.size() || !items.get(0).getId().equals(mGenreRadios.get(0).getId())) {
                                mGenreRadios = items;
                                mView.setGenreRadios(mGenreRadios);
                            }
                            mView.setGenreRadiosViewVisibility(View.VISIBLE);
                            mView.setGenreRadiosProgressBarVisibility(View.GONE);
                        } else {
                            // Empty genre results lead to one forced sync of "radionext" before
                            // the section is hidden.
                            forceGenreRadiosSync();
                        }
                    }

                    @Override
                    public void onError() {
                        forceGenreRadiosSync();
                    }
                });
    }

    private void getMoods() {
        if (mMoods == null) {
            mView.setMoodsProgressBarVisibility(View.VISIBLE);
        }
        mUseCaseHandler.execute(mGetMoodsUseCase, new GetMoodsUseCase.RequestValues(),
                new UseCase.UseCaseCallback<GetMoodsUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetMoodsUseCase.ResponseValue response) {
                        List<Radio> items = response.getRadioList();
                        if (items != null && !items.isEmpty()) {
                            // Moods are stored as Radio objects and use the same change test as
                            // the radio lists.
                            if (mMoods == null || items.size() != mMoods.size() || !items.get(0).getId().equals(mMoods.get(0).getId())) {
                                mMoods = items;
                                mView.setMoods(mMoods);
                            }
                            mView.setMoodRadiosViewVisibility(View.VISIBLE);
                            mView.setMoodsProgressBarVisibility(View.GONE);
                        } else {
                            // Empty mood results lead to one forced sync of "mood" before the
                            // section is hidden.
                            forceMoodsSync();
                        }
                    }

                    @Override
                    public void onError() {
                        forceMoodsSync();
                    }
                });
    }

    private void getSmartRadio() {
        // With no smart radio yet, the placeholder card is shown until a read returns one.
        if (mPersonalRadio == null){
            mView.setPersonalRadioViewVisibility(View.GONE);
            mView.setEmptyPersonalRadioVisibility(View.VISIBLE);
        }
        mUseCaseHandler.execute(mGetSmartRadioUseCase, new GetSmartRadioUseCase.RequestValues(),
                new UseCase.UseCaseCallback<GetSmartRadioUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetSmartRadioUseCase.ResponseValue response) {
                        // Unlike the list callbacks, this one checks mView before touching it; a
                        // missing radio or a missing view both go to forceSmartRadioSync.
                        if (response.getPersonalRadio() != null && mView != null) {
                            Radio personalRadio = response.getPersonalRadio();
                            // Replaced when shouldLoadData is set, none is held, or the cover
                            // changed, with null covers compared safely. For example, cached null
                            // and new "x" replace it; both null keep the old one. Title-only
                            // changes are not picked up.
                            if (shouldLoadData  || mPersonalRadio == null || (personalRadio != null && (mPersonalRadio.getCover() == null ? personalRadio.getCover() != null : !mPersonalRadio.getCover().equals(personalRadio.getCover())))) {
                                mPersonalRadio = response.getPersonalRadio();
                                // Title and cover are pushed separately and only when non-null, so
                                // a missing field keeps whatever the view showed before.
                                if (mPersonalRadio.getTitle() != null){
                                    mView.setPersonalRadioTitle(mPersonalRadio.getTitle());
                                }
                                if (mPersonalRadio.getCover() != null){
                                    mView.setPersonalRadioCover(mPersonalRadio.getCover());
                                }
                            }
                            // The real card replaces the placeholder on every non-null result,
                            // even when the stored radio was kept.
                            mView.setEmptyPersonalRadioVisibility(View.GONE);
                            mView.setPersonalRadioViewVisibility(View.VISIBLE);
                        } else {
                            forceSmartRadioSync();
                        }
                    }

                    @Override
                    public void onError() {
                        forceSmartRadioSync();
                    }
                });
    }

    /**
     * Unlike the other force methods there is no hide branch; once the flag is true, a failed read
     * leaves the placeholder showing.
     */
    private void forceSmartRadioSync() {
        if (!mForcedSyncMap.get("radiosmart")) {
            mForcedSyncMap.put("radiosmart", true);
            fetchSmartRadio();
        }
    }

    /**
     * Each force method follows the same rule: the first failure sets the flag and fetches once
     * more, and any failure after that hides both the section and its progress bar.
     */
    private void forceLiveRadioSync() {
        if (!mForcedSyncMap.get("radiostream")){
            mForcedSyncMap.put("radiostream", true);
            fetchLiveRadios();
        } else {
            mView.setLiveRadiosViewVisibility(View.GONE);
            mView.setRadiosLiveProgressBarVisibility(View.GONE);
        }
    }

    private void forceArtistRadiosSync() {
        if (!mForcedSyncMap.get("radioartist")){
            mForcedSyncMap.put("radioartist", true);
            fetchArtistRadios();
        } else {
            mView.setArtistRadiosViewVisibility(View.GONE);
            mView.setArtistRadiosProgressBarVisibility(View.GONE);
        }
    }
    /**
     * "radiorecent" starts as true, so this normally takes the hide branch.
     */
    private void forceRecentRadiosSync() {
        if (!mForcedSyncMap.get("radiorecent")){
            mForcedSyncMap.put("radiorecent", true);
            fetchRecentRadios();
        } else {
            mView.setRecentRadiosViewVisibility(View.GONE);
            mView.setRecentRadiosProgressBarVisibility(View.GONE);
        }
    }

    private void forceGenreRadiosSync() {
        if (!mForcedSyncMap.get("radionext")){
            mForcedSyncMap.put("radionext", true);
            fetchGenreRadios();
        } else {
            mView.setGenreRadiosViewVisibility(View.GONE);
            mView.setGenreRadiosProgressBarVisibility(View.GONE);
        }
    }

    /**
     * The flag set here is also sent on every later mood refresh, since nothing resets it.
     */
    private void forceMoodsSync() {
        if (!mForcedSyncMap.get("mood")){
            mForcedSyncMap.put("mood", true);
            fetchMoods();
        } else {
            mView.setMoodRadiosViewVisibility(View.GONE);
            mView.setMoodsProgressBarVisibility(View.GONE);
        }
    }

    private void initializeAnalyticsReports() {
        // Both reports name the same screen: the screen view goes to analytics and the screen
        // description to remarketing.
        AnalyticsUtils.reportScreenView(AnalyticsUtils.WatchedScreens.RADIO);
        RemarketingUtils.reportEvent(AnalyticsUtils.WatchedScreens.RADIO.getDescription());
    }


    /**
     * Linear scan that skips null entries and returns the first radio whose id matches; a null
     * list or id returns null, which makes onRadioClicked ignore the tap.
     */
    private Radio getRadioById(String radioId, List<Radio> radios) {
        if (radios != null && radioId != null) {
            Iterator<Radio> iterator = radios.iterator();
            while (iterator.hasNext()) {
                Radio radio = iterator.next();
                if (radio != null)
                    if (radio.getId().equals(radioId)) {
                        return radio;
                    }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first non-null radio with a matching id, or 0 when none matches, so
     * an unknown id maps to the first position.
     */
    private int getRadioPosition(String radioId, List<Radio> radios) {
        for (int i = 0; i < radios.size(); i++) {
            if (radios.get(i) != null)
                if (radios.get(i).getId().equals(radioId)) {
                    return i;
                }
        }
        return 0;
    }

    private void updateRadiosStatus(boolean refreshAllViews) {
        // The flag says whether all views refresh or only part of them; genre taps pass false,
        // player state events pass true.
        mView.notifyDataSetChanged(refreshAllViews);
        updateSmartRadioButton();
    }

    private void initForcedSyncMap(){
        // Anonymous HashMap subclass filled in an instance initializer. Keys starting true skip
        // the single forced retry: the smart radio keeps its placeholder and the recent section
        // hides after its first empty read, while the other four labels get one forced sync first.
        mForcedSyncMap = new HashMap<String, Boolean>() {{
            put("radiosmart", true);
            put("radionext", false);
            put("radiostream", false);
            put("mood", false);
            put("radioartist", false);
            put("radiorecent", true);
        }};
    }


}
