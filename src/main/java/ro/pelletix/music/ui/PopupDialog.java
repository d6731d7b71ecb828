/*
 * Shows a full-screen upsell or ad popup whose content depends on a type string given at
 * construction. onCreate binds views through ButterKnife and sets up the texts and icons for that
 * type. showAd then shows the dialog, decides whether it can be closed, and starts a six-second
 * countdown that ends by enabling the close controls. Close, offer, banner and cover clicks, and
 * back presses, are reported to the PopupListener, while loadAdBanner and setSongCoverBanner
 * switch between a remote ad banner and a song cover. The view-touching methods need onCreate to
 * have run, which happens on the first show.
 */
package ro.pelletix.music.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;

import ro.pelletix.music.R;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.PopupListener;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class PopupDialog extends Dialog {

    private static final String TAG = PopupDialog.class.getSimpleName();
    /**
     * Pattern that formats the remaining milliseconds as a date's seconds field.
     */
    private static final String REMAINING_TIME_FORMAT = "s";
    /**
     * Countdown length in milliseconds before the close controls appear. It ticks every
     * UPDATE_TIMER_UNIT ms, so the text updates about once per second.
     */
    private static final int SKIP_TIMER = 6000;
    private static final int UPDATE_TIMER_UNIT = 1000;
    @BindView(R.id.ad_details) TextView adDetailsTextView;
    @BindView(R.id.ad_banner) ImageView popupBanner;
    @BindView(R.id.ic_skip) ImageView skipIcon;
    @BindView(R.id.ic_download) ImageView downloadIcon;
    @BindView(R.id.ic_song_hd) ImageView songHdIcon;
    @BindView(R.id.song_cover_banner) RelativeLayout songCoverBanner;
    @BindView(R.id.cover_song) ImageView coverSong;
    @BindView(R.id.ic_no_ads) ImageView noAdsIcon;
    @BindView(R.id.tv_close) TextView closeTextView;
    @BindView(R.id.btn_close) ImageView btnClose;
    @BindView(R.id.tv_skip_countdown) TextView skipCountDownTextView;
    @BindView(R.id.ad_title) TextView adTitleTextView;
    @BindView(R.id.ad_subtitle) TextView adSubtitleTextView;
    @BindView(R.id.popup_details) TextView popupDetailsTextView;
    @BindView(R.id.tv_get_offer) TextView getOfferTextView;
    @BindString(R.string.ad_popup_song) String songDetails;
    @BindString(R.string.ad_popup_download) String downloadDetails;
    @BindString(R.string.ad_popup_skip) String skipDetails;
    @BindString(R.string.ad_not_now) String adNotNow;
    @BindString(R.string.close_ad) String closeAd;
    @BindString(R.string.ad_skip_countdown) String skipCountDown;
    @BindString(R.string.ad_popup_skip_subtitle) String skipSubtitle;
    @BindString(R.string.ad_popup_song_subtitle) String songSubtitle;
    @BindString(R.string.offer_trial_activate) String startPremium;
    @BindString(R.string.offer_trial_1_month) String oneMonthTrial;
    private PopupListener mListener;
    /**
     * Must be non-null: initializeView switches on it and setSongCoverBanner calls equals on it,
     * and both throw NullPointerException on null.
     */
    private String mPopupType;

    public PopupDialog(Context context, String popupType, PopupListener listener) {

        super(context, android.R.style.Theme_Black_NoTitleBar);
        mPopupType = popupType;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);

        // Views and strings are assigned here, so none of the annotated fields can be used before
        // onCreate runs.
        ButterKnife.bind(this);
        initializeView();
    }

    public void showAd(boolean isAdRunning) {
        // Dialog.show() runs onCreate on the first call, which binds the views the next two calls
        // use, so it must come first. If an ad is running, the close controls stay hidden until
        // the timer ends. Otherwise they appear at once and the countdown text is hidden.
        super.show();
        setupSkipOptions(!isAdRunning);
        startCountDownTimer();
    }

    @OnClick(R.id.btn_close)
    public void onCloseClicked() {
        dismiss();
        // Only the per-song ad and offline types notify the listener on close; other types just
        // dismiss.
        if (mPopupType != null && ("play_ads_every_x_songs".equals(mPopupType) || "offline".equals(mPopupType)) && mListener != null) {
            mListener.onClose(mPopupType);
        }
    }

    @OnClick(R.id.tv_close)
    public void onNotNowClicked() {
        dismiss();
        if (mPopupType != null && ("play_ads_every_x_songs".equals(mPopupType) || "offline".equals(mPopupType)) && mListener != null) {
            mListener.onClose(mPopupType);
        }
    }

    @OnClick(R.id.tv_get_offer)
    public void onGetOfferClicked() {
        // Does not dismiss the dialog; what follows is left to the listener.
        if (mListener != null) {
            mListener.getOffers();
        }
    }


    public void setAdBanner(Drawable banner) {

        // Needs the bound banner view, so it works only after onCreate.
        popupBanner.setImageDrawable(banner);

    }

    private void startCountDownTimer() {

        // Starts a fresh timer on each call. Its onFinish enables the close controls whichever
        // state showAd set.
        new CountDownTimer(SKIP_TIMER, UPDATE_TIMER_UNIT) {

            public void onTick(long millisUntilFinished) {

                displayRemainingSeconds(getSecondsUntilFinished(millisUntilFinished));
            }

            public void onFinish() {

                setupSkipOptions(true);
            }

            private void displayRemainingSeconds(String seconds) {

                // Skips the update once the fields have been cleared by unbinding.
                if (skipCountDownTextView != null && skipCountDown != null ) {
                    skipCountDownTextView.setText(String.format(skipCountDown, seconds));
                }
            }

            private String getSecondsUntilFinished(long millisUntilFinished) {

                // For times under a minute, the seconds field equals the whole seconds left. For
                // example, 5400 ms formats as "5", which is inserted into the countdown string.
                return new SimpleDateFormat(REMAINING_TIME_FORMAT).format(new Date(millisUntilFinished));
            }
        }.start();
    }

    private void setupSkipOptions(boolean canSkip) {

        // Shows either the countdown text or both close controls, never both.
        if (canSkip) {
            skipCountDownTextView.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
            closeTextView.setVisibility(View.VISIBLE);
        } else {
            closeTextView.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            skipCountDownTextView.setVisibility(View.VISIBLE);
        }
    }

    public void loadAdBanner(String adBannerUrl, String songCoverUrl) {

        // The cover is loaded first so something shows while the banner downloads; a successful
        // banner load then hides it.
        if (songCoverUrl != null) {
            setSongCoverBanner(songCoverUrl);
        }

        ImageUtils.loadPicassoWithCallback(popupBanner,
                adBannerUrl,
                R.drawable.placeholder_playlist,
                new Callback() {
                    @Override
                    public void onSuccess() {
                        // Only the per-song ad type reveals the banner and the no-ads icon, but
                        // every type hides the cover once the banner loads.
                        if ("play_ads_every_x_songs".equals(mPopupType)) {
                            popupBanner.setVisibility(View.VISIBLE);
                            noAdsIcon.setVisibility(View.VISIBLE);
                        }
                        if (songCoverBanner != null) {
                            songCoverBanner.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        // On failure only a log entry is written, and the cover, if one was set,
                        // stays visible.
                        LogUtils.LOGE(TAG, "Loading ad banner failed");
                    }
                });
    }

    public void setSongCoverBanner(String songCoverUrl) {

        // For the per-song ad type, the cover replaces the banner until a banner load succeeds.
        if (mPopupType.equals("play_ads_every_x_songs")) {
            popupBanner.setVisibility(View.GONE);
            noAdsIcon.setVisibility(View.VISIBLE);
        }

        if (songCoverBanner != null && songCoverBanner.getVisibility() == View.GONE) {
            songCoverBanner.setVisibility(View.VISIBLE);
        }

        // The dimension is truncated to whole pixels and passed as the target size for the cover
        // image.
        int smallCover = (int) Utils.getResources()
                .getDimension(R.dimen.cover_artist_offer_big);

        ImageUtils.loadPicasso(coverSong,
                songCoverUrl,
                R.drawable.placeholder_playlist,
                smallCover);
    }

    private void initializeView() {
        // The offer button text depends on whether a trial is available.
        if (UserUtils.isTrialAvailable()) {
            getOfferTextView.setText(oneMonthTrial);
        } else {
            getOfferTextView.setText(startPremium);
        }

        switch (mPopupType) {

            case "listen_on_demand":
            // Unknown types fall through to the same layout as "listen_on_demand".
            default:
                popupDetailsTextView.setVisibility(View.VISIBLE);
                popupDetailsTextView.setText(songDetails);
                adSubtitleTextView.setVisibility(View.VISIBLE);
                adSubtitleTextView.setText(songSubtitle);
                songCoverBanner.setVisibility(View.VISIBLE);
                songHdIcon.setVisibility(View.VISIBLE);
                closeTextView.setText(adNotNow);
                break;

            case "radio_skips_per_hour":
                popupDetailsTextView.setVisibility(View.VISIBLE);
                popupDetailsTextView.setText(skipDetails);
                adSubtitleTextView.setVisibility(View.VISIBLE);
                adSubtitleTextView.setText(skipSubtitle);
                songCoverBanner.setVisibility(View.VISIBLE);
                skipIcon.setVisibility(View.VISIBLE);
                closeTextView.setText(adNotNow);
                break;

            case "play_ads_every_x_songs":

                popupBanner.setVisibility(View.VISIBLE);
                adDetailsTextView.setVisibility(View.VISIBLE);
                adTitleTextView.setVisibility(View.VISIBLE);
                closeTextView.setText(closeAd);
                break;

            case "offline":
                popupDetailsTextView.setVisibility(View.VISIBLE);
                popupDetailsTextView.setText(downloadDetails);
                songCoverBanner.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);
                closeTextView.setText(adNotNow);
                break;
        }

        // Before Lollipop, the offer button gets a solid background colour from resources.
        if (!Utils.hasLollipop()) {
            getOfferTextView.setBackgroundColor(Utils.getResources().getColor(R.color.current_playing_radio_color));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the close button is hidden, so the popup cannot be left during the
        // countdown. Once the button shows, back closes the dialog and notifies the listener for
        // every type, unlike the close buttons.
        if (mListener != null && btnClose != null && btnClose.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            mListener.onClose(mPopupType);
        }
    }

    @OnClick(R.id.ad_banner)
    public void onAdBannerClicked() {
        onAdClicked();
    }

    @OnClick(R.id.song_cover_banner)
    public void onSongCoverClicked() {
        onAdClicked();
    }

    /**
     * The banner and the cover lead to the same listener callback, and the dialog stays open.
     */
    private void onAdClicked() {
        if (mListener != null) {
            mListener.onAdBannerClicked();
        }
    }
}
