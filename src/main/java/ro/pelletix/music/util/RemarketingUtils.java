/*
 * Reports app-entry and screen-view events to both Google AdWords remarketing and the Facebook
 * app-events logger. reportActivity reads login state, plan and whether a first song was played
 * from UserUtils, and sends them under the same three keys to both services. reportEvent sends a
 * screen name. The Facebook logger is shared static state, created lazily on first use by
 * getFBLogger.
 */
package ro.pelletix.music.util;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides methods to report remarketing events/activity
 * (e.g. Google AdWords and Facebook)
 *
 */
public abstract class RemarketingUtils {
    private static final String TAG = LogUtils.makeLogTag(RemarketingUtils.class);

    private static AppEventsLogger mFacebookLogger;

    private static final String GOOGLE_CONVERSION_ID = "YOUR_GOOGLE_CONVERSION_ID";

    /**
     * Report app activity, using remarketing technology
     */
    public static void reportActivity() {
        boolean isLogged = UserUtils.isUserLoggedIn();
        boolean hasPlayedSong = UserUtils.hasUserPlayedFirstSong();
        String planType = UserUtils.getCurrentUserPlan();

        // Report via Google AdWords
        HashMap<String, Object> transactionParamMap = new HashMap<String, Object>(3);
        // Booleans are sent as one of two fixed strings rather than true/false. The Facebook
        // bundle below repeats the same keys and values, so both services receive matching
        // parameters.
        transactionParamMap.put("e_logat", isLogged ? "DA" : "NU");
        transactionParamMap.put("memberType", planType);
        transactionParamMap.put("are_ascultari", hasPlayedSong ? "DA" : "NU");
        AdWordsRemarketingReporter.reportWithConversionId(Utils.getContext(), GOOGLE_CONVERSION_ID, transactionParamMap);

        // Report via Facebook
        Bundle params = new Bundle(3);
        params.putString("e_logat", isLogged ? "DA" : "NU");
        params.putString("memberType", planType);
        params.putString("are_ascultari", hasPlayedSong ? "DA" : "NU");
        getFBLogger().logEvent("AppEntered", params);

        LogUtils.LOGI(TAG, "Reported app activity with params (FB + Google): " + transactionParamMap.toString());
    }

    /**
     * Report app event, using remarketing technology
     *
     * @param eventName the name of the reported screen
     */
    public static void reportEvent(String eventName) {
        // Facebook gets only the event name with no parameters, whereas AdWords receives it as
        // screen_name on a screen_view action.
        getFBLogger().logEvent(eventName);

        Map<String, Object> transactionParamMap = new HashMap<String, Object>(2);
        transactionParamMap.put("action_type", "screen_view");
        transactionParamMap.put("screen_name", eventName);
        AdWordsRemarketingReporter.reportWithConversionId(Utils.getContext(), GOOGLE_CONVERSION_ID, transactionParamMap);

        LogUtils.LOGI(TAG, "Reported event (FB + Google): " + eventName);
    }

    @SuppressWarnings({"StaticVariableMayNotBeInitialized", "StaticVariableUsedBeforeInitialization"})
    private static AppEventsLogger getFBLogger() {
        // Created with the application context from Utils on the first call, and reused afterwards
        // by both reporting methods.
        if (mFacebookLogger == null) {
            mFacebookLogger = AppEventsLogger.newLogger(Utils.getContext());
        }
        return mFacebookLogger;
    }
}
