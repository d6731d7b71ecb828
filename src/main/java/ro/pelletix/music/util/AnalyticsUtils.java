/*
 * Sends app analytics hits. Fixed enums map each screen, category and action to the label text
 * that gets reported. reportScreenView and reportEvent send those labels through the application's
 * shared app tracker. The two track methods forward each call to both the Google Analytics and
 * Branch helpers.
 */
package ro.pelletix.music.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.model.AnalyticsTransactionPayload;

public abstract class AnalyticsUtils {

    /**
     * Log tag used when each hit is logged after it is sent.
     */
    private final static String TAG = LogUtils.makeLogTag(AnalyticsUtils.class);

    /**
     * Event actions; the description string, not the constant name, is what gets reported as the
     * action.
     */
    public enum Actions {
        ENTERED("Au intrat"),
        LEFT("Au iesit"),
        DONE("Efectuat");


        private String mDescription;

        Actions(String str) {
            mDescription = str;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Event categories paired with an Actions value in reportEvent; getDescription supplies the
     * reported category text.
     */
    public enum Categories {
        LOGIN("Login"),
        LOGIN_AUTO("Login auto"),
        REGISTER("Register");

        private String mDescription;

        Categories(String str) {
            mDescription = str;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Screens reported by reportScreenView; each description becomes both the page and the screen
     * name.
     */
    public enum WatchedScreens {
        DISCOVER("Home"),
        RECOMMANDATIONS("Recommandation"),
        TOP("Top"),
        RADIO("Radio"),
        FAVORITES("Favorite"),
        PLAYLISTS("Playlists"),
        FRIENDS("Friends"),
        SETTINGS("Settings"),
        LOGIN("Login"),
        REGISTER("Register"),
        SEARCH("Search"),
        SUBSCRIPTION("Subscription");

        private String mDescription;

        WatchedScreens(String str) {
            mDescription = str;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    public static void reportScreenView(AnalyticsUtils.WatchedScreens screenName) {
        // Get tracker.
        PelletixApplication application = PelletixApplication.getInstance();
        Tracker t = application.getTracker(PelletixApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setPage(screenName.getDescription());
        // Page and screen name are set on the shared tracker before the hit is built, so the
        // screen view sent next carries this screen's label.
        t.setScreenName(screenName.getDescription());

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        LogUtils.LOGI(TAG, "Screen view reported: " + screenName);
    }

    public static void reportEvent(final Categories category, final Actions action) {

        PelletixApplication application = PelletixApplication.getInstance();
        Tracker t = application.getTracker(PelletixApplication.TrackerName.APP_TRACKER);

        // Category and action come from the enum descriptions; no label or value is attached to
        // the event.
        t.send(new HitBuilders.EventBuilder().setAction(action.getDescription()).setCategory(category.getDescription()).build());

        LogUtils.LOGI(TAG,"Event reported! Category: " + category.getDescription() + " Action: " + action.getDescription());
    }

    /**
     * Track an 'action-complete' event in both Google Analytics and Branch.
     *
     * @param action Action which has been completed
     * @param method Method reported along with the action
     */
    public static void trackActionCompleteEvent(String action, String method) {
        // Both backends receive the same action and method strings, with the Google Analytics call
        // made first.
        GoogleAnalyticsUtils.trackActionCompleted(action, method);
        BranchAnalyticsUtils.trackActionCompleted(action, method);
    }

    public static void trackPurchaseEvent(AnalyticsTransactionPayload analyticsTransactionPayload) {
        GoogleAnalyticsUtils.trackPurchaseEvent(analyticsTransactionPayload);
        BranchAnalyticsUtils.trackPurchaseEvent(analyticsTransactionPayload);
    }


}
