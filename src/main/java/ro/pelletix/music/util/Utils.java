/*
 * Collects static helpers the app calls from many places: access to the application Context and
 * its Resources, device and network checks, broadcast senders paired with receiver-registration
 * helpers that share the same action strings, SharedPreferences-backed flags for install, upgrade
 * and run state, launcher-entry switching by mobile operator, environment-dependent web URLs, and
 * UserVoice support forms. Most helpers reach the process-wide context through getContext, so the
 * application object must exist before they are called. State shared across calls lives in static
 * fields: the cached device ID, the cached Resources object, and TEST_INT_BRANCH, which most URL
 * helpers read to choose between live and test hosts.
 */
package ro.pelletix.music.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.GetPlanUseCase;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.LoadingReceiver;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.ui.utils.StringUtils;

/**
 * Holds only static members. Its static initializer runs on first use of any member and posts work
 * to the main thread.
 */
public class Utils {
    /**
     * Empty means live hosts. The value "int", or any other non-empty branch name, makes the URL
     * helpers insert a test-host prefix. Each helper reads this field on every call, so it must be
     * set before URLs are built.
     */
    public static String TEST_INT_BRANCH = "";
    public static String BASE_URL = "https://media.example/streaming/dash/song/";
    /**
     * Process-wide cache of the device ID. Only getUUID writes it, under that method's class-level
     * lock.
     */
    static String uniqueID = null;
    /**
     * Used both as the SharedPreferences file name and as the key inside that file.
     */
    static String PREFS_UNIQUE_ID = "prefs_unique_id";

    static {
        // make sure AsyncTask is loaded in the main thread
        // noinspection EmptyCatchBlock
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the class load until the main looper handles the message, rather
                // than doing it inside this static initializer. The catch is empty because the
                // class is part of the framework.
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                }
            }
        });
    }

    /**
     * Returns the same random ID for the life of the install. It checks the static cache first,
     * then the stored preference, and creates a fresh UUID only when both are empty. Because the
     * method is synchronized on the class, two threads racing on first use cannot generate two
     * different IDs in one process.
     */
    public synchronized static String getUUID() {
        if (uniqueID == null) {
            SharedPreferences sp = getContext().getSharedPreferences(
                    PREFS_UNIQUE_ID, 0);
            uniqueID = sp.getString(PREFS_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                // The new ID is returned at once while the write runs on the thread pool, so the
                // stored copy can briefly lag behind the cached one.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(PREFS_UNIQUE_ID, uniqueID);
                        editor.apply();
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }
        return uniqueID;
    }

    private static String SYMBOLS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Returns the lowercase 32-character hexadecimal MD5 of the string's bytes in the platform
     * default charset, or null if MD5 is unavailable. A null input throws NullPointerException at
     * getBytes.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            // A signum of 1 makes BigInteger read the digest as positive, but toString(16) drops
            // leading zero digits. A digest starting with byte 0x0F yields only 31 characters, so
            // the padding loop prepends one "0" to reach 32.
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(
                    new BigInteger(1, messageDigest).toString(16));
            // Add zeros at the left if necessary
            while (hexString.length() < 32) {
                hexString.insert(0, "0");
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the MessageDigest lookup fails, so callers must handle null.
        return null;
    }

    /**
     * Looks up the display title of the playlist, album or artist a song was played from, reading
     * the title column of the matching DatabaseHelper row. A null descriptor, a null identifier,
     * any other source, or a missing row all yield an empty string, never null.
     */
    public static String getEntityTitle(final SongPlayDescriptor spd) {
        if (spd != null && spd.getIdentifier() != null) {

            switch (spd.getFrom()) {
                case FROM_PLAYLIST:
                    JSONObject playlist = DatabaseHelper.getPlaylistById(spd.getIdentifier());
                    if (playlist != null) {
                        return playlist.getString("playlists_title");
                    }
                    return "";
                case FROM_ALBUM:
                    JSONObject album = DatabaseHelper.getAlbumById(spd.getIdentifier());
                    if (album != null) {
                        return album.getString("albums_title");
                    }
                    return "";
                // When the artist row is missing there is no return in this case, so control falls
                // through into default and still returns an empty string.
                case FROM_ARTIST:
                    JSONObject artist = DatabaseHelper.getArtistById(spd.getIdentifier());
                    if (artist != null) {
                        return artist.getString("artists_title");
                    }
                default:
                    return "";
            }

        }
        return "";
    }

    /**
     * Every helper below that lacks its own Context parameter goes through this method, so all of
     * them depend on the application class having its context set before first use.
     */
    public static Context getContext() {
        return PelletixApplication.getAppContext();
    }

    /**
     * Filled lazily by getResources and never reset, so every later call returns the first object
     * obtained.
     */
    private static Resources mResources = null;

    public static Resources getResources() {
        if (mResources == null) {
            mResources = getContext().getResources();
        }
        return mResources;
    }

    /**
     * The dimension arrives as a float already converted to pixels for this device, and the cast
     * truncates it toward zero: 12.7 px becomes 12.
     */
    public static int getDimension(int id) {
        return (int) getResources().getDimension(id);
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * The user's offline-mode setting overrides the real connection: while it is on, this returns
     * false even with Wi-Fi up. Otherwise only an active network that is fully connected counts. A
     * missing ConnectivityManager or no active network also yields false.
     */
    public static boolean isOnline() {
        if (UserUtils.isOfflineMode()) {
            return false;
        }
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                connected = networkInfo.isConnected();
            }
        }

        return connected;
    }

    /**
     * Stricter than isOnline about network type but looser about state. Only Wi-Fi counts, a Wi-Fi
     * link that is still connecting already counts, and the offline-mode setting is not consulted.
     * Mobile data always yields false.
     */
    public static boolean isNetworkGood() {

        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null) {

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                    connected = networkInfo.isConnectedOrConnecting();
                }

            }

        }

        return connected;
    }

    /**
     * The comparison is strict, so equal times return false and the same timestamp is not treated
     * as newer.
     */
    public static boolean isTimeGreater(long currentTime, long lastCheckedTime) {
        return currentTime > lastCheckedTime ? true : false;
    }

    /**
     * Each version check compares the running API level with the first level of the named release,
     * so it returns true on that release and every later one.
     */
    public static boolean hasKitKat() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMashmalows() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasGingerbread() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * @return <code>true</code> if is running on android 3.0+
     */
    public static boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Uses the raw level 14 instead of a named constant; the comparison works the same way as the
     * others.
     */
    public static boolean hasICS() {
        return android.os.Build.VERSION.SDK_INT >= 14;
    }

    /**
     * @return <code>true</code> if is running on android 4.1+
     */
    public static boolean hasJellyBean() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * The answer comes from a boolean resource, so the resource qualifiers that define
     * R.bool.tablet decide which devices count as tablets, not code.
     */
    public static boolean isTablet(final Context context) {
        return context.getResources().getBoolean(R.bool.tablet);
    }

    public static boolean isHoneycombTablet(final Context context) {
        return hasHoneycomb() && isTablet(context);
    }

    /**
     * Sends a system-wide broadcast with a caller-chosen action, carrying msg under the method
     * extra. The uri is added under the key "message" only when it is non-null. Receivers
     * registered through registerLoadingReceiver get it only if action is one of the three actions
     * that helper filters on.
     */
    public static void sendLoadingBroadcast(String msg, String action,
                                            String uri) {

        Intent it = new Intent();
        it.setAction(action);
        it.putExtra("ro.pelletix.music.extra.method", msg);
        if (uri != null) {
            it.putExtra("message", uri);
        }
        getContext().sendBroadcast(it);

    }

    /**
     * Works like sendLoadingBroadcast but takes its extras as a Bundle. Delivery goes through
     * Context.sendBroadcast, the same path as the other senders in this class.
     */
    public static void sendLocalBroadcast(String msg, String action,
                                          Bundle arguments) {

        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("ro.pelletix.music.extra.method", msg);
        // The given bundle is merged after the method extra, so a bundle key of
        // "ro.pelletix.music.extra.method" overwrites msg.
        intent.putExtras(arguments);
        getContext().sendBroadcast(intent);
    }


    /**
     * Logs a handled exception and reports it to Crashlytics.
     */
    public static void logException(Exception e) {
        // Logging comes first, so a local trace exists even if the report call throws. Crashlytics
        // records the exception as a non-fatal issue.
        LogUtils.LOGE(Utils.class.getSimpleName(), "Handled exception", e);
        Crashlytics.logException(e);
    }

    /**
     * Pairs with registerOfflineReceiver, which filters on this same action string; changing one
     * without the other stops delivery.
     */
    public static void sendOfflineModeBroadcast() {

        Intent intent = new Intent();
        intent.setAction("ro.pelletix.music.offline.on");
        getContext().sendBroadcast(intent);
    }

    /**
     * This and the other register helpers only add a receiver with a fresh IntentFilter and never
     * unregister. The caller must call unregisterReceiver on the same context, normally before the
     * Activity is destroyed, or the receiver leaks.
     */
    public static void registerOfflineReceiver(final Activity context,
                                               final OfflineModeReceiver receiver) {

        IntentFilter f = new IntentFilter();
        f.addAction("ro.pelletix.music.offline.on");
        context.registerReceiver(receiver, f);

    }

    /**
     * Queue, metadata and play-state changes all reach one PlayerStateReceiver, which must tell
     * them apart by the intent's action.
     */
    public static void registerPlayerReciver(final Activity context,
                                             final PlayerStateReceiver receiver) {
        IntentFilter f = new IntentFilter();
        f.addAction("ro.pelletix.music.action.queuechanged");
        f.addAction("ro.pelletix.music.action.metachanged");
        f.addAction("ro.pelletix.music.action.playstatechanged");
        context.registerReceiver(receiver, f);
    }

    public static void registerLoadingReceiver(final Activity context,
                                               final LoadingReceiver receiver) {
        IntentFilter f = new IntentFilter();
        f.addAction("ro.pelletix.music.action.ended");
        f.addAction("ro.pelletix.music.action.started");
        f.addAction("ro.pelletix.music.action.info");
        context.registerReceiver(receiver, f);
    }

    /**
     * This filter uses an action without the package prefix used elsewhere, so senders must use
     * that exact shorter string.
     */
    public static void registerLanguageChangedReceiver(
            final Activity context,
            final LanguageChangeReceiver languageReceiver) {
        IntentFilter f = new IntentFilter();
        f.addAction("language.changed.action");
        context.registerReceiver(languageReceiver, f);

    }

    /**
     * Performs the same lookup as getString, but goes through getContext().getResources() on each
     * call instead of the cached Resources.
     */
    public static String loadStringFromResource(int res_mess) {
        return getContext().getResources().getString(res_mess);
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it. The check is
     * case-sensitive: manufacturer "Acme" with model "Acme X1" gives "acme x1", and model "X1"
     * also gives "acme x1", but manufacturer "acme" with model "Acme X1" gives "acme acme x1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toLowerCase();
        } else {
            return manufacturer.toLowerCase() + " " + model.toLowerCase();
        }
    }

    /**
     * Builds a device name that can go in a URL query. Any name containing "genymotion" becomes
     * that fixed token. Otherwise URLEncoder applies form encoding, so spaces become "+" and other
     * reserved characters become percent escapes.
     */
    public static String getEncodedDeviceName() {
        String device_name;
        if (getDeviceName().toLowerCase().contains("genymotion")) {
            device_name = "genymotion";
        } else {
            try {
                device_name = URLEncoder.encode(getDeviceName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this underscore fallback is not
                // expected to run.
                device_name = getDeviceName().replace(" ", "_");
            }
        }
        return device_name;
    }

    /**
     * These remaining register helpers accept any Context, not just an Activity, so a Service or
     * the application can register too. The same unregister rule applies.
     */
    public static void registerPlaylistUpdateReceiver(final Context context,
                                                      final BroadcastReceiver refreshReceiver) {
        IntentFilter f = new IntentFilter(
                "ro.pelletix.music.downloadreceiver.action.UPDATE_PLAYLIST");
        context.registerReceiver(refreshReceiver, f);
    }

    public static void registerRefreshReceiver(final Context context,
                                               final BroadcastReceiver refreshReceiver) {
        IntentFilter f = new IntentFilter(
                "ro.pelletix.music.action.REFRESH");
        context.registerReceiver(refreshReceiver, f);
    }

    public static void registerDownloadReceiver(final Context context,
                                                final BroadcastReceiver downloadReceiver) {
        IntentFilter f = new IntentFilter();
        f.addAction("ro.pelletix.music.downloadreceiver.action.STARTED");
        f.addAction("ro.pelletix.music.downloadreceiver.action.UPDATE_PROGRESS");
        f.addAction("ro.pelletix.music.downloadreceiver.action.FINISHED");
        context.registerReceiver(downloadReceiver, f);
    }

    /**
     * Both connection actions reach one receiver, which has to branch on the intent's action.
     */
    public static void registerNetworkReceiver(final Context context,
                                               final BroadcastReceiver networkActionsReceiver) {

        IntentFilter f = new IntentFilter();
        f.addAction("ro.pelletix.music.action.networkconnected");
        f.addAction("ro.pelletix.music.action.networkdisconnected");
        context.registerReceiver(networkActionsReceiver, f);
    }

    /**
     * Registers a receiver for genre refresh broadcasts
     *
     * @param context         the Context
     * @param refreshReceiver the BroadcastReceiver
     */
    public static void registerGenreRefreshReceiver(final Context context,
                                                    final BroadcastReceiver refreshReceiver) {
        IntentFilter f = new IntentFilter("ro.pelletix.music.action.REFRESH_GENRE");
        context.registerReceiver(refreshReceiver, f);

    }

    /**
     * Replaces the given thread's handler so that any uncaught Throwable relaunches the start
     * screen instead of getting the default handling. Order matters: the launch request goes to
     * the system first, then this process kills itself, so the relaunched activity runs in a new
     * process.
     */
    public static void setUncaughtExHandler(Thread thread) {
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                // Restart the app
                Intent intent = StartActivity
                        .getIntent(Utils.getContext());
                // The Throwable travels as a Serializable extra, so the start screen can read it
                // back from the intent.
                intent.putExtra("exception", ex);
                Utils.getContext().startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }


    /**
     * Maps a stored string back to its TagFromEnum by comparing it with each constant's toString,
     * in the order listed. Unmatched text, including an empty string, yields FROM_UNDEFINED. A
     * null value throws NullPointerException at the first equals.
     */
    public static TagFromEnum getFromByValue(String value) {
        if (value.equals(TagFromEnum.FROM_PLAYLIST.toString())) {
            return TagFromEnum.FROM_PLAYLIST;
        } else if (value.equals(TagFromEnum.FROM_ALBUM.toString())) {
            return TagFromEnum.FROM_ALBUM;
        } else if (value.equals(TagFromEnum.FROM_ARTIST.toString())) {
            return TagFromEnum.FROM_ARTIST;
        } else if (value.equals(TagFromEnum.FROM_TOP.toString())) {
            return TagFromEnum.FROM_TOP;
        } else if (value.equals(TagFromEnum.FROM_DOWNLOADED.toString())) {
            return TagFromEnum.FROM_DOWNLOADED;
        } else if (value.equals(TagFromEnum.FROM_DOWNLOADING.toString())) {
            return TagFromEnum.FROM_DOWNLOADING;
        } else if (value.equals(TagFromEnum.FROM_RECOMMENDED.toString())) {
            return TagFromEnum.FROM_RECOMMENDED;
        } else if (value.equals(TagFromEnum.FROM_WHATSNEW.toString())) {
            return TagFromEnum.FROM_WHATSNEW;
        } else if (value.equals(TagFromEnum.FROM_FAVORITE.toString())) {
            return TagFromEnum.FROM_FAVORITE;
        } else if (value.equals(TagFromEnum.FROM_QUICKLIST.toString())) {
            return TagFromEnum.FROM_QUICKLIST;
        } else if (value.equals(TagFromEnum.FROM_SEARCH.toString())) {
            return TagFromEnum.FROM_SEARCH;
        } else if (value.equals(TagFromEnum.FROM_SEARCH_TOP_RESULTS.toString())) {
            return TagFromEnum.FROM_SEARCH_TOP_RESULTS;
        } else if (value.equals(TagFromEnum.FROM_HISTORY.toString())) {
            return TagFromEnum.FROM_HISTORY;
        } else if (value.equals(TagFromEnum.FROM_RADIO.toString())) {
            return TagFromEnum.FROM_RADIO;
        } else if (value.equals(TagFromEnum.FROM_MOOD_RADIO.toString())) {
            return TagFromEnum.FROM_MOOD_RADIO;
        } else {
            return TagFromEnum.FROM_UNDEFINED;
        }
    }

    /**
     * Translates a server or login error code into a localized message. Codes not listed, such as
     * "EC12", and null or empty input are returned unchanged, so the caller may get the raw code
     * back. "nonce_invalid" shares the message of "myvdf_sso_login_failed".
     */
    public static String getErrorMessageHuman(String message) {
        if (message != null && !message.isEmpty()) {
            if (message.equals("EC1")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec1);
            } else if (message.equals("EC2")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec2);
            } else if (message.equals("EC3")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec3);
            } else if (message.equals("EC4")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec4);
            } else if (message.equals("EC5")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec5);
            } else if (message.equals("EC6")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec6);
            } else if (message.equals("EC7")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec7);
            } else if (message.equals("EC8")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec8);
            } else if (message.equals("EC9")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec9);
            } else if (message.equals("EC10")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec10);
            } else if (message.equals("EC11")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec11);
            } else if (message.equals("EC13")) {
                message = getContext().getResources().getString(R.string.vdf_login_ec13);
            } else if (message.equals("myvdf_sso_token_getaccountdetails_failed")) {
                message = getContext().getResources().getString(R.string.vdf_myvdf_sso_token_getaccountdetails_failed);
            } else if (message.equals("myvdf_auth_failed")) {
                message = getContext().getResources().getString(R.string.vdf_myvdf_auth_failed);
            } else if (message.equals("myvdf_sso_login_failed")) {
                message = getContext().getResources().getString(R.string.vdf_myvdf_sso_login_failed);
            } else if (message.equals("nonce_invalid")) {
                message = getContext().getResources().getString(R.string.vdf_myvdf_sso_login_failed);
            } else if (message.equals("verification_failed")) {
                message = getContext().getResources().getString(R.string.vdf_verification_failed);
            } else if (message.equals("myvdf_sso_activate_offer_failed")) {
                message = getContext().getResources().getString(R.string.vdf_myvdf_sso_activate_offer_failed);
            } else if (message.equals("myvdf_sso_register_failed")) {
                message = getContext().getResources().getString(R.string.vdf_myvdf_sso_register_failed);
            } else if (message.equals("500")) {
                message = getContext().getResources().getString(R.string.vdf_login_500);
            }

        }
        return message;
    }


    /**
     * Returns the numeric operator code string reported by TelephonyManager for the registered
     * network, not a subscriber number.
     */
    public static String getCarrierNumber() {
        TelephonyManager telephoneManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephoneManager.getNetworkOperator();
    }


    /**
     * On a new background thread, picks one of three launcher activities from the network operator
     * name, enables it, disables the other two, and rebuilds the home-screen shortcut. Switching
     * happens only when the chosen component is not already in the ENABLED state, so a later call
     * with the same operator only logs.
     */
    public static void testOperator(final Context context) {
        new Thread() {

            @Override
            public void run() {

                PackageManager packageManager = context.getPackageManager();
                // The launch intent is read before any component changes, so removeShortcut
                // receives the entry that is about to be replaced.
                Intent launchIntent = packageManager.getLaunchIntentForPackage("ro.pelletix.music");
                LogUtils.LOGE("Utils", "[Launch Intent]: " + launchIntent.toUri(0).toString());

                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // This is a substring test on the operator's display name, unlike
                // isVodafoneOperator, which compares the numeric operator code exactly.
                boolean goBrand = manager.getNetworkOperatorName().contains("odafone");

                if (goBrand) {
                    LogUtils.LOGE("OPERATOR", "VODAFONE");
                    ComponentName componentName = new ComponentName("ro.pelletix.music", "ro.pelletix.music.StartActivityVod");
                    // getComponentEnabledSetting reports DEFAULT, not ENABLED, for a component
                    // never changed at runtime. The first run on a device therefore enters this
                    // branch even when the manifest already enables the component.
                    if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        removeShortcut(componentName, launchIntent, R.drawable.ic_launcher);
                        // DONT_KILL_APP keeps this process alive while the launcher entries
                        // change. The chosen component is enabled before the others are disabled,
                        // so at least one launcher activity stays enabled at every step.
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        ComponentName disableActivity = new ComponentName("ro.pelletix.music", "ro.pelletix.music.StartActivityNor");
                        packageManager.setComponentEnabledSetting(disableActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        ComponentName disableActivity2 = new ComponentName("ro.pelletix.music", "ro.pelletix.music.StartActivityInd");
                        packageManager.setComponentEnabledSetting(disableActivity2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                } else {
                    // This fallback mirrors the branch above, keeping its own component enabled
                    // and disabling the other two.
                    ComponentName componentName = new ComponentName("ro.pelletix.music", "ro.pelletix.music.StartActivityNor");
                    if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        removeShortcut(componentName, launchIntent, R.drawable.ic_launcher);
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        ComponentName disableActivity = new ComponentName("ro.pelletix.music", "ro.pelletix.music.StartActivityInd");
                        packageManager.setComponentEnabledSetting(disableActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        ComponentName disableActivity2 = new ComponentName("ro.pelletix.music", "ro.pelletix.music.StartActivityVod");
                        packageManager.setComponentEnabledSetting(disableActivity2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                    LogUtils.LOGE("OPERATOR", "DEFAULT");
                }
            }
        }.start();
    }

    /**
     * Returns true only when the operator code string exactly matches the fixed value. Because the
     * literal is the receiver of equals, an empty or null code gives false instead of throwing.
     */
    public static boolean isVodafoneOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if ("22601".equals(networkOperator)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Diagnostic only: logs a density bucket and returns nothing. Each bound is a DisplayMetrics
     * constant divided by 160, giving 0.75, 1.0, 1.5, 2.0 and 3.0. A density of 2.625 is above 2.0
     * and at most 3.0, so it logs XXHDPI. A density of 0.8 matches none of the earlier ranges and
     * lands in the final branch.
     */
    public static void checkDeviceDensity() {

        float dp = getResources().getDisplayMetrics().density;
        float dpi = getResources().getDisplayMetrics().densityDpi;

        if (dp == DisplayMetrics.DENSITY_LOW / 160f) {
            LogUtils.LOGE("DEVICE_DENSITY", "LDPI");
        } else if (dp >= DisplayMetrics.DENSITY_MEDIUM / 160f && dp < DisplayMetrics.DENSITY_HIGH / 160f) {
            LogUtils.LOGE("DEVICE_DENSITY", "MDPI");
        } else if (dp == DisplayMetrics.DENSITY_HIGH / 160f) {
            LogUtils.LOGE("DEVICE_DENSITY", "HDPI");
        } else if (dp > DisplayMetrics.DENSITY_HIGH / 160f && dp <= DisplayMetrics.DENSITY_XHIGH / 160f) {
            LogUtils.LOGE("DEVICE_DENSITY", "XHDPI");
        } else if (dp > DisplayMetrics.DENSITY_XHIGH / 160f && dp <= DisplayMetrics.DENSITY_XXHIGH / 160f) {
            LogUtils.LOGE("DEVICE_DENSITY", "XXHDPI");
        } else {
            LogUtils.LOGE("DEVICE_DENSITY", "XXXHDPI");
        }
    }

    /**
     * Names both the preferences file and the boolean key inside it.
     */
    private static String PREFS_REMOVE_UNIQUE = "removing_unique";

    /**
     * Uses commit rather than apply, so the flag is on disk before removeShortcut goes on. It runs
     * on the caller's thread, which is a background thread when called from testOperator.
     */
    private static void saveRemoveUnique() {
        SharedPreferences pref = getContext().getSharedPreferences(
                PREFS_REMOVE_UNIQUE, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFS_REMOVE_UNIQUE, true);
        editor.commit();
    }

    /**
     * Reads the flag from install_prefs and returns true until setFirstInstall stores a value.
     */
    public static boolean isFirstInstall(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("install_prefs", 0);
        return prefs.getBoolean("PREFS_FIRST_INSTALL", true);
    }

    public static void setFirstInstall(Context context, boolean firstInstall) {
        SharedPreferences prefs = context.getSharedPreferences("install_prefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREFS_FIRST_INSTALL", firstInstall);
        editor.apply();
    }

    private static String LAST_APP_VERSION = "last.app.version";

    /**
     * An empty string means no version has been saved yet; checkAppUpgrade relies on that.
     */
    public static String getLastAppVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("install_prefs", 0);
        return prefs.getString(LAST_APP_VERSION, "");
    }

    public static void saveLastAppVersion(Context context, String version) {
        SharedPreferences prefs = context.getSharedPreferences("install_prefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_APP_VERSION, version);
        editor.apply();
    }

    /**
     * Acts only when versionName differs from the stored one, which includes the first run after
     * install. In that case it clears offline mode and stores the new name before any further
     * step, so a failure later in the method does not make it run again. When no JWT is stored, it
     * also requests a plan sync and deletes the media cache folder. A later call with the same
     * versionName does nothing.
     */
    public static void checkAppUpgrade(Context context) {
        try {
            final PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String lastAppVersion = getLastAppVersion(context);
            if ("".equals(lastAppVersion) || !pInfo.versionName.equals(lastAppVersion)) {
                if (UserUtils.isOfflineMode()) UserUtils.setUserOfflineMode(false);
                saveLastAppVersion(context, pInfo.versionName);
                // For a version code of 257 or higher, a stored brand equal to the literal tested
                // here is written back unchanged; other brand values are left alone.
                if (pInfo.versionCode >= 257) {
                    if ("pelletix".equals(UserUtils.getBrand())) {
                        UserUtils.saveBrand("pelletix");
                    }
                }
                // Only users without a stored JWT get the sync and the cache wipe. The cache step
                // does not depend on the sync's result, since syncUser's callbacks only log.
                if (StringUtils.isNullOrEmpty(UserUtils.getJwt())) {
                    syncUser();
                    // The exists check only skips the call when there is nothing to remove.
                    // UserUtils.deleteCache does the deletion itself and receives only the
                    // context.
                    File cacheDir = new File(Utils.getContext().getCacheDir(), "media_cache");
                    if (cacheDir.exists()) {
                        boolean wasDeleted = UserUtils.deleteCache(Utils.getContext());
                        if (wasDeleted) {
                            LogUtils.LOGD("Cache", "Folder has been deleted");
                        }
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stored in user_preferences. getTopGenre returns "general" until a value is set.
     */
    public static void setTopGenre(String genreId) {
        SharedPreferences spUser = getContext().getSharedPreferences("user_preferences", 0);
        SharedPreferences.Editor editor = spUser.edit();
        editor.putString("top_genre", genreId);
        editor.apply();
    }

    public static String getTopGenre() {
        SharedPreferences sp = getContext().getSharedPreferences("user_preferences", 0);
        return sp.getString("top_genre", "general");
    }

    /**
     * Builds a new array on each call, so a caller may change its copy without affecting anyone
     * else.
     */
    public static String[] getRecommendationsForGenres() {
        return new String[]{"pop", "rock", "jazz", "classical", "folk", "manele", "latino", "reggae",
                "electronica", "hip-hop"};
    }

    /**
     * Stores the current versionCode in run_prefs on every successful call, whichever branch runs.
     * A true result also sets first_run to true. A missing package returns false without storing
     * anything.
     */
    public static boolean checkAppVersion(Context context) {
        boolean updated = true;
        try {

            SharedPreferences spUser = getContext().getSharedPreferences("run_prefs", 0);
            int prevVer = spUser.getInt("app_ver", 0);

            final PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int curVer = pInfo.versionCode;
            // A prevVer of 0 means no code has been stored yet, and such a run counts as not
            // updated but stores its code. Example: stored 250 and installed 257 returns true,
            // sets first_run, and stores 257, so the next call returns false.
            if ((curVer != prevVer) && (prevVer != 0)) {
                setFirstRun(updated);
                spUser.edit().putInt("app_ver", curVer).apply();
                return updated;
            } else {
                spUser.edit().putInt("app_ver", curVer).apply();
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }


    }

    /**
     * The context argument is not used; the flag is read from run_prefs through getContext. It
     * defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
     * stored.
     */
    public static boolean isFirstTimeRun(Context context) {
        SharedPreferences sp = getContext().getSharedPreferences("run_prefs", 0);
        return sp.getBoolean("first_run", true);
    }

    /**
     * checkAppVersion calls this with true after an upgrade, so isFirstTimeRun reports true again
     * until the flag is cleared.
     */
    public static void setFirstRun(boolean isFirstTimeRun) {
        SharedPreferences spUser = getContext().getSharedPreferences("run_prefs", 0);
        SharedPreferences.Editor editor = spUser.edit();
        editor.putBoolean("first_run", isFirstTimeRun);
        editor.apply();
    }


    /**
     * Sends a launcher broadcast to uninstall the shortcut built from the current launch intent
     * and the fixed label. It then waits two seconds and asks for a shortcut to the newly enabled
     * component. The launch intent is modified in place by the added action and flags. Because of
     * the sleep, it must not run on the main thread; testOperator calls it from its own thread. If
     * the wait is interrupted, no new shortcut is requested.
     */
    private static void removeShortcut(ComponentName componentName, Intent launchIntent, int icon) {
        if (getContext() != null) {
            saveRemoveUnique();

            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Intent removeIntent = new Intent();
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Pelletix");
            removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            getContext().sendBroadcast(removeIntent);

            try {
                Thread.sleep(2000);
                addShortcut(componentName, icon);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtils.LOGE("REMOVE", "isRemoving");

        }
    }

    /**
     * Builds a shortcut that opens the given component directly. NEW_TASK and CLEAR_TOP start a
     * task or bring the existing one forward. Setting the "duplicate" extra to false asks the
     * launcher not to add a second icon when one with the same label and intent already exists.
     */
    private static void addShortcut(ComponentName componentName, int icon) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setComponent(componentName);

        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Pelletix");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(Utils.getContext(), icon));
        addIntent.putExtra("duplicate", false);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getContext().sendBroadcast(addIntent);

        LogUtils.LOGE("REMOVE", "isAdding");
    }

    public static String getURLForgotPassword() {
        String forgotPasswordUrl = getResources().getString(R.string.url_forgot_password);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            forgotPasswordUrl = new StringBuilder(forgotPasswordUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            forgotPasswordUrl = new StringBuilder(forgotPasswordUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return forgotPasswordUrl;
    }


    /**
     * The three helpers starting here return their resource strings unchanged; TEST_INT_BRANCH has
     * no effect on them.
     */
    public static String getURLForgotPasswordVodafone() {
        String forgotPasswordUrl = getResources().getString(R.string.url_vdf_forgot_password);
        return forgotPasswordUrl;
    }

    public static String getURLForgotUsernameVodafone() {
        String forgotUsernameUrl = getResources().getString(R.string.url_vdf_forgot_username);
        return forgotUsernameUrl;
    }

    public static String getURLCreateAccountVdf() {
        String forgotUsernameUrl = getResources().getString(R.string.url_vdf_create_account);
        return forgotUsernameUrl;
    }

    /**
     * Applies the same host rewriting as getURLForgotPassword to the registration URL.
     */
    public static String getURLRegister() {
        String registerUrl = getResources().getString(R.string.url_register);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            registerUrl = new StringBuilder(registerUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            registerUrl = new StringBuilder(registerUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return registerUrl;
    }

    /**
     * Configures UserVoice for the support forum and opens its main portal. Custom fields prefill
     * the app type, problem type, device model, Android release and a hard-coded app version
     * string, plus a plan label when a plan is known. init is called before launch so the portal
     * opens with this configuration.
     */
    public static void openHelpForm(final Activity context) {
        Config config = new Config("support.example");
        config.setForumId(138945);

        Map<String, String> customFields = new HashMap<>();
        customFields.put("Selectati ce tip de aplicatie folositi", "Pelletix pt. Android");
        customFields.put("Selectati tipul problemei", "Problema tehnica");
        String phoneTypeString = Build.MANUFACTURER + " " + Build.MODEL;
        customFields.put("Model telefon (optional)", phoneTypeString);
        customFields.put("aOS", Build.VERSION.RELEASE);
        String version = "3.10.7";
        customFields.put("VERSION", version);

        if (UserUtils.getCurrentUserPlan() != null) {
            String userPlanType = "";
            // Any plan name containing "nelimitat" or "full" is labeled premium. Otherwise a lokal
            // user gets "Pelletix", a user without mobile access gets "Pelletix Free", and everyone else
            // gets an empty label.
            if (UserUtils.getCurrentUserPlan().contains("nelimitat") || UserUtils.getCurrentUserPlan().contains("full"))
                userPlanType = "Pelletix Premium";
            else {
                if (UserUtils.isLokal()) {
                    userPlanType = "Pelletix";
                } else if (!UserUtils.hasMobileAccess()) {
                    userPlanType = "Pelletix Free";
                } else userPlanType = "";
            }
            customFields.put("Selectati tipul abonamentului", userPlanType);
        }
        // The user is identified only when loaded with non-null email and phone, and an empty
        // email is passed as null. Otherwise the form opens with no identified user and without
        // the phone and username fields.
        if (UserUtils.loadUser() != null && UserUtils.loadUser().getEmail() != null && UserUtils.loadUser().getPhoneNumber() != null) {
            customFields.put("Numar de telefon asociat contului Pelletix (optional)", UserUtils.loadUser().getPhoneNumber());
            customFields.put("Username Pelletix (optional)", UserUtils.loadUser().getUsername());
            String userEmail = null;
            if (!UserUtils.loadUser().getEmail().isEmpty()) {
                userEmail = UserUtils.loadUser().getEmail();
            }
            config.identifyUser(UserUtils.loadUser().getUsername(), UserUtils.loadUser().getFullName(), userEmail);
        }
        config.setCustomFields(customFields);

        UserVoice.init(config, context);
        UserVoice.launchUserVoice(context);
    }

    /**
     * Opens the idea form of a different forum than the other two helpers. Unlike them, it always
     * identifies someone: full details when email and phone are present, the username in both of
     * the first two fields when they are not, and empty strings when no user is loaded.
     */
    public static void openPostIdeaForm(final Activity context) {
        Config config = new Config("support.example");
        config.setForumId(178828);
        if (UserUtils.loadUser() != null && UserUtils.loadUser().getEmail() != null && UserUtils.loadUser().getPhoneNumber() != null) {
            String userEmail = null;
            if (!UserUtils.loadUser().getEmail().isEmpty()) {
                userEmail = UserUtils.loadUser().getEmail();
            }
            config.identifyUser(UserUtils.loadUser().getUsername(), UserUtils.loadUser().getFullName(), userEmail);
        } else if (UserUtils.loadUser() != null) {
            config.identifyUser(UserUtils.loadUser().getUsername(), UserUtils.loadUser().getUsername(), "");
        } else {
            config.identifyUser("", "", "");
        }
        UserVoice.init(config, context);

        UserVoice.launchPostIdea(context);
    }


    /**
     * Builds the same forum ID and custom fields as openHelpForm but opens the contact form
     * directly. Any change to the fields has to be made in both methods to keep the two forms
     * alike.
     */
    public static void openFeedbackForm(final Activity context) {
        Config config = new Config("support.example");
        config.setForumId(138945);
        Map<String, String> customFields = new HashMap<>();
        customFields.put("Selectati ce tip de aplicatie folositi", "Pelletix pt. Android");
        customFields.put("Selectati tipul problemei", "Problema tehnica");
        String phoneTypeString = Build.MANUFACTURER + " " + Build.MODEL;
        customFields.put("Model telefon (optional)", phoneTypeString);
        customFields.put("aOS", Build.VERSION.RELEASE);

        String version = "3.10.7";
        customFields.put("VERSION", version);
        if (UserUtils.getCurrentUserPlan() != null) {
            String userPlanType = "";
            if (UserUtils.getCurrentUserPlan().contains("nelimitat") || UserUtils.getCurrentUserPlan().contains("full"))
                userPlanType = "Pelletix Premium";
            else {
                if (UserUtils.isLokal()) {
                    userPlanType = "Pelletix";
                } else if (!UserUtils.hasMobileAccess()) {
                    userPlanType = "Pelletix Free";
                } else userPlanType = "";
            }
            customFields.put("Selectati tipul abonamentului", userPlanType);
        }
        if (UserUtils.loadUser() != null && UserUtils.loadUser().getEmail() != null && UserUtils.loadUser().getPhoneNumber() != null) {
            customFields.put("Numar de telefon asociat contului Pelletix (optional)", UserUtils.loadUser().getPhoneNumber());
            customFields.put("Username Pelletix (optional)", UserUtils.loadUser().getUsername());
            String userEmail = null;
            if (!UserUtils.loadUser().getEmail().isEmpty()) {
                userEmail = UserUtils.loadUser().getEmail();
            }
            config.identifyUser(UserUtils.loadUser().getUsername(), UserUtils.loadUser().getFullName(), userEmail);
        }
        config.setCustomFields(customFields);

        UserVoice.init(config, context);
        UserVoice.launchContactUs(context);
    }


    public static String getURLAboutPelletix() {
        // String.format with no arguments still parses the resource as a format string, so a
        // literal percent sign in it must be written as "%%" or formatting throws.
        String aboutPelletixUrl = String.format(getResources().getString(R.string.url_about_pelletix));
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return aboutPelletixUrl;
    }


    /**
     * This helper and the five after it repeat the host rewriting described at
     * getURLForgotPassword, each on its own string resource.
     */
    public static String getURLTermsAndConditions() {
        String aboutPelletixUrl = getResources().getString(R.string.url_terms_conditions);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return aboutPelletixUrl;
    }

    public static String getURLConfidentiality() {
        String aboutPelletixUrl = getResources().getString(R.string.url_confidentiality);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return aboutPelletixUrl;
    }

    public static String getURLVoucher() {
        String aboutPelletixUrl = getResources().getString(R.string.url_voucher);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return aboutPelletixUrl;
    }

    public static String getURLAccount() {
        String aboutPelletixUrl = getResources().getString(R.string.url_account);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return aboutPelletixUrl;
    }

    public static String getURLUserSettings() {
        String aboutPelletixUrl = getResources().getString(R.string.url_user_settings);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return aboutPelletixUrl;
    }

    public static String getURLSubscription() {
        String aboutPelletixUrl = getResources().getString(R.string.url_subscription);
        if (TEST_INT_BRANCH.equals("int")) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), "int.").toString();
        } else if (!TEST_INT_BRANCH.isEmpty()) {
            String hack = "http://m.";
            aboutPelletixUrl = new StringBuilder(aboutPelletixUrl).insert(hack.length(), TEST_INT_BRANCH + ".int.").toString();
        }
        return aboutPelletixUrl;
    }

    /**
     * Requests the current plan through the injected use-case handler. Both callbacks only log, so
     * callers such as checkAppUpgrade receive no result and continue either way.
     */
    private static void syncUser() {
        UseCaseHandler mUseCaseHandler = Injection.provideUseCaseHandler();
        GetPlanUseCase mGetPlanUseCase = Injection.provideGetPlanUseCase();
        mUseCaseHandler.execute(mGetPlanUseCase, new GetPlanUseCase.RequestValues(),
                new UseCase.UseCaseCallback<GetPlanUseCase.ResponseValue>() {
                    @Override
                    public void onSuccess(GetPlanUseCase.ResponseValue response) {
                        LogUtils.LOGI("API sync", "User updated successfully");
                    }

                    @Override
                    public void onError() {
                        LogUtils.LOGE("API sync", "Error on syncing user plan");
                    }
                });
    }


}
