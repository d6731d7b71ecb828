/*
 * Parses the user's plan response, saves the plan and its permissions through UserUtils.savePlan,
 * and then records when this API data was synced through ApiUtils.saveApiSync. The
 * ApiSyncDescriptor given to the constructor is optional and decides the method name and timestamp
 * of that record. onSuccess converts the text and calls parse. No event is posted, and onFailure
 * does nothing. Callers read hasErrors afterwards to learn whether the response was missing,
 * carried an error, or failed to parse.
 */
package ro.pelletix.music.io;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.UserUtils;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class GetUserPlanHandler extends JsonHandler {

    /**
     * Set to true on a null response, a non-null "error", or a JSONException. It is never reset,
     * so once set it stays true for this instance.
     */
    private boolean mHasErrors = false;

    /**
     * When this is null, the sync is recorded under USER_PLAN with the current time in seconds.
     */
    private ApiSyncDescriptor mApiSyncDescriptor;

    public GetUserPlanHandler(final ApiSyncDescriptor _descriptor) {
        mApiSyncDescriptor = _descriptor;
    }

    @Override
    public void onSuccess(final String response) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
        } catch (JSONException e) {
            LOGE(TAG, "Exception", e);
        }
        // A body that cannot be parsed reaches parse as null, which sets mHasErrors.
        parse(obj);
    }

    @Override
    public void onFailure(final Throwable ex) {

    }

    @Override
    public BusEvent parse(final JSONObject response) {
        if (response == null) {
            mHasErrors = true;
        } else {
            try {
                // An error response is only logged and flagged. Neither the plan nor the sync time
                // is saved.
                if (response.has("error") && !response.isNull("error")) {
                    LOGE(GetUserPlanHandler.class.getSimpleName() + " LOGOUT_ERROR ", "LOGOUT_ERROR ");
                    mHasErrors = true;
                } else {
                    JSONObject resultObj = response.getJSONObject("result");

                    String LOGTAG = GetUserPlanHandler.class.getSimpleName();
                    LOGE(LOGTAG, resultObj.toString());

                    // These keys are required. A missing one throws to the catch, which sets
                    // mHasErrors and skips both savePlan and the sync record.
                    String planType = resultObj.getString("type");
                    String planTitle = resultObj.getString("title");
                    boolean mobileAccess = resultObj.getBoolean("mobile_access");
                    boolean isVodafone = resultObj.getBoolean("is_vodafone");
                    boolean recurringPayment = resultObj.getBoolean("recurring");

                    long timeFeatureLAstEnd = 0;
                    // isNull is true both for a JSON null and for an absent key, so either case
                    // leaves the value at 0.
                    if(!resultObj.isNull("last_feature_time_end") ){
                        timeFeatureLAstEnd = resultObj.getLong("last_feature_time_end");
                    }

                    boolean isLokal = resultObj.getBoolean("is_lokal");

                    boolean trialAvailable = false;
                    if(resultObj.has("trial_available")){
                        trialAvailable = resultObj.getBoolean("trial_available");
                    }

                    long nextPaymentTime = 0;
                    if(resultObj.has("next_payment_time")){
                        nextPaymentTime = resultObj.getLong("next_payment_time");
                    }

                    // "permissions" is required, and so are all four of its keys. A missing one
                    // aborts the whole save through the catch.
                    JSONObject permissionsObject = resultObj.getJSONObject("permissions");
                    boolean hasPermissions = false;
                    int radioSkipsPerHour = 0;
                    String listenOnDemandLimit ="";
                    int playAdsEveryXSongs = 0 ;
                    boolean offline = false;
                    if(permissionsObject !=null){
                        hasPermissions = true;
                        radioSkipsPerHour = permissionsObject.getInt("radio_skips_per_hour");
                        listenOnDemandLimit = permissionsObject.getString("listen_on_demand");
                        playAdsEveryXSongs = permissionsObject.getInt("play_ads_every_x_songs");
                        offline = permissionsObject.getBoolean("offline");
                    }

                    // paymentMethod stays "" when "subscription" or its "payment_method" is
                    // missing or null. It is the only subscription value passed to savePlan.
                    String paymentMethod = "";
                    if(resultObj.has("subscription")){
                        JSONObject subscription =  resultObj.getJSONObject("subscription");
                        if(subscription!=null){
                            String planSubscription,planOffer;
                            if(subscription.has("plan") && !subscription.isNull("plan")){
                                planSubscription = subscription.getString("plan");
                            }
                            if(subscription.has("payment_method") && !subscription.isNull("payment_method")){
                                paymentMethod = subscription.getString("payment_method");
                            }
                            if(subscription.has("offer") && !subscription.isNull("offer")){
                                planOffer = subscription.getString("offer");
                            }
                        }
                    }

                    String jwt = "";
                    if(resultObj.has("jwt")){
                        jwt= resultObj.getString("jwt");
                    }

                    int showAds = 0;
                    // A show_ads that is absent or JSON null stays 0.
                    if (resultObj.has("show_ads") && !resultObj.isNull("show_ads")) {
                        showAds = resultObj.getInt("show_ads");
                    }
                    long timeEnd = 0;
                    if (resultObj.has("time_end")) {
                        // A time_end that getLong cannot convert, such as a JSON null or a
                        // non-numeric string, is saved as -1. An absent key stays 0.
                        try {
                            timeEnd = resultObj.getLong("time_end");
                        } catch (Exception e) {
                            timeEnd = -1;
                        }
                    }
                    LOGE("PLAN", planType);
                    // Every plan and permission value is stored in a single call, before the sync
                    // time is recorded.
                    UserUtils.savePlan(planTitle, mobileAccess, planType, isLokal, timeEnd, isVodafone, timeFeatureLAstEnd, recurringPayment,showAds,radioSkipsPerHour,listenOnDemandLimit,playAdsEveryXSongs,offline,trialAvailable,paymentMethod,nextPaymentTime,hasPermissions, jwt);

                    // The sync is recorded only after savePlan succeeds. The descriptor's API sync
                    // time is used, and 0 means it has none, so the server time is used instead.
                    // For example, apiSyncTime 0 and serverTime 12345 store 12345.
                    if (mApiSyncDescriptor != null) {
                        long timeToSave = mApiSyncDescriptor.getApiSyncTime();
                        if (timeToSave == 0) {
                            timeToSave = mApiSyncDescriptor.getServerTime();
                        }
                        ApiUtils.saveApiSync(mApiSyncDescriptor.getApiMethodDesc(), "", timeToSave);
                    } else {
                        ApiUtils.saveApiSync(ApiMethod.USER_PLAN.getDescription(), "", System.currentTimeMillis() / 1000);
                    }
                }
            } catch (JSONException e) {
                LOGE(TAG, "Get user plan parse error - object: " + response, e);
                mHasErrors = true;
            }
        }
        return null;
    }

    /**
     * This is meaningful only after parse has run. A fresh instance reports false.
     */
    public boolean hasErrors() {
        return mHasErrors;
    }
}
