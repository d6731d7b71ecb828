/*
 * A full-screen dialog that lists subscription offers in a horizontal carousel and passes the
 * chosen one to a PopupListener. The caller builds it with two offer lists, may set default
 * positions, then calls show(paymentMethod, accountFlag). The mode string picks what is shown: the
 * "google_pay" list, the "gk_payment" list, or, for "native" and any other value, a switch row
 * that toggles between the two. updateOffers pushes the chosen list into the OffersAdapter and
 * rewrites mPaymentMethod, so the get-offer button always acts on the list currently shown.
 * setOfferDetails is the listener method through which offer text reaches the title, button and
 * description.
 */
package ro.pelletix.music.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.model.retrofit.Offer;
import ro.pelletix.music.ui.adapters.OfferItemListener;
import ro.pelletix.music.ui.adapters.OffersAdapter;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.PopupListener;
import ro.pelletix.music.util.Utils;

public class PopupOffer extends Dialog implements OfferItemListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

	@BindView(R.id.tv_get_offer)
	TextView       activateOfferView;
	@BindView(R.id.description)
	TextView       descriptionTextView;
	@BindView(R.id.rv_offers)
	RecyclerView   offersRecyclerView;
	@BindView(R.id.popup_offer_title)
	TextView       offerTitle;
	@BindView(R.id.vodafone_view)
	RelativeLayout vodafoneView;
	@BindView(R.id.switch_offers)
	SwitchCompat    offersSwitch;
	@BindView(R.id.tv_vodafone)
	TextView       vodafoneTextView;
	@BindString(R.string.offer_vodafone_off)
	String         vodafoneoOff;
	@BindString(R.string.offer_vodafone_on)
	String         vodafoneoOn;
	private Activity           mActivity;
	private List<Offer>        mVodafoneOffers;
	private List<Offer>        mGoogleOffers;
	private PopupListener      mPopupListener;
	/**
	 * Index used both as the adapter's selected offer and as the scroll target for the matching
	 * list; stays 0 unless setSelectedPosition is called.
	 */
	private int                mGoogleDefaultPos;
	private int                mVodafoneDefaultPos;
	private OffersAdapter      mOffersAdapter;
	/**
	 * Kept so that dismiss() and the alert's own negative button can close it.
	 */
	private AlertDialog        mAlertDialog;
	/**
	 * Reset in every dismiss(), so each show call must pass the flag again.
	 */
	private boolean mIsGmailAccountUsed = false;
	/**
	 * Starts empty, is set by show and is then overwritten by updateOffers; an empty value
	 * reaching initializeOffersDependingOnPayment takes the default switch path.
	 */
	private String  mPaymentMethod      = "";

	/**
	 * Views are not bound yet at this point; the list is filled only after show() triggers
	 * onCreate.
	 */
	public PopupOffer(Activity activity, List<Offer> googleOffers, List<Offer> vodafoneOffers, PopupListener popupListener) {
		super(activity, android.R.style.Theme_Black_NoTitleBar);
		mActivity = activity;
		mVodafoneOffers = vodafoneOffers;
		mGoogleOffers = googleOffers;
		mPopupListener = popupListener;
	}

	/**
	 * Takes effect only on the next updateOffers call. The positions are not range-checked here.
	 */
	public void setSelectedPosition(int googleDefaultPos, int vodafoneDefaultPos) {
		mGoogleDefaultPos = googleDefaultPos;
		mVodafoneDefaultPos = vodafoneDefaultPos;
	}

	/**
	 * Replaces the references only; the adapter keeps the old list until the next show or switch
	 * toggle reloads it.
	 */
	public void setOffers(List<Offer> googleOffers, List<Offer> vodafoneOffers) {
		mVodafoneOffers = vodafoneOffers;
		mGoogleOffers = googleOffers;
	}

	/**
	 * Dialog runs onCreate during its first show, so the bound views and the adapter exist only
	 * after super.show(). That is why show(String, boolean) initializes the offers after showing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_offer);
		ButterKnife.bind(this);
		initializeView();
	}

	/**
	 * An offer with an empty payment method just closes the popup with an empty reason. A null
	 * offer, or any other offer, falls through to the branch chosen by mPaymentMethod; a mode
	 * other than the two handled here does nothing. Example: in native mode with the switch on,
	 * updateOffers has set "gk_payment", so the gk subscribe path runs.
	 */
	@OnClick(R.id.tv_get_offer)
	public void getOffer() {
		Offer offer = getSelectedOffer();

		if (offer != null && "".equals(offer.getPaymentMethod())) {
			mPopupListener.onClose("");
			dismiss();
		} else {
			if ("google_pay".equals(mPaymentMethod)) {
				getGoogleOffers();
			} else if ("gk_payment".equals(mPaymentMethod)) {
				getSelectedVodafoneOffer();
			}
		}
	}

	private void getSelectedVodafoneOffer() {
		Offer offer = getSelectedOffer();
		// Skips the DEFAULT_OFFER placeholder, which getSelectedOffer returns when there is no
		// adapter yet.
		if (!Offer.DEFAULT_OFFER.equals(offer)) {
			mPopupListener.subscribeToVodafone(offer);
		}
	}

	private void getGoogleOffers() {
		// While the account flag is set, a purchase is replaced by the alert that lets the user
		// log out and switch accounts.
		if (mIsGmailAccountUsed) {
			displayUnsupportedPaymentMethodAlert();
		} else if ("google_pay".equals(mPaymentMethod)) {
			Offer offer = getSelectedOffer();
			if (!Offer.DEFAULT_OFFER.equals(offer)) {
				mPopupListener.subscribe(offer);
			}
		}
	}

	/**
	 * Builds a fresh alert on each call and replaces mAlertDialog, so dismiss() always closes the
	 * latest one. The positive button logs out through NavigationUtils; the negative one only
	 * closes the alert. Nothing is shown without an activity.
	 */
	private void displayUnsupportedPaymentMethodAlert() {
		if (mActivity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			View alertDialogCustomView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_alert_billing, null);
			mAlertDialog = builder.setView(alertDialogCustomView).create();
			alertDialogCustomView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NavigationUtils.logout(mActivity);
				}
			});

			alertDialogCustomView.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
				}
			});

			((TextView)alertDialogCustomView.findViewById(R.id.positive_button)).setText(R.string.billing_switch_accounts);
			((TextView)alertDialogCustomView.findViewById(R.id.title)).setText(R.string.billing_change_pelletix_account_title);
			((TextView)alertDialogCustomView.findViewById(R.id.message)).setText(R.string.billing_change_pelletix_account);


			mAlertDialog.show();
		}
	}

	/**
	 * Fills the description and also puts the button text into both the button and the popup
	 * title.
	 */
	@Override
	public void setOfferDetails(String offerTextButton, String offerDescription) {
		setDescription(offerDescription);
		setGetOfferButtonText(offerTextButton);
	}

	/**
	 * Shows the dialog only if it is not already showing, so a repeated call just re-initializes
	 * the lists. Calling the inherited show() skips list initialization altogether.
	 */
	public void show(String paymentMethod, boolean gmailAccountUsed) {
		mPaymentMethod = paymentMethod;
		mIsGmailAccountUsed = gmailAccountUsed;
		if (!isShowing()) {
			super.show();
		}
		initializeOffersDependingOnPayment();
	}

	/**
	 * "native" and every unrecognized string, including the initial empty one, get the
	 * switch-based native layout.
	 */
	private void initializeOffersDependingOnPayment() {
		switch (mPaymentMethod) {
			case "google_pay":
				initializeGoogleOffers();
				break;
			case "gk_payment":
				initializeVodafoneOffers();
				break;
			case "native":
			default:
				initializeNativeOffers();
				break;
		}
	}

	private void initializeGoogleOffers() {
		updateOffers("google_pay");
		// Hides the toggle row, so only this single list can be shown.
		vodafoneView.setVisibility(View.GONE);
	}

	/**
	 * Shows the row, loads only the gk list, then disables and hides the switch and detaches both
	 * listeners. The label is fixed to the on text, so the user cannot toggle back.
	 */
	private void initializeVodafoneOffers() {
		initializeVodafoneView();
		updateOffers("gk_payment");
		if (offersSwitch != null) {
			offersSwitch.setEnabled(false);
			offersSwitch.setVisibility(View.GONE);
			vodafoneView.setOnClickListener(null);
			offersSwitch.setOnCheckedChangeListener(null);
			vodafoneTextView.setText(vodafoneoOn);
		}
	}

	/**
	 * Dismisses first, then clears the application-wide payment-in-progress flag and reports an
	 * "offer" close. Without a listener, the flag is left unchanged.
	 */
	@OnClick(R.id.btn_close)
	public void onCloseClicked() {
		dismiss();
		if (mPopupListener != null) {
			PelletixApplication.getInstance().getAdsController().setPaymentInProgress(false);
			mPopupListener.onClose("offer");
		}
	}

	/**
	 * Also closes any billing alert, so it cannot outlive the popup.
	 */
	@Override
	public void dismiss() {
		mIsGmailAccountUsed = false;
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Tapping the row flips the switch. That fires onCheckedChanged only when the checked
		// state actually changes.
		if (v.equals(vodafoneView) && offersSwitch != null) {
			offersSwitch.setChecked(!offersSwitch.isChecked());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// switchOffers reads the switch state itself, so the list is reloaded before the label is
		// updated.
		switchOffers();
		setVodafoneTitle(isChecked);
	}

	private void setVodafoneTitle(boolean isChecked) {
		if (vodafoneTextView != null) {
			if (isChecked) {
				vodafoneTextView.setText(vodafoneoOn);
			} else {
				vodafoneTextView.setText(vodafoneoOff);
			}
		}
	}

	private Offer getSelectedOffer() {
		return mOffersAdapter != null ? mOffersAdapter.getCurrentOffer() : Offer.DEFAULT_OFFER;
	}

	/**
	 * With no gk offers, only the "google_pay" list is loaded and the row is left as the layout
	 * set it. Otherwise the row is shown and the switch is wired up.
	 */
	private void initializeNativeOffers() {
		if (mVodafoneOffers == null || mVodafoneOffers.size() == 0) {
			updateOffers("google_pay");
		} else {
			initializeVodafoneView();
			setOfferSwitchListener();
		}
	}

	private void initializeVodafoneView() {
		if (vodafoneView != null) {
			vodafoneView.setVisibility(View.VISIBLE);
			vodafoneView.setOnClickListener(this);
		}
	}

	/**
	 * mPaymentMethod is updated even when the adapter is still null. Any value other than
	 * "gk_payment" loads the other list. Example: turning the switch off loads mGoogleOffers
	 * selected at mGoogleDefaultPos and scrolls there.
	 */
	private void updateOffers(String paymentMethod) {
		mPaymentMethod = paymentMethod;
		if (mOffersAdapter != null){
			switch (mPaymentMethod) {
				case "gk_payment":
					mOffersAdapter.updateOffers(mVodafoneOffers, mVodafoneDefaultPos);
					offersRecyclerView.scrollToPosition(mVodafoneDefaultPos);
					break;
				case "google_pay":
				default:
					mOffersAdapter.updateOffers(mGoogleOffers, mGoogleDefaultPos);
					offersRecyclerView.scrollToPosition(mGoogleDefaultPos);
					break;
			}
		}
	}

	private void setOfferSwitchListener() {
		if (offersSwitch != null) {
			// The listener is attached before setChecked, so a state change made by
			// setCheckedVodafoneOffers reaches onCheckedChanged.
			offersSwitch.setOnCheckedChangeListener(this);
			setCheckedVodafoneOffers();
		}
	}

	private void switchOffers() {
		if (offersSwitch != null) {
			if (offersSwitch.isChecked()) {
				updateOffers("gk_payment");
			} else {
				updateOffers("google_pay");
			}
		}
	}

	/**
	 * Setting the switch on is how the gk list gets loaded, through onCheckedChanged. The
	 * empty-list branch instead forces the other list directly.
	 */
	private void setCheckedVodafoneOffers() {
		if (mVodafoneOffers == null || mVodafoneOffers.size() == 0) {
			offersSwitch.setChecked(false);
			setVodafoneTitle(false);
			updateOffers("google_pay");
		} else {
			offersSwitch.setChecked(true);
			setVodafoneTitle(true);
		}
	}

	private void initializeView() {
		// Horizontal carousel. The adapter receives this dialog as its OfferItemListener.
		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
		offersRecyclerView.setLayoutManager(layoutManager);
		offersRecyclerView.setHasFixedSize(true);
		mOffersAdapter = new OffersAdapter(this, mActivity);
		offersRecyclerView.setAdapter(mOffersAdapter);
		// Before Lollipop, the get-offer button gets a flat background colour from resources.
		if (!Utils.hasLollipop()) {
			activateOfferView.setBackgroundColor(Utils.getResources().getColor(R.color.current_playing_radio_color));
		}
	}

	private void setDescription(String offerDescription) {
		if (descriptionTextView != null && offerDescription != null) {
			// The description is rendered as HTML; a null description leaves the previous text in
			// place.
			descriptionTextView.setText(Html.fromHtml(offerDescription));
		}
	}

	private void setActivateOfferDescription(String offerTextButton) {
		if (activateOfferView != null && offerTitle != null && offerTextButton != null) {
			activateOfferView.setText(offerTextButton);
			offerTitle.setText(offerTextButton);
		}
	}

	private void setGetOfferButtonText(String offerTextButton) {
		setActivateOfferDescription(offerTextButton);
	}

	/**
	 * Clears the payment-in-progress flag like the close button does, but does not call the
	 * listener's onClose.
	 */
	@Override
	public void onBackPressed(){
		PelletixApplication.getInstance().getAdsController().setPaymentInProgress(false);
		super.onBackPressed();
	}

}
