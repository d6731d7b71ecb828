/*
 * Handles offer listing and subscription purchases against the server. Offers come through the
 * Retrofit-based PelletixApiHelper with an asynchronous callback. Plan sync, purchase validation,
 * purchase logging and subscription initialization each build parameters with computeParams, send
 * them through ApiHelper.post, and read the outcome from a handler object once post returns.
 * Results reach callers only through the passed callback interfaces, while side effects go to
 * UserUtils: the sync-plan-required flag, subscription confirmation, and saved purchase tokens or
 * subscription details. For google_pay purchases that carry a token, validateSubscription logs the
 * purchase through logPurchase before it sends the validation request.
 */
package ro.pelletix.music.data;

import static ro.pelletix.music.sync.ApiHelper.post;
import static ro.pelletix.music.util.ApiUtils.computeParams;
import static ro.pelletix.music.util.LogUtils.LOGE;
import static ro.pelletix.music.util.LogUtils.LOGI;

import android.support.annotation.NonNull;

import java.util.List;

import org.json.me.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.domain.InitVodafoneSubscriptionHandler;
import ro.pelletix.music.domain.LogPurchaseHandler;
import ro.pelletix.music.domain.ValidateSubscriptionHandler;
import ro.pelletix.music.domain.usecase.GetOffersUseCase;
import ro.pelletix.music.domain.usecase.InitVodafoneSubscriptionUseCase;
import ro.pelletix.music.domain.usecase.LogPurchaseUseCase;
import ro.pelletix.music.domain.usecase.ValidateSubscriptionUseCase;
import ro.pelletix.music.io.GetUserPlanHandler;
import ro.pelletix.music.model.QueryPayload;
import ro.pelletix.music.model.retrofit.Offer;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.sync.responses.GetOffersResponse;
import ro.pelletix.music.ui.utils.StringUtils;
import ro.pelletix.music.util.UserUtils;

public class OffersRepository implements Repository<Offer> {

    private static final String TAG = OffersRepository.class.getSimpleName();

    /**
     * Extra validation attempts allowed after the first post; with 1, validateSubscription posts
     * at most twice.
     */
    private static final int MAX_RETRY_COUNT = 1;

    /**
     * Retry counter used only by validateSubscription; it is static, so every instance shares it,
     * and it is reset to 0 at the start of each validation.
     */
    private static int sRetryCount = 0;

    @Override
    public void query(QueryPayload query, @NonNull LoadItemsCallback<Offer> callback) {


    }

    @Override
    public void get(QueryPayload query, @NonNull GetItemCallback<Offer> callback) {


    }

    /**
     * The user action from requestValues is forwarded with the request. onItemsLoaded is called
     * only for a non-empty list; a null response, null body, or null or empty list calls
     * onDataNotAvailable instead.
     */
    public void fetchOffers(GetOffersUseCase.RequestValues requestValues, @NonNull final LoadItemsCallback<Offer> callback) {

        LOGI(TAG, "Trying get offers ");

        PelletixApiHelper.getInstance().getOffers(new Callback<GetOffersResponse>() {
                                                   @Override
                                                   public void onResponse(Response<GetOffersResponse> response, Retrofit retrofit) {
                                                       if (response == null || response.body() == null) {

                                                           callback.onDataNotAvailable();
                                                           LOGE(TAG, "Empty data received");
                                                       } else {
                                                           List<Offer> offers = response.body().getOffers();
                                                           if (offers == null || offers.size() == 0) {

                                                               callback.onDataNotAvailable();
                                                               LOGE(TAG, "Empty data received");

                                                           } else {
                                                               LOGI(TAG, "Loaded successfully");
                                                               callback.onItemsLoaded(offers);

                                                           }
                                                       }
                                                   }


                                                   @Override
                                                   public void onFailure(Throwable t) {
                                                       // Transport or conversion failures reach the caller
                                                       // exactly like empty data, so the callback cannot
                                                       // tell the two apart.
                                                       callback.onDataNotAvailable();
                                                       LOGI(TAG, "Loaded failed");
                                                   }
                                               }, requestValues.getUserAction()
        );

    }


    /**
     * Asks the server for the user's plan and reads the handler's error state right after post
     * returns. On success the sync-plan-required flag is cleared and onSuccess runs; on error the
     * flag is set to true and onError runs.
     */
    public void getPlan(PostDataCallback callback) {

        LOGI(TAG, "Call user.get.plan");

        GetUserPlanHandler responseHandler = new GetUserPlanHandler(null);

        JSONObject extraParams = new JSONObject();
        // The request carries mobile=true on top of whatever computeParams adds for USER_PLAN.
        extraParams.put("mobile", true);
        JSONObject getUserPlanParams = computeParams(ApiMethod.USER_PLAN, extraParams);
        post(getUserPlanParams, responseHandler);

        if (!responseHandler.hasErrors()) {
            UserUtils.setSyncPlanRequired(false);
            callback.onSuccess();
        } else {
            UserUtils.setSyncPlanRequired(true);
            callback.onError();
        }
    }

    /**
     * Validates a subscription purchase, retrying once if validation fails.
     *
     * @param callback request callback
     */
    public void validateSubscription(PostDataWithErrorCallback<String> callback,
                                     ValidateSubscriptionUseCase.RequestValues requestValues) {

        LOGI(TAG, "Trying to validate purchase ");

        // The counter is static, so it must be zeroed here; otherwise a count left by an earlier
        // call would shorten or skip the retry.
        sRetryCount = 0;

        JSONObject params = requestValues.getParams();

        String token = requestValues.getToken();
        //log google play
        if (token != null && !"".equals(token) &&
                requestValues.getPaymentMethod() != null &&
                "google_pay".equals(requestValues.getPaymentMethod())) {
            // The token is sent under the key purchaseId before validation starts. When that
            // logging fails, logPurchase stores the token through UserUtils, so it is kept even if
            // validation fails afterwards.
            JSONObject purchaseTokenParams = new JSONObject();
            purchaseTokenParams.put("purchaseId", token);
            logPurchase(new LogPurchaseUseCase.RequestValues(purchaseTokenParams));
        }

        ValidateSubscriptionHandler jsonHandler = new ValidateSubscriptionHandler();
        JSONObject validatePurchaseParams = computeParams(ApiMethod.SUBSCRIPTION_VALIDATE, params);
        post(validatePurchaseParams, jsonHandler);
        // Trace: the first post fails validation, sRetryCount 0 < 1, so it becomes 1 and the same
        // params are posted again. The loop then ends whatever the outcome, giving at most two
        // posts, and the checks below read the same handler after the last post.
        while (sRetryCount < MAX_RETRY_COUNT && jsonHandler.isValidationFailed()) {
            sRetryCount++;
            LOGI(TAG, "Failed to validate subscription, retrying ...");
            post(validatePurchaseParams, jsonHandler);
        }

        if (!jsonHandler.isValidationFailed()) {
            // Validation completed. A valid transaction confirms the subscription. An invalid one
            // saves the request params as subscription details for google_pay purchases and then
            // reports an error.
            if (jsonHandler.isTransactionValid()) {
                UserUtils.setSubscriptionConfirmed();
                callback.onSuccess();
            } else {
                if (requestValues.getPaymentMethod() != null && "google_pay".equals(requestValues.getPaymentMethod())) {
                    UserUtils.saveSubscriptionDetails(requestValues.getParams());
                }

                // A null or empty message selects the no-argument onError; otherwise the server
                // message is passed to onError(String).
                String requestError = jsonHandler.getErrorMessage();
                if (StringUtils.isNullOrEmpty(requestError)) {
                    callback.onError();
                } else {
                    callback.onError(requestError);
                }

            }
        } else {
            //if there is any error google play also save receipt
            if (requestValues.getPaymentMethod() != null && "google_pay".equals(requestValues.getPaymentMethod())) {

                // For google_pay, an order the server reports as already processed is marked
                // confirmed locally, yet the callback below still receives an error. Any other
                // failure saves the params as subscription details instead.
                if ("order_already_processed".equals(jsonHandler.getErrorMessage())) {

                    UserUtils.setSubscriptionConfirmed();
                } else {
                    UserUtils.saveSubscriptionDetails(requestValues.getParams());
                }
            }

            String requestError = jsonHandler.getErrorMessage();

            if (StringUtils.isNullOrEmpty(requestError)) {
                callback.onError();
            } else {
                callback.onError(requestError);
            }
        }
    }

    /**
     * Logs a purchase with the server.
     *
     * @param callback request callback
     */
    public void logPurchaseEvent(PostDataWithErrorCallback<String> callback,LogPurchaseUseCase.RequestValues requestValues) {
        // Unlike the logging inside validateSubscription, this outcome is reported to the caller.
        // Only an exact empty string selects the no-argument onError; a null message is not equal
        // to "", so onError(String) receives null.
        LogPurchaseHandler jsonHandler = logPurchase(requestValues);

        if (jsonHandler.isLogged()) {
            callback.onSuccess();
        } else {
            if (!"".equals(jsonHandler.getErrorMessage())) {
                callback.onError(jsonHandler.getErrorMessage());
            } else {
                callback.onError();
            }
        }

    }


    /**
     * Posts the purchase log and records the outcome. Success sets the purchase-token-logged flag,
     * and failure stores the purchaseId from the params when present. The handler is returned so
     * callers can read isLogged and the error message.
     */
    private LogPurchaseHandler logPurchase(LogPurchaseUseCase.RequestValues requestValues) {
        LOGI(TAG, "Trying to log purchase ");
        LogPurchaseHandler jsonHandler = new LogPurchaseHandler();
        JSONObject logPurchaseParams = computeParams(ApiMethod.SUBSCRIPTION_LOG_PURCHASE, requestValues.getParams());
        post(logPurchaseParams, jsonHandler);

        if (jsonHandler.isLogged()) {
            UserUtils.setPurchaseTokenLogged();
        } else {
            // With null params or no purchaseId key, nothing is stored on failure.
            if (requestValues.getParams() != null && requestValues.getParams().has("purchaseId")) {
                UserUtils.savePurchaseToken(requestValues.getParams().getString("purchaseId"));
            }

        }

        return jsonHandler;
    }

    /**
     * Initialize Vodafone Subscription.
     *
     * @param requestValues request params
     */
    public void initVodafoneSubscription(PostDataWithResponseCallback<String, String> callback,
                                         InitVodafoneSubscriptionUseCase.RequestValues requestValues) {

        LOGI(TAG, "Trying to init a vodafone subscription ");

        JSONObject params = requestValues.getParams();
        InitVodafoneSubscriptionHandler jsonHandler = new InitVodafoneSubscriptionHandler();

        JSONObject validatePurchaseParams = computeParams(ApiMethod.SUBSCRIPTION_INIT_VODAFONE, params);
        post(validatePurchaseParams, jsonHandler);

        // On success, onSuccess receives the handler's transaction id. On failure, the same rule
        // as in validation picks the onError overload: no argument for a null or empty message,
        // otherwise the message.
        if (!jsonHandler.isInitializationFailed()) {
            String transactionId = jsonHandler.getTransactionId();
            callback.onSuccess(transactionId);
        } else {
            String requestError = jsonHandler.getErrorMessage();
            if (StringUtils.isNullOrEmpty(requestError)) {
                callback.onError();
            } else {
                callback.onError(requestError);
            }
        }
    }
}
