/*
 * Runs subscription purchases for a billing view: it wraps an in-app BillingProcessor for Play
 * subscriptions and a second, code-confirmed flow, sends each purchase to a server through
 * ValidateSubscriptionUseCase, then refreshes the user's plan with GetPlanUseCase. onViewAttached
 * creates the processor once a public key is stored, and onBillingInitialized then loads owned
 * purchases and caches their developer payload in mCurrentGmailPayload, which later drives account
 * checks and payload matching. A Play purchase goes subscribeToProduct, the purchase screen,
 * onActivityResult, onProductPurchased, validateSubscription and syncPlan, while the code flow
 * goes initVodafoneSubscription, subscribeToVodafoneOffer, validateVodafoneSubscription and
 * syncPlan. Both flows share the validationInProgress flag, so a validation requested while
 * another is pending is dropped; the flag is cleared when a validation fails or the following plan
 * sync ends.
 */
package ro.pelletix.music.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Base64;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.me.JSONObject;

import ro.pelletix.music.PopupAdCallback;
import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.domain.UseCase.UseCaseCallback;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.GetPlanUseCase;
import ro.pelletix.music.domain.usecase.InitVodafoneSubscriptionUseCase;
import ro.pelletix.music.domain.usecase.LogPurchaseUseCase;
import ro.pelletix.music.domain.usecase.ValidateSubscriptionUseCase;
import ro.pelletix.music.model.AnalyticsTransactionPayload;
import ro.pelletix.music.model.retrofit.Offer;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.utils.StringUtils;
import ro.pelletix.music.util.AnalyticsUtils;
import ro.pelletix.music.util.UserUtils;

import static ro.pelletix.music.util.LogUtils.LOGE;
import static ro.pelletix.music.util.LogUtils.LOGI;

public class BillingPresenter implements BillingContract.Presenter, BillingProcessor.IBillingHandler {

    private static final String TAG = BillingPresenter.class.getSimpleName();

    /**
     * Taken from the view in onViewAttached; it is the context for the BillingProcessor and the
     * activity that launches purchase screens, and stays null until a view is attached.
     */
    private Activity mActivity;
    private BillingContract.View mView;
    private BillingProcessor mBillingProcessor;

    /**
     * Offer most recently chosen in either flow; analytics read its price, title, trial and brand
     * from it, and the Play validation params read its store price.
     */
    private Offer mCurrentOffer;
    /**
     * Completed after a successful plan sync, and dropped on any billing error so a failed
     * purchase never resumes the pending action.
     */
    private PopupAdCallback mPopupAdCallback;
    /**
     * Becomes true only in onBillingInitialized; a brand-new subscription is started only after
     * that.
     */
    private boolean readyToPurchase = false;
    /**
     * Developer payload expected on the owned or pending subscription. It is either read from the
     * single owned purchase at init or built by initializeCurrentPayload as
     * "subs:<productId>:<payload>". It starts empty, which isGmailAccountAlreadyUsed reads as no
     * owned purchase.
     */
    private String mCurrentGmailPayload = "";
    /**
     * Raw offer payload sent as "payload" in the Play validation params; syncActiveSubscription
     * rebuilds it from mCurrentGmailPayload when no purchase was started in this session.
     */
    private String mCurrentPayload;
    private String mVodafonePayload;
    /**
     * Returned by the init use case and needed both in the confirmation params and as the
     * analytics transaction id, so initVodafoneSubscription must succeed before a code is
     * confirmed.
     */
    private String mVodafoneTransactionId;
    /**
     * Shared by both validation paths; while true, new validation requests are ignored.
     */
    private boolean validationInProgress;

    private final UseCaseHandler mUseCaseHandler;
    private GetPlanUseCase mGetPlanUseCase;
    private ValidateSubscriptionUseCase mValidateSubscriptionUseCase;
    private InitVodafoneSubscriptionUseCase mInitVodafoneSubscriptionUseCase;
    private LogPurchaseUseCase mLogPurchaseEvent;

    /**
     * Only stores the use cases; the BillingProcessor needs an activity, so it is created later in
     * onViewAttached.
     */
    public BillingPresenter(UseCaseHandler useCaseHandler,
                            GetPlanUseCase getPlanUseCase,
                            ValidateSubscriptionUseCase validateSubscriptionUseCase,
                            InitVodafoneSubscriptionUseCase initVodafoneSubscriptionUseCase,
                            LogPurchaseUseCase logPurchaseEvent) {
        mUseCaseHandler = useCaseHandler;
        mGetPlanUseCase = getPlanUseCase;
        mValidateSubscriptionUseCase = validateSubscriptionUseCase;
        mInitVodafoneSubscriptionUseCase = initVodafoneSubscriptionUseCase;
        mLogPurchaseEvent = logPurchaseEvent;
    }

    @Override
    public void onViewAttached(BillingContract.View view) {
        mView = view;
        // The activity must be read before initializeBillingProcessor, which passes it to the
        // BillingProcessor constructor.
        mActivity = mView.getParentActivity();
        initializeBillingProcessor();
    }

    @Override
    public void onPublicKeyReceived() {
        // The public key can arrive after the view is attached; this retries processor creation
        // then, and the null check keeps an existing processor.
        if (mBillingProcessor == null) {
            initializeBillingProcessor();
        }
    }

    @Override
    public void setCallback(PopupAdCallback callback) {
        this.mPopupAdCallback = callback;
    }

    @Override
    public void subscribeToProduct(PopupAdCallback callback, Offer offer) {
        // When no activity is attached the availability check is skipped and the purchase
        // continues.
        if (!checkIabServiceAvailability()) {
            return;
        }
        // Stored before the processor check so any later validation of this purchase sends this
        // offer's payload.
        mCurrentPayload = offer.getPayload();
        mPopupAdCallback = callback;
        mCurrentOffer = offer;
        LOGI(TAG, "Subscribe to google_product_id: " + offer.getStoreProductId() + " payload: " + mCurrentPayload);

        if (mBillingProcessor != null && mBillingProcessor.isInitialized()) {
            mBillingProcessor.isSubscriptionUpdateSupported();
            // Overwrites the expected developer payload before the purchase starts, so
            // checkDeveloperPayload in onProductPurchased matches this purchase; product "p1" with
            // payload "abc" gives "subs:p1:abc".
            initializeCurrentPayload(offer.getStoreProductId(), offer.getPayload());

            // When the server records a payment method and Play lists an owned subscription, the
            // plan is changed in place instead of buying a second subscription.
            if (hasSubscriptionsOnGooglePlay()) {
                // Update Subscription
                updateSubscription(offer.getStoreProductId(), offer.getPayload());
            } else if (readyToPurchase && mBillingProcessor != null && mActivity != null) {
                // Subscribe
                mBillingProcessor.subscribe(mActivity, offer.getStoreProductId(), offer.getPayload());
            } else if (mView != null) {
                mView.showErrorMessage(R.string.billing_error);
            }
        } else {
            // The processor may not exist yet, or may exist but not be initialized; creation is
            // retried (a no-op in the second case) and the user is told, so the purchase has to be
            // started again.
            initializeBillingProcessor();
            if (mView != null) {
                mView.showErrorMessage(R.string.billing_service_not_initialized);
            }
        }
    }

    /**
     * Assumes initVodafoneSubscription already succeeded, since the params use mVodafonePayload
     * and mVodafoneTransactionId from that step.
     */
    public void subscribeToVodafoneOffer(String confirmationCode) {
        LOGI(TAG, "Subscribe to vodafone offer");

        JSONObject jsonObject = getVodafoneSubscriptionParams(confirmationCode);
        validateVodafoneSubscription(jsonObject);
    }

    @Override
    public void validateSubscription(final JSONObject subscriptionParams, final String token) {
        // A duplicate request, such as onProductPurchased while a startup re-validation is
        // pending, starts nothing and shows no message.
        if (!validationInProgress) {
            validationInProgress = true;
            mView.displayLoadingScreen(true, true);
            mUseCaseHandler.execute(mValidateSubscriptionUseCase,
                    new ValidateSubscriptionUseCase.RequestValues(subscriptionParams, "google_pay", token),
                    new UseCaseCallback<ValidateSubscriptionUseCase.ResponseValue>() {
                        @Override
                        public void onSuccess(ValidateSubscriptionUseCase.ResponseValue response) {
                            // An empty error means the server accepted the purchase; the flag
                            // stays set until syncPlan clears it, so no second validation slips in
                            // before the plan is refreshed.
                            if (StringUtils.isNullOrEmpty(response.getError())) {
                                trackGooglePlayPurchaseEvent(token);
                                syncPlan(true);
                            } else {
                                // Only failures are reported, together with the params that were
                                // sent.
                                logValidateExceptionInFabric(subscriptionParams);

                                if (mView != null) {
                                    mView.displayLoadingScreen(false, true);
                                    mView.showErrorMessage(R.string.billing_validation_failed);
                                }
                                validationInProgress = false;
                            }
                        }

                        @Override
                        public void onError() {
                            logValidateExceptionInFabric(subscriptionParams);
                            if (mView != null) {
                                mView.displayLoadingScreen(false, true);
                                mView.showErrorMessage(R.string.billing_validation_failed);
                            }
                            validationInProgress = false;
                        }
                    });
        }
    }

    /**
     * Sends the token with no UI; success or failure is only logged.
     */
    private void logPurchaseToken(String purchaseToken) {
        JSONObject params = new JSONObject();
        params.put("purchaseId", purchaseToken);
        mUseCaseHandler.execute(mLogPurchaseEvent, new LogPurchaseUseCase.RequestValues(params), new UseCaseCallback<LogPurchaseUseCase.ResponseValue>() {
            @Override
            public void onSuccess(LogPurchaseUseCase.ResponseValue response) {
                if (StringUtils.isNullOrEmpty(response.getError())) {
                    LOGI(TAG, "Log purchase succeeded");
                } else {
                    LOGI(TAG, "Log purchase failed");
                }
            }

            @Override
            public void onError() {
                LOGI(TAG, "Log purchase failed");
            }
        });
    }

    public void validateVodafoneSubscription(JSONObject subscriptionParams) {
        // Shares the flag with the Play flow, so a Play validation in progress blocks a code
        // confirmation and the reverse.
        if (!validationInProgress) {
            validationInProgress = true;
            mUseCaseHandler.execute(mValidateSubscriptionUseCase,
                    new ValidateSubscriptionUseCase.RequestValues(subscriptionParams, "gk_payment"),
                    new UseCaseCallback<ValidateSubscriptionUseCase.ResponseValue>() {
                        @Override
                        public void onSuccess(ValidateSubscriptionUseCase.ResponseValue response) {
                            // All result handling, including the plan sync, runs only while a view
                            // is attached.
                            if (mView != null) {
                                if (StringUtils.isNullOrEmpty(response.getError())) {
                                    // The ads controller is told the payment is done before the
                                    // dialogs close and the plan sync starts.
                                    PelletixApplication.getInstance().getAdsController().setPaymentInProgress(false);
                                    mView.dismissVodafoneConfirmationDialog();
                                    mView.dismissDialogs();
                                    trackVodafonePurchaseEvent();
                                    syncPlan(true);
                                } else {
                                    // The server's own error text is shown, and the flag is
                                    // cleared so the user can enter another code.
                                    mView.onVodafoneConfirmationFailed(response.getError());
                                    validationInProgress = false;
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            LOGE(TAG, "Verifying subscription failed");
                            validationInProgress = false;
                            if (mView != null) {
                                // A failed request is reported to the user with the same
                                // wrong-code text.
                                mView.onVodafoneConfirmationFailed(getStringFromResources(R.string.vodafone_offer_wrong_code));
                            }
                        }
                    });
        }
    }

    @Override
    public boolean hasSubscriptionsOnGooglePlay() {
        // Both sides must agree; a Play subscription the server does not know about falls under
        // hasUnsyncedSubscription instead.
        return hasActiveSubscriptionOnServer() && hasActiveSubscriptionsOnGooglePlay();
    }

    @Override
    public boolean hasActiveSubscriptionOnServer() {
        String userPaymentMethod = getUserPaymentMethod();
        // An empty string and "none" both mean the server has no subscription for the user.
        return !"".equals(userPaymentMethod) && !"none".equals(userPaymentMethod);
    }

    @Override
    public boolean isPaymentMethodSupportedByAndroid() {
        String userPaymentMethod = getUserPaymentMethod();
        // Only these two stored payment methods count as supported on this platform.
        return "gk_payment".equals(userPaymentMethod)
                || "google_pay".equals(userPaymentMethod);
    }

    public boolean hasUnsyncedSubscription() {
        //check if user has a new gpay subscription
        return UserUtils.shouldValidateSubscription() && !hasActiveSubscriptionOnServer()
                && hasActiveSubscriptionsOnGooglePlay() && isUserFromPayload();
    }

    @Override
    public void syncActiveSubscription() {
        // Non-null only when Play lists exactly one owned subscription, so with zero or several
        // nothing is synced.
        TransactionDetails transactionDetails = getCurrentTransactionDetails();
        if (transactionDetails != null) {
            // Rebuilds the raw payload from the cached developer payload; "subs:p1:abc" gives
            // "abc".
            mCurrentPayload = getOfferPayload();
            JSONObject jsonObject = getGoogleSubscriptionParams(transactionDetails);

            validateSubscription(jsonObject, transactionDetails.purchaseInfo.purchaseData.purchaseToken);
        }
    }

    @Override
    public boolean isPaymentMethodNative() {
        return "google_pay".equals(getUserPaymentMethod());
    }

    @Override
    public boolean isGmailAccountAlreadyUsed(List<Offer> googlePayOffers) {
        // An empty cached payload means no owned purchase was found at init, so no other account
        // can be using it.
        if (mCurrentGmailPayload != null && "".equals(mCurrentGmailPayload)) {
            return false;
        }
        // Each offer payload is Base64 text holding JSON; a payload that fails to decode or parse
        // leaves an empty object and is skipped.
        for (Offer offer : googlePayOffers) {
            byte[] data = Base64.decode(offer.getPayload(), Base64.DEFAULT);
            JSONObject obj = new JSONObject();
            try {
                String text = new String(data, "US-ASCII");
                obj = new JSONObject(text);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (obj.has("username")) {
                String username = obj.getString("username");
                // Any offer naming a different user than the owned purchase counts as used;
                // username "a" on the owned purchase and "b" on an offer returns true.
                if (!getCurrentUsername().equals(username)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * First step of the code flow: the server starts a transaction for the offer, and its id is
     * kept for the later confirmation.
     */
    public void initVodafoneSubscription(PopupAdCallback callback, Offer offer) {
        mVodafonePayload = offer.getPayload();
        mPopupAdCallback = callback;
        mCurrentOffer = offer;
        LOGI(TAG, "Init vodafone subcription for offer: " + offer.getId());

        mView.displayLoadingScreen(true, false);
        JSONObject initializeVodafoneParams = getInitVodafoneSubscriptionParams(offer.getId());
        mUseCaseHandler.execute(mInitVodafoneSubscriptionUseCase,
                new InitVodafoneSubscriptionUseCase.RequestValues(initializeVodafoneParams),
                new UseCaseCallback<InitVodafoneSubscriptionUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(InitVodafoneSubscriptionUseCase.ResponseValue response) {
                        if (mView != null) {
                            mView.displayLoadingScreen(false, false);
                            if (StringUtils.isNullOrEmpty(response.getError())) {
                                mVodafoneTransactionId = response.getTransactionId();
                                // The user then enters a code, which comes back through
                                // subscribeToVodafoneOffer.
                                mView.displayVodafoneCodeConfirmationDialog();
                            } else {
                                LOGE(TAG, "Initializing vodafone subscription failed");
                                String message = response.getError();
                                mView.showErrorMessage(message, 1);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        LOGE(TAG, "Initializing vodafone subscription failed");
                        if (mView != null) {
                            mView.displayLoadingScreen(false, false);
                            mView.showErrorMessage(R.string.billing_update_plan);
                        }
                    }
                });
    }

    /**
     * Reports a failed validation to Crashlytics with the params sent, and with the transaction
     * details when exactly one subscription is owned.
     */
    private void logValidateExceptionInFabric(JSONObject subscriptionParams) {
        LOGE(TAG, "Verifying subscription failed");
        TransactionDetails transactionDetails = getCurrentTransactionDetails();
        if (transactionDetails != null) {
            Crashlytics.logException(new Exception("Verifying subscription failed "
                    + " transactionDetails= " + transactionDetails.toString()
                    + " subscriptionParams= " + subscriptionParams.toString()));
        } else {
            Crashlytics.logException(new Exception("Verifying subscription failed. Transaction details aren't available."
                    + " SubscriptionParams= " + subscriptionParams.toString()));
        }
    }

    /* ------------------------------- HELPERS  ------------------------------------------------------------------------- */

    private boolean isUserFromPayload() {
        // Compares the stored user's username with the one inside the owned purchase's payload; no
        // stored user or username gives false.
        return UserUtils.loadUser() != null && UserUtils.loadUser().getUsername() != null && getCurrentUsername().equals(UserUtils.loadUser().getUsername());
    }

    private String getOfferPayload() {
        // Drops everything up to the first colon, then again up to the next one, leaving the offer
        // payload: "subs:p1:abc" becomes "p1:abc" then "abc". With no colon, indexOf gives -1 and
        // the whole string is kept.
        String payload = mCurrentGmailPayload.substring(mCurrentGmailPayload.indexOf(":") + 1);
        payload.trim();
        payload = payload.substring(payload.indexOf(":") + 1);
        payload.trim();

        return payload;
    }

    private String getCurrentUsername() {
        // Decodes the owned purchase's payload as Base64 JSON and returns its username, or "" when
        // the JSON cannot be read or has no username.
        byte[] data = Base64.decode(getOfferPayload(), Base64.DEFAULT);
        JSONObject obj = new JSONObject();
        try {
            String text = new String(data, "US-ASCII");
            obj = new JSONObject(text);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (obj.has("username")) {
            return obj.getString("username");
        }
        return "";
    }

    /**
     * Needs mCurrentOffer to be set; the callers check this first.
     */
    private double getPriceOfCurrentOffer() {
        float priceOfCurrentOffer = 0;
        // A non-EUR offer uses its own price when non-zero, and an EUR offer uses its exchanged
        // price when non-zero; otherwise the price stays 0.
        if (mCurrentOffer.getPrice() != 0 && !"EUR".equals(mCurrentOffer.getCurrency())) {
            priceOfCurrentOffer = mCurrentOffer.getPrice();
        } else if ("EUR".equals(mCurrentOffer.getCurrency()) && mCurrentOffer.getExchangedPrice() != 0) {
            priceOfCurrentOffer = mCurrentOffer.getExchangedPrice();
        }

        // Rounds to two decimals; the comma is replaced because the default locale may format
        // "3.456" as "3,46", which Double.valueOf cannot parse, giving 3.46.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return Double.valueOf(decimalFormat.format(priceOfCurrentOffer).replaceAll(",", "."));
    }

    /**
     * Returns null when no offer is selected; the trial flag is true whenever the offer has a
     * non-empty trial value.
     */
    private AnalyticsTransactionPayload getAnalyticsTransactionPayload(String paymentMethod, String transactionIdentifier) {
        AnalyticsTransactionPayload transactionPayload = null;
        if (mCurrentOffer != null) {
            double priceOfCurrentOffer = getPriceOfCurrentOffer();
            transactionPayload = new AnalyticsTransactionPayload(mCurrentOffer.getId(),
                    priceOfCurrentOffer, mCurrentOffer.getTitle(), paymentMethod,
                    transactionIdentifier, !StringUtils.isNullOrEmpty(mCurrentOffer.getTrial()),
                    mCurrentOffer.getBrand());
        }
        return transactionPayload;
    }

    private AnalyticsTransactionPayload getVodafoneAnalyticsTransactionPayload() {
        return getAnalyticsTransactionPayload("Vodafone", mVodafoneTransactionId);
    }

    /**
     * With no transaction id no payload is built, so no analytics event is sent.
     */
    private AnalyticsTransactionPayload getGoogleAnalyticsTransactionPayload(String transactionIdentifier) {
        AnalyticsTransactionPayload transactionPayload = null;
        if (transactionIdentifier != null) {
            transactionPayload = getAnalyticsTransactionPayload("Google Play", transactionIdentifier);
        }
        return transactionPayload;
    }

    /**
     * Null payloads are skipped, so a missing offer or id silently sends no event.
     */
    private void trackPurchaseEvent(AnalyticsTransactionPayload analyticsTransactionPayload) {
        if (analyticsTransactionPayload != null) {
            AnalyticsUtils.trackPurchaseEvent(analyticsTransactionPayload);
        }
    }


    private void trackGooglePlayPurchaseEvent(String transactionIdentifier) {
        if (mCurrentOffer != null) {
            AnalyticsTransactionPayload analyticsTransactionPayload = getGoogleAnalyticsTransactionPayload(transactionIdentifier);
            trackPurchaseEvent(analyticsTransactionPayload);
        }
    }

    private void trackVodafonePurchaseEvent() {
        if (mCurrentOffer != null) {
            AnalyticsTransactionPayload analyticsTransactionPayload = getVodafoneAnalyticsTransactionPayload();
            trackPurchaseEvent(analyticsTransactionPayload);
        }
    }

    public String getUserPaymentMethod() {
        return UserUtils.getPaymentMethod();
    }

    /* ------------------------------- LISTENERS  ----------------------------------------------------------------------- */

    @Override
    public void onDestroy() {
        // Frees the processor's connection when the screen goes away.
        if (mBillingProcessor != null) mBillingProcessor.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the purchase screen's result to the processor so it can finish the purchase.
        if (mBillingProcessor != null && !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        LOGE(TAG, "onProductPurchased: productId: " + productId);

        // Only a purchase whose developer payload equals the expected value is validated; any
        // other purchase is ignored here.
        if (checkDeveloperPayload(details.purchaseInfo.purchaseData.developerPayload)) {
            JSONObject jsonObject = getGoogleSubscriptionParams(details);
            validateSubscription(jsonObject, details.purchaseInfo.purchaseData.purchaseToken);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Dropping the callback keeps a later plan sync from resuming the action that started this
        // purchase.
        mPopupAdCallback = null;
        // A mapped value of 0 means the error is not shown to the user.
        int errorMessage = getErrorAssociatedWithBillingErrorCode(errorCode);
        if (errorMessage != 0 && mView != null) {
            mView.showErrorMessage(errorMessage);
        }
    }

    @Override
    public void onBillingInitialized() {
        LOGI(TAG, "onBillingInitialized");
        // From here on subscribeToProduct may start a new subscription.
        readyToPurchase = true;

        if (mBillingProcessor != null) {
            // Load owned subscriptions from google
            mBillingProcessor.loadOwnedPurchasesFromGoogle();
        }

        LOGI(TAG, "Has active subscriptions " + hasActiveSubscriptionsOnGooglePlay());
        // Caches the owned subscription's developer payload, or "" unless exactly one subscription
        // is owned.
        mCurrentGmailPayload = getCurrentPayload();
        LOGI(TAG, "Current payload " + mCurrentGmailPayload);
    }

    public void validateSubscription() {
        // Stored subscription details still pending validation are resent first, with an empty
        // token when "purchase_token" is missing; otherwise a Play subscription the server lacks
        // is synced, but only when the processor is ready.
        if (UserUtils.shouldValidateSubscription()) {
            String purchaseToken = "";
            JSONObject subscriptionDetails = UserUtils.getSubscriptionDetails();

            if (subscriptionDetails.has("purchase_token")) {
                purchaseToken = subscriptionDetails.getString("purchase_token");
            }

            validateSubscription(subscriptionDetails, purchaseToken);
        } else {
            // Sync Subscription in background
            if (mBillingProcessor != null && mBillingProcessor.isInitialized() && hasUnsyncedSubscription()) {
                syncActiveSubscription();
            }
        }
    }

    public void onInitialize() {
        // Verify subscription on server. Get plan at the end
        validateSubscription();
        logUnsyncedPurchase();
    }

    private void logUnsyncedPurchase() {
        if (UserUtils.shouldLogSubscription()) {
            String purchaseToken = UserUtils.getPurchaseToken();
            // Both "none" and an empty string mean there is no token to log.
            if (!"none".equals(purchaseToken) && !"".equals(purchaseToken)) {
                logPurchaseToken(purchaseToken);
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        LOGI(TAG, "onPurchaseHistoryRestored");
        if (mBillingProcessor != null) {
            // Only logs the restored SKUs; no state changes.
            for (String sku : mBillingProcessor.listOwnedSubscriptions())
                LOGI(TAG, "Owned Subscription: " + sku);
        }
    }


    /* ------------------------------- PRIVATE METHODS  ----------------------------------------------------------------- */

    private void initializeCurrentPayload(String offerId, String offerPayload) {
        // Builds the expected developer payload that checkDeveloperPayload compares against and
        // getOfferPayload later splits.
        mCurrentGmailPayload = "subs:" + offerId + ":" + offerPayload;
    }

    private String getCurrentPayload() {
        TransactionDetails transactionDetails = getCurrentTransactionDetails();
        // Returns "" instead of null when no single owned subscription exists, so string checks on
        // the result need no null check.
        return transactionDetails != null ? transactionDetails.purchaseInfo.purchaseData.developerPayload : "";
    }

    private TransactionDetails getCurrentTransactionDetails() {
        TransactionDetails transactionDetails;
        String currentSubscriptionId = getOwnedSubscriptionId();
        // Details are fetched only when exactly one subscription is owned, since
        // getOwnedSubscriptionId returns "" otherwise.
        if (mBillingProcessor != null && !StringUtils.isNullOrEmpty(currentSubscriptionId)) {
            transactionDetails = mBillingProcessor.getSubscriptionTransactionDetails(currentSubscriptionId);
        } else {
            transactionDetails = null;
            LOGI(TAG, "Cannot return the current transaction details. Empty data or null");
        }
        return transactionDetails;
    }

    /**
     * Refreshes the plan from the server after a validation, then resolves the pending callback
     * and clears the validation flag in every outcome.
     */
    public void syncPlan(final boolean shouldFinish) {
        mUseCaseHandler.execute(mGetPlanUseCase, new GetPlanUseCase.RequestValues(),
                new UseCaseCallback<GetPlanUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetPlanUseCase.ResponseValue response) {
                        // Get the Plan from Server. If the Plan has been bought successfully continue with the callback action = download
                        LOGI(TAG, "Get plan finished");
                        if (mView != null) mView.displayLoadingScreen(false, true);
                        if (mPopupAdCallback != null) {
                            // The pending action resumes only when shouldFinish is set and the ads
                            // controller allows resuming after an upgrade; otherwise downloads are
                            // cancelled.
                            if (shouldFinish && PelletixApplication.getInstance().getAdsController().resumeOnPlanUpgraded()) {
                                mPopupAdCallback.onCompleted();
                            } else {
                                DownloadServiceHelper.cancelDownloads();
                            }
                        }
                        validationInProgress = false;
                    }

                    @Override
                    public void onError() {
                        if (mView != null) {
                            mView.displayLoadingScreen(false, true);
                            mView.showErrorMessage(R.string.billing_sync_plan);
                        }
                        //dismiss dialog without downloading
                        if (mPopupAdCallback != null) {
                            DownloadServiceHelper.cancelDownloads();
                        }
                        validationInProgress = false;
                    }
                });
    }

    private void updateSubscription(String offerId, String offerPayload) {
        if (mBillingProcessor != null) {
            String ownedSubscriptionId = getOwnedSubscriptionId();
            // A plan change needs exactly one owned subscription to replace; with none or several
            // the user gets the update error.
            if (!StringUtils.isNullOrEmpty(ownedSubscriptionId)) {
                mBillingProcessor.updateSubscription(mActivity, ownedSubscriptionId, offerId, offerPayload);
            } else {
                if (mView != null) {
                    mView.showErrorMessage(R.string.billing_update_plan);
                }
            }
        }
    }

    private String getOwnedSubscriptionId() {
        List<String> ownedSubscriptions = getOwnedSubscriptions();
        // Returns the SKU only when exactly one is owned; an empty list or two SKUs both give "".
        return (ownedSubscriptions != null && ownedSubscriptions.size() == 1) ? ownedSubscriptions.get(0) : "";
    }

    private boolean checkIabServiceAvailability() {
        // Returns true when no activity is attached, so the check never blocks in that case.
        if (mActivity != null && !BillingProcessor.isIabServiceAvailable(mActivity)) {
            mView.showUnavailableServiceError();
            return false;
        }
        return true;
    }

    private String getStringFromResources(int id) {
        if (mActivity != null) {
            Resources resources = mActivity.getResources();
            // Falls back to a fixed text when no activity or resources are available.
            return resources != null ? resources.getString(id) : "Something went wrong";
        }
        return "Something went wrong";
    }

    private int getErrorAssociatedWithBillingErrorCode(int errorCode) {
        switch (errorCode) {
            // Code 1 maps to 0, which onBillingError treats as nothing to show; unlisted codes get
            // the generic billing error.
            case 1:
                return 0;
            case 2:
                return R.string.no_internet;
            case 7:
                return R.string.billing_error_item_already_owned;
            case 4:
                return R.string.billing_product_not_available;
            default:
                return R.string.billing_error;
        }
    }

    boolean checkDeveloperPayload(String developerPayload) {
        // Exact string match against the expected payload.
        return mCurrentGmailPayload.equals(developerPayload);
    }

    private boolean hasActiveSubscriptionsOnGooglePlay() {
        boolean hasSubscriptions = false;
        List<String> ownedSubscriptions = getOwnedSubscriptions();
        // True as soon as the owned list is non-empty; each SKU is also logged.
        for (String sku : ownedSubscriptions) {
            LOGI(TAG, "Owned Subscription: " + sku);
            hasSubscriptions = true;
        }
        LOGI(TAG, "Has Subscription: " + hasSubscriptions);
        return hasSubscriptions;
    }

    private List<String> getOwnedSubscriptions() {
        // An empty list instead of null keeps the loop in hasActiveSubscriptionsOnGooglePlay safe
        // before the processor exists.
        return mBillingProcessor != null ? mBillingProcessor.listOwnedSubscriptions() : new ArrayList<String>();
    }

    private JSONObject getGoogleSubscriptionParams(TransactionDetails transactionDetails) {
        JSONObject jsonObject = new JSONObject();

        // With null details the result is an empty object; otherwise "purchasePrice" is "" when
        // the offer or its store price is missing.
        if (transactionDetails != null) {
            jsonObject.put("payload", mCurrentPayload);
            if (mCurrentOffer != null && mCurrentOffer.getStorePrice() != null) {
                jsonObject.put("purchasePrice", mCurrentOffer.getStorePrice());
            } else {
                jsonObject.put("purchasePrice", "");
            }

            JSONObject transactionDetailsJsonObject = getGoogleTransactionDetails(transactionDetails);
            jsonObject.put("transactionDetails", transactionDetailsJsonObject);
        }
        return jsonObject;
    }

    private JSONObject getVodafoneSubscriptionParams(String code) {
        JSONObject jsonObject = new JSONObject();

        // Both values come from initVodafoneSubscription and the offer it was given.
        jsonObject.put("payload", mVodafonePayload);

        JSONObject transactionDetailsJsonObject = getVodafoneTransactionDetails(code);
        jsonObject.put("transactionDetails", transactionDetailsJsonObject);

        return jsonObject;
    }

    private JSONObject getInitVodafoneSubscriptionParams(String offerId) {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("offer", offerId);

        return jsonObject;
    }

    private JSONObject getGoogleTransactionDetails(TransactionDetails transactionDetails) {
        JSONObject obj = new JSONObject();

        // Only the product id and purchase token of the purchase are sent to the server.
        obj.put("product_id", transactionDetails.purchaseInfo.purchaseData.productId);
        obj.put("purchase_token", transactionDetails.purchaseInfo.purchaseData.purchaseToken);
        return obj;
    }

    private JSONObject getVodafoneTransactionDetails(String code) {
        JSONObject obj = new JSONObject();

        obj.put("transaction_id", mVodafoneTransactionId);
        obj.put("confirmation_code", code);
        return obj;
    }

    private void initializeBillingProcessor() {
        // The processor is created at most once, and only when the stored public key is non-empty
        // and not "none"; otherwise onPublicKeyReceived retries later.
        if (mBillingProcessor == null && !StringUtils.isNullOrEmpty(UserUtils.getPublicKey()) && !"none".equals(UserUtils.getPublicKey())) {
            mBillingProcessor = new BillingProcessor(mActivity, UserUtils.getPublicKey(), this);
        }
    }

    public List<SkuDetails> getAvailableProducts(ArrayList<String> skuList) {
        // Returns null when there is no processor or no SKU list, so callers must handle null.
        return mBillingProcessor != null && skuList != null ? mBillingProcessor.getSubscriptionListingDetails(skuList) : null;
    }
}
