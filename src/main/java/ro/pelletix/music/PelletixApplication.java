/*
 * Sets up the process when the app starts: it initializes the analytics, crash, deep-link, cast
 * and push SDKs, the request queue and image cache, the stored language and two notification
 * channels. onCreate also stores the instance and application context in static fields, and the
 * static getters and setters read from those fields. Those static accessors therefore only work
 * after onCreate has run; before that, getInstance() and getAppContext() return null. Analytics
 * trackers are created on first request and cached per TrackerName. When a push is opened, the
 * inner handler builds an intent from the payload. It starts that intent directly if the app was
 * not in focus, or otherwise re-posts it through generateNotification on the "General" channel.
 */
package ro.pelletix.music;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.kissmetrics.sdk.KISSmetricsAPI;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.squareup.leakcanary.LeakCanary;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ro.pelletix.music.io.LinkFilterActivity;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.AdsController;
import ro.pelletix.music.util.LanguageUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.util.cache.ImageCacheManager;
import ro.pelletix.music.util.cache.RequestManager;

public class PelletixApplication extends Application {

    /**
     * Property id passed only when the APP_TRACKER is created.
     */
    private static final String GOOGLE_PROPERTY_ID = "GOOGLE_PROPERTY_ID_PLACEHOLDER";
    private static final String KISS_METRICS_DEV_KEY = "KISS_METRICS_DEV_KEY_PLACEHOLDER";
    private static final String KISS_METRICS_PROD_KEY = "KISS_METRICS_PROD_KEY_PLACEHOLDER";
    /**
     * Assigned near the end of onCreate; every static accessor below goes through it.
     */
    private static PelletixApplication sInstance;
    private static Context appContext = null;

    /**
     * Static, so it lasts only as long as the process; onCreate sets it to true on each process
     * start and other code may clear it with setFirstLaunch.
     */
    private static boolean mIsFirstLaunch;

    public static PelletixApplication getInstance() {
        return sInstance;
    }

    /**
     * Filled lazily by getTracker and only touched inside that synchronized method.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private String castingDevice = null;

    // new images caching
    private static final int DISK_IMAGECACHE_SIZE = 1024*1024*10;
    /**
     * These values and the 10 MiB size above (10,485,760 bytes) are passed to
     * ImageCacheManager.init. PNG is lossless, so Bitmap.compress ignores the quality value of
     * 100.
     */
    private static final Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static final int DISK_IMAGECACHE_QUALITY = 100;

    /**
     * Not computed here; it holds whatever was last passed to setIsAppVisible.
     */
    private boolean mIsAppVisible;

    private AdsController mAdsController;

    @Override
    public void onCreate() {

        super.onCreate();

        // Core SDK must be initialized
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        AppEventsLogger.activateApp(this);
        FacebookAnalyticsLogs.init(this.getApplicationContext());

        System.currentTimeMillis();

        // Branch io start
        Branch.getAutoInstance(this.getApplicationContext());

        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        // Crashlytics
        Fabric.with(this, new Crashlytics());

        // Google cast
        VideoCastManager.initialize(this.getApplicationContext(), "CC1AD845", MainActivity.class, null)
            .enableFeatures(9);

        // Created once per process and handed out by getAdsController.
        mAdsController = new AdsController();

        setUpKissMetrics();

        // Utils's first-install flag is cleared before the operator test runs, so the test runs
        // only while that flag still reads true.
        if (Utils.isFirstInstall(getApplicationContext())) {
            Utils.setFirstInstall(getApplicationContext(), false);
            Utils.testOperator(getApplicationContext());
        }
        // catch uncaught exceptions
        Utils.setUncaughtExHandler(Thread.currentThread());
        // The static context and instance are set only from here on, so nothing above this line
        // may call getAppContext() or getInstance(); the language update and init() come after for
        // that reason.
        appContext = getApplicationContext();
        sInstance = this;
        // The stored language (Romanian until one is chosen) applies from the first screen on.
        LanguageUtils.checkLanguageAndUpdate(this);

        init();

        // Registers the handler that routes opened pushes. While the app is in focus, pushes are
        // shown as notifications, and the device unsubscribes when the user disables
        // notifications.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        mIsFirstLaunch = true;

        // The "General" channel must exist before generateNotification posts to it on API 26 and
        // later.
        createNotificationChannels();
    }

    public static void setFirstLaunch(boolean isFirstLaunch) {
        mIsFirstLaunch = isFirstLaunch;
    }

    public static boolean isFirstLaunch() {
        return mIsFirstLaunch;
    }

    /**
     * LeakCanary runs its heap analysis in a separate process; installing only outside that
     * process avoids watching the analyzer itself.
     */
    private void enableLeakCanary() {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }

    /**
     * Both policies detect every kind of violation they support and only log it, so violations
     * never crash the app.
     */
    private void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build()
                );
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
                .penaltyLog()
                .build());
        super.onCreate();
    }

    /**
     * Reads the branch name once from UserUtils and pushes it, in this order, to Utils, the API
     * helper and Config.
     */
    public static void changeBranch() {
        Utils.TEST_INT_BRANCH = UserUtils.getBranchName();
        PelletixApiHelper.changeBranch();
        Config.changeBranch();
    }

    /**
     * The no-argument sharedAPI() calls below rely on this first call having configured the shared
     * instance with the production key.
     */
    private void setUpKissMetrics() {
        KISSmetricsAPI.sharedAPI(KISS_METRICS_PROD_KEY, this);

        KISSmetricsAPI.sharedAPI().autoRecordInstalls();
        KISSmetricsAPI.sharedAPI().autoSetHardwareProperties();
        KISSmetricsAPI.sharedAPI().autoSetAppProperties();

    }

    /**
     * Synchronized so that two threads asking for the same key cannot each build a tracker.
     * APP_TRACKER uses the property id, and both other keys use the global_tracker XML. The "&uid"
     * user id is set only when the tracker is created, so a user who logs in later is not added to
     * a tracker that is already cached. If newTracker returns null, nothing is cached and the
     * method returns null; the next call tries again.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = null;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(GOOGLE_PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }

            if (t != null) {
                if (UserUtils.isUserLoggedIn() && UserUtils.loadUser() != null) {
                    t.set("&uid", UserUtils.loadUser().getUsername());
                }
                mTrackers.put(trackerId, t);
            }
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Low importance makes playback notifications silent, and public lockscreen visibility shows
     * their full content on the lock screen. Below API 26 channels do not exist, so nothing is
     * created.
     */
    private void createMediaNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "Playback";
            CharSequence playbackChannel = "Playback";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(id, playbackChannel, importance);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Default importance allows sound; the id must match the "General" passed to setChannelId in
     * generateNotification.
     */
    private void createGeneralNotificationChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "General";
            CharSequence general = "General";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, general, importance);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs on every launch; re-creating a channel with an existing id does not change the
     * importance the user or system already holds for it.
     */
    private void createNotificationChannels() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        createMediaNotificationChannel(notificationManager);
        createGeneralNotificationChannel(notificationManager);
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void init() {
        RequestManager.init(this);

        createImageCache();
    }

    /**
     * Calls getInstance(), so calling it before onCreate throws a NullPointerException; the same
     * holds for the casting-device accessors below.
     */
    public static boolean isAppVisible() {
        return getInstance().mIsAppVisible;
    }

    public static void setIsAppVisible(boolean isAppVisible) {
        getInstance().mIsAppVisible = isAppVisible;
    }

    private void createImageCache() {

        // Uses the package code path as the path argument, and MEMORY as the cache type, together
        // with the size, format and quality constants.
        ImageCacheManager.getInstance().init(this, this.getPackageCodePath(), DISK_IMAGECACHE_SIZE,
                DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
    }

    public static void setCastingDevice(String device) {
        getInstance().castingDevice = device;
    }

    public static String getCastingDevice() {
        return getInstance().castingDevice;
    }

    /**
     * Posts with the fixed id 1, so each new notification replaces the previous one. The title
     * comes from the "title" key; null data, a missing key or an empty value all fall back to
     * "Pelletix".
     */
    public void generateNotification(Context context, JSONObject data,
            String messageBody, Intent intent) {

        String title;

        if (data != null) {
            String t = "";
            try {
                t = data.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = t;
        } else {
            title = "Pelletix";
        }

        if (title == null || title.isEmpty()) {
            title = "Pelletix";
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.small_icon : R.drawable.ic_launcher)
                .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentTitle(title)
                .setChannelId("General")
                .setContentText(messageBody);

        // The flags are bit masks, so OR-ing them requests both the default vibration and the
        // default sound.
        int defaults = Notification.DEFAULT_VIBRATE;

        defaults = defaults | Notification.DEFAULT_SOUND;

        mBuilder.setDefaults(defaults);

        // decodeResource returns null if decoding fails, and the notification is then posted
        // without a large icon.
        Bitmap icon = BitmapFactoryInstrumentation.decodeResource(getResources(),
                R.drawable.ic_launcher);

        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing PendingIntent whose intent
        // matches by action, data and component, replacing its extras. Two MainActivity intents
        // therefore share one PendingIntent, and the newest "link_url" wins, while
        // LinkFilterActivity intents with different URIs stay separate.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                        );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotifyMgr.notify(1, mBuilder.build());
    }

    public AdsController getAdsController() {
        return mAdsController;
    }

    /**
     * Only APP_TRACKER has its own property id; the other two both build from the global_tracker
     * XML and are cached under separate keys.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Non-static inner class, so it calls the enclosing application's startActivity and
     * generateNotification.
     */
    private class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {

            // The push's own data, with its launch URL under "launchURL".
            JSONObject data = result.notification.payload.additionalData != null ? result.notification.payload.additionalData : new JSONObject();
            String message = result.notification.payload.body;
            // Decides the delivery: when the app is not in focus, the intent is started directly;
            // when it is, a local notification carrying the intent is posted instead.
            boolean isActive = result.notification.isAppInFocus;

            try {
                // putOpt stores nothing when the value is null, so "launchURL" is present below
                // only if the push actually had one.
                data.putOpt("launchURL", result.notification.payload.launchURL);
                if (data != null) {
                    // An explicit "url" key takes priority over the launch URL and always goes
                    // through LinkFilterActivity as the intent's data URI.
                    if (data.has("url")) {
                        String url = data.getString("url");
                        Intent intent;
                        if (url == null) {
                            intent = new Intent(Utils.getContext(), MainActivity.class);
                        } else {
                            intent = new Intent(Utils.getContext(), LinkFilterActivity.class);
                            Uri data1 = Uri.parse(url);
                            intent.setData(data1);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        if (!isActive) {
                            startActivity(intent);
                        } else {
                            // generateNotification reads the title from the same data object, so
                            // the push's "title" key becomes the local notification's title.
                            generateNotification(Utils.getContext(), data, message, intent);
                        }
                    } else if (data.has("launchURL")) {
                        String url = data.getString("launchURL");
                        Intent intent;
                        if (url == null) {
                            intent = new Intent(Utils.getContext(), MainActivity.class);
                        } else {
                            // For example, a URL containing "http" opens MainActivity with it in
                            // the "link_url" extra, unless it also contains "despre-abonare". A
                            // URL with "despre-abonare", or one without "http", goes to
                            // LinkFilterActivity as a URI.
                            if (url.contains("http") && !url.contains("despre-abonare")) {
                                intent = new Intent(Utils.getContext(), MainActivity.class);
                                intent.putExtra("link_url", url);
                            } else {
                                intent = new Intent(Utils.getContext(), LinkFilterActivity.class);
                                Uri data1 = Uri.parse(url);
                                intent.setData(data1);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        if (!isActive) {
                            startActivity(intent);
                        } else {
                            generateNotification(Utils.getContext(), data, message, intent);
                        }
                    } else {
                        // A push with neither key just opens MainActivity.
                        Intent intent;
                        intent = new Intent(Utils.getContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!isActive) {
                            startActivity(intent);
                        } else {
                            generateNotification(Utils.getContext(), data, message, intent);
                        }
                    }
                }
            } catch (JSONException ignore) {
            }
        }
    }
}
