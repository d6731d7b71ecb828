package ro.pelletix.music.presentation;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.json.me.JSONObject;

import ro.pelletix.music.PopupAdCallback;
import ro.pelletix.music.model.retrofit.Offer;

/**
 * Pairs the billing screen's view and presenter, each naming the other as its type parameter, so
 * one cannot be swapped without the other.
 */
public interface BillingContract
{
    /**
     * View side of billing: a loading screen that can lock orientation, the Vodafone confirmation
     * dialogs, error dialogs built from ServiceMessage ints, and access to the hosting Activity.
     * Error overloads take an int message, optionally with a prefix string.
     */
    interface View extends BaseView<Presenter>
    {
        //--------------------------------------------------------------------------------------------------------------
        // LOADING SCREEN
        //--------------------------------------------------------------------------------------------------------------

        /**
         * Displays the loading screen that is triggered during public key request operation.
         *
         * @param show       Whether to show the loading screen or not.
         * @param orientationLocked Totally lock orientation of the screen.
         */
        void displayLoadingScreen(boolean show, boolean orientationLocked);

        //--------------------------------------------------------------------------------------------------------------
        // VODAFONE/PAYMENT DIALOGS
        //--------------------------------------------------------------------------------------------------------------

        /**
         * Displays the Vodafone confirmation code dialog.
         */
        void displayVodafoneCodeConfirmationDialog();

        /**
         * Dismisses the Vodafone confirmation dialog.
         */
        void dismissVodafoneConfirmationDialog();

        /**
         * Method that is invoked when a confirmation error is received.
         *
         * @param title String with title in case there is no error description response from payment method provider.
         */
        void onVodafoneConfirmationFailed(String title);

        //--------------------------------------------------------------------------------------------------------------
        // ERROR MESSAGES
        //--------------------------------------------------------------------------------------------------------------

        /**
         * Displays a dialog with a {@link ro.pelletix.music.util.ServiceConstants.ServiceMessage}.
         *
         * @param messageRes {@link ro.pelletix.music.util.ServiceConstants.ServiceMessage} that will be converted to its String representation.
         */
        void showErrorMessage(int messageRes);

        /**
         * Shows a custom error message based on the provided String and a {@link ro.pelletix.music.util.ServiceConstants.ServiceMessage} that is appended to it.
         *
         * @param errorDescription String that is appended to the error description based on {@param messageRes}.
         * @param messageRes       {@link ro.pelletix.music.util.ServiceConstants.ServiceMessage} that is to be appended to the custom error description.
         */
        void showErrorMessage(String errorDescription, int messageRes);

        /**
         * Display the Service Unavailable dialog.
         */
        void showUnavailableServiceError();

        //--------------------------------------------------------------------------------------------------------------
        // MISC
        //--------------------------------------------------------------------------------------------------------------

        /**
         * Dismisses the dialogs displayed by the View.
         */
        void dismissDialogs();

        /**
         * Obtains the Activity associated with the View.
         *
         * @return Activity associated with the View.
         */
        Activity getParentActivity();
    }

    /**
     * Presenter side of billing. By its documented flow, setCallback or subscribeToProduct
     * provides the PopupAdCallback that reports the outcome. subscribeToProduct starts the
     * purchase, onPublicKeyReceived marks the point where subscribing can proceed, and
     * onActivityResult routes results by request code. validateSubscription is the last step, and
     * a purchase is consumed only after the server validates it. onDestroy releases references on
     * teardown.
     */
    interface Presenter extends BasePresenter<View>
    {
        //------------------------------------------------------------------------------------------------
        // PRESENTER INITIALIZATION
        //------------------------------------------------------------------------------------------------

        boolean isPaymentMethodNative();

        /**
         * Sets the PopupAdCallback interface.
         *
         * @param callback PopupAdCallback interface used to report back success/failure of the subscription operation.
         */
        void setCallback(PopupAdCallback callback);

        /**
         * Obtains whether the current payment method is supported by our API.
         */
        boolean isPaymentMethodSupportedByAndroid();

        //------------------------------------------------------------------------------------------------
        // BILLING
        //------------------------------------------------------------------------------------------------

        /**
         * Checks the subscription status with the server based in the payment type.
         */
        void syncActiveSubscription();

        /**
         * Obtains whether there is an Active Subscription on the server.
         *
         * @return Whether there is on active subscription on the server or not.
         */
        boolean hasActiveSubscriptionOnServer();

        /**
         * Obtains whether there is an Active Subscription on Google Play.
         *
         * @return Whether there is on active subscription on Google Play or not.
         */
        boolean hasSubscriptionsOnGooglePlay();

        /**
         * Obtains whether the user's Gmail account has already been used on the user's server subscription.
         *
         * @param offerList List of {@link ro.pelletix.music.model.retrofit.Offer} used for comparing.
         *
         * @return Whether the email has already been used or not.
         */
        boolean isGmailAccountAlreadyUsed(List<Offer> offerList);

        /**
         * Represents the kickoff method of the subscribing operation.
         * <p/>
         * Note: for the subscription of a {@link ro.pelletix.music.model.retrofit.Offer} to
         * be successful any previously validated subscription user has must be consumed.
         *
         * @param callback PopupAdCallback interface used to report back success/failure of the subscription operation.
         * @param offer Offer that the user is trying to subscribe to.
         */
        void subscribeToProduct(PopupAdCallback callback, Offer offer);

        /**
         * Represents the final step of the subscription operation.
         * <p/>
         * Note: the subscription is consumed only if it is validated on the server.
         *
         * @param purchase      Purchase object in JSONObject format that was the result of the subscription operation.
         */
        void validateSubscription(JSONObject purchase, String productOffers);

        //  ----------------------------------------------------------------------------------------------
        //   IN-APP PURCHASE STEPS.
        //  ----------------------------------------------------------------------------------------------

        /**
         * Method that is invoked when the public key is received from {@link ro.pelletix.music.PelletixApi}.
         * <p/>
         * Note: when this method is invoked it means that the user is ready of subscribing.
         */
        void onPublicKeyReceived();

        /**
         * Binds the purchase result with the appropriate step of the iap operation.
         *
         * @param requestCode Integer that represents the request of the activity i.e. the id of the iap request.
         * @param resultCode  Integer that represents the result of the activity.
         * @param data        Intent with data.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Called when the {@link BillingContract.Presenter} is already cleaning up and want
         * to avoid memory leaks.
         */
        void onDestroy();
    }
}
