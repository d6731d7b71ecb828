package ro.pelletix.music.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.me.JSONObject;

import ro.pelletix.music.PopupAdCallback;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.usecase.GetOffersUseCase;
import ro.pelletix.music.model.retrofit.Offer;
import ro.pelletix.music.presentation.BillingPresenter;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.PopupOffer;
import ro.pelletix.music.zongaplayer.service.PlayerService;

/**
 * The app's own gate for ads and offers; no audio ads are played. It counts songs down to the next
 * ad as the plan says (play_ads_every_x_songs, and show_ads seconds of listening). A due ad, a
 * radio skip over the hourly allowance or a download outside the plan shows the PopupDialog of
 * that kind over the activity given to setContext, and the caller's callback goes on only when
 * allowed: after the ad, or after an upgrade bought through the PopupOffer, when the gate is
 * checked again. Without an activity nothing can be shown: a due ad is passed over (it stays due),
 * a refused skip or download just does not happen.
 */
public class AdsController implements PopupListener {

    private static final String TAG = LogUtils.makeLogTag(AdsController.class);

    private static final String POPUP_ADS = "play_ads_every_x_songs";
    private static final String POPUP_SKIPS = "radio_skips_per_hour";
    private static final String POPUP_OFFLINE = "offline";

    private static final long SKIP_WINDOW_MS = TimeUnit.HOURS.toMillis(1);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Activity mActivity;
    private BillingPresenter mBillingPresenter;

    /** The activity the popups below belong to; they are shown again when it resumes. */
    private Activity mPopupOwner;
    private PopupDialog mPopupDialog;
    private String mPopupType;
    private String mPopupCoverUrl;
    private PopupOffer mPopupOffer;
    private boolean mGmailAccountUsed;

    /** What goes on once the popup is done: after the ad, or after an upgrade. */
    private PopupAdCallback mPendingCallback;

    /** Songs left before the next ad; MAX_VALUE stands for a full count of the plan's frequency. */
    private int mSongsUntilNextAd = Integer.MAX_VALUE;
    private boolean mAdRunning;
    private boolean mPaymentInProgress;
    private boolean mResumeOnPlanUpgraded;

    /**
     * A new player service starts a full count.
     */
    public void initializeAdman(PlayerService playerService) {
        mSongsUntilNextAd = Integer.MAX_VALUE;
    }

    public void setContext(Activity activity, BillingPresenter billingPresenter) {
        mActivity = activity;
        mBillingPresenter = billingPresenter;
    }

    /**
     * Called for each new song. A lowered frequency shortens the count at once; a plan without
     * ads keeps it full.
     */
    public void updateSongsUntilNextAdValue() {
        int frequency = UserUtils.getAdsFrequency();
        mSongsUntilNextAd = frequency > 0 ? Math.min(mSongsUntilNextAd, frequency) - 1 : Integer.MAX_VALUE;
    }

    public boolean hasActiveFeature() {
        return !"".equals(UserUtils.getListenOnDemandPermission()) && !UserUtils.isPlanExpired();
    }

    public void play(final PopupAdCallback callback, final String songId) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A radio's songs come from the sync service's thread; popups belong to the main one.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    play(callback, songId);
                }
            });
            return;
        }
        boolean adDue = (UserUtils.getAdsFrequency() > 0 && mSongsUntilNextAd <= 0) || UserUtils.shouldShowAd();
        if (!adDue || !showPopup(POPUP_ADS, getSongCoverUrl(songId), callback)) {
            callback.onCompleted();
        }
    }

    public void skip(final PopupAdCallback callback, final String songId) {
        if (takeRadioSkip()) {
            callback.onCompleted();
        } else {
            showPopup(POPUP_SKIPS, getSongCoverUrl(songId), new PopupAdCallback() {
                @Override
                public void onCompleted() {
                    skip(callback, songId);
                }
            });
        }
    }

    public void download(final PopupAdCallback callback, final DownloadInfo downloadInfo) {
        if (UserUtils.getOfflinePermission() && !UserUtils.isPlanExpired()) {
            callback.onCompleted();
        } else if (!showPopup(POPUP_OFFLINE, downloadInfo.coverUrl, new PopupAdCallback() {
            @Override
            public void onCompleted() {
                download(callback, downloadInfo);
            }
        })) {
            DownloadServiceHelper.cancelDownloads();
        }
    }

    /**
     * A negative allowance means no limit. The count restarts an hour after the first skip of the
     * previous count.
     */
    private boolean takeRadioSkip() {
        int allowed = UserUtils.getRadioSkipsAllowed();
        if (allowed < 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        long windowStart = UserUtils.getLastRadioSkipTimestamp();
        int performed = UserUtils.getRadioSkipsPerformed();
        if (now - windowStart >= SKIP_WINDOW_MS) {
            windowStart = now;
            performed = 0;
        }
        if (performed >= allowed) {
            return false;
        }
        UserUtils.saveRadioSkipsPerformed(windowStart, performed + 1);
        return true;
    }

    private String getSongCoverUrl(String songId) {
        JSONObject song = songId != null ? DatabaseHelper.getSongById(songId) : null;
        return song != null && song.has("songs_cover_url") ? song.getString("songs_cover_url") : null;
    }

    /**
     * Returns false when there is no activity to show it on.
     */
    private boolean showPopup(String type, String coverUrl, PopupAdCallback callback) {
        if (mActivity == null || mActivity.isFinishing()) {
            return false;
        }
        dismissPopups();
        mPopupOwner = mActivity;
        mPopupType = type;
        mPopupCoverUrl = coverUrl;
        mPendingCallback = callback;
        mAdRunning = POPUP_ADS.equals(type);
        mPopupDialog = new PopupDialog(mActivity, type, this);
        showPopupDialog();
        return true;
    }

    private void showPopupDialog() {
        mPopupDialog.showAd(mAdRunning);
        if (mPopupCoverUrl != null) {
            mPopupDialog.setSongCoverBanner(mPopupCoverUrl);
        }
    }

    /**
     * Offers for the given user action, split by payment method, shown in a PopupOffer. The user's
     * own payment method, if any, limits the choice to its list.
     */
    public void displayOffers(String userAction) {
        final Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        Injection.provideUseCaseHandler().execute(Injection.provideGetOffersUseCase(),
                new GetOffersUseCase.RequestValues(userAction),
                new UseCase.UseCaseCallback<GetOffersUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetOffersUseCase.ResponseValue response) {
                        if (activity == mActivity && !activity.isFinishing() && response.getOffers() != null) {
                            showOffers(response.getOffers());
                        }
                    }

                    @Override
                    public void onError() {
                        LogUtils.LOGE(TAG, "No offers to show");
                    }
                });
    }

    private void showOffers(List<Offer> offers) {
        List<Offer> googleOffers = new ArrayList<Offer>();
        List<Offer> vodafoneOffers = new ArrayList<Offer>();
        for (Offer offer : offers) {
            if ("gk_payment".equals(offer.getPaymentMethod())) {
                vodafoneOffers.add(offer);
            } else {
                googleOffers.add(offer);
            }
        }
        if (mPopupOffer != null) {
            mPopupOffer.dismiss();
        }
        mPopupOwner = mActivity;
        mPopupOffer = new PopupOffer(mActivity, googleOffers, vodafoneOffers, this);
        mGmailAccountUsed = mBillingPresenter != null && mBillingPresenter.isGmailAccountAlreadyUsed(googleOffers);
        mPaymentInProgress = true;
        mPopupOffer.show(UserUtils.getPaymentMethod(), mGmailAccountUsed);
    }

    /**
     * Runs after a purchase was validated and the plan synced: the action waiting when the purchase
     * began is tried again under the new plan.
     */
    private PopupAdCallback getUpgradeCallback() {
        final PopupAdCallback pending = mPendingCallback;
        return new PopupAdCallback() {
            @Override
            public void onCompleted() {
                mPaymentInProgress = false;
                mAdRunning = false;
                mPendingCallback = null;
                dismissPopups();
                mPopupDialog = null;
                mPopupOffer = null;
                if (pending != null) {
                    pending.onCompleted();
                }
            }
        };
    }

    @Override
    public void getOffers() {
        displayOffers(mPopupType);
    }

    @Override
    public void onAdBannerClicked() {
        displayOffers(mPopupType);
    }

    @Override
    public void subscribe(Offer offer) {
        if (mBillingPresenter != null) {
            mPaymentInProgress = true;
            mResumeOnPlanUpgraded = true;
            mBillingPresenter.subscribeToProduct(getUpgradeCallback(), offer);
        }
    }

    @Override
    public void subscribeToVodafone(Offer offer) {
        if (mBillingPresenter != null) {
            mPaymentInProgress = true;
            mResumeOnPlanUpgraded = true;
            mBillingPresenter.initVodafoneSubscription(getUpgradeCallback(), offer);
        }
    }

    /**
     * A finished ad restarts the count and lets the song play; a closed skip or download popup
     * drops its action; a closed offer popup ends the payment.
     */
    @Override
    public void onClose(String popupType) {
        if (POPUP_ADS.equals(popupType) || POPUP_SKIPS.equals(popupType) || POPUP_OFFLINE.equals(popupType)) {
            PopupAdCallback pending = mPendingCallback;
            mPendingCallback = null;
            mPopupDialog = null;
            mAdRunning = false;
            if (POPUP_ADS.equals(popupType)) {
                mSongsUntilNextAd = Integer.MAX_VALUE;
                UserUtils.resetPlayDuration();
                if (pending != null) {
                    pending.onCompleted();
                }
            } else if (POPUP_OFFLINE.equals(popupType)) {
                DownloadServiceHelper.cancelDownloads();
            }
        } else {
            mPaymentInProgress = false;
            mPopupOffer = null;
        }
    }

    public boolean isAdRunning() {
        return mAdRunning;
    }

    /**
     * Drops a running ad and the song waiting for it.
     */
    public void stopAd() {
        if (mAdRunning) {
            mAdRunning = false;
            mPendingCallback = null;
            if (mPopupDialog != null) {
                mPopupDialog.dismiss();
                mPopupDialog = null;
            }
        }
    }

    public boolean isPaymentInProgress() {
        return mPaymentInProgress;
    }

    public void setPaymentInProgress(boolean paymentInProgress) {
        mPaymentInProgress = paymentInProgress;
    }

    public boolean resumeOnPlanUpgraded() {
        return mResumeOnPlanUpgraded;
    }

    public void setResumeOnPlanUpgraded(boolean resumeOnPlanUpgraded) {
        mResumeOnPlanUpgraded = resumeOnPlanUpgraded;
    }

    /**
     * Shows again the popups onPause took down, if they belong to the resumed activity.
     */
    public void resume() {
        if (mActivity == null || mActivity != mPopupOwner) {
            return;
        }
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            showPopupDialog();
        }
        if (mPopupOffer != null && !mPopupOffer.isShowing()) {
            mPopupOffer.show(UserUtils.getPaymentMethod(), mGmailAccountUsed);
        }
    }

    /**
     * Takes the popups down with the activity's window, keeping them for resume.
     */
    public void onPause() {
        dismissPopups();
    }

    /**
     * Drops the popups for good, with the action waiting on them, a running ad and a payment in
     * progress. A purchase already begun still resumes its action through its own callback.
     */
    public void onDestroy() {
        dismissPopups();
        mPopupDialog = null;
        mPopupOffer = null;
        mPopupOwner = null;
        mPendingCallback = null;
        mAdRunning = false;
        mPaymentInProgress = false;
    }

    private void dismissPopups() {
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (mPopupOffer != null && mPopupOffer.isShowing()) {
            mPopupOffer.dismiss();
        }
    }
}
