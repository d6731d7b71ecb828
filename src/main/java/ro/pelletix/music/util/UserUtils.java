package ro.pelletix.music.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.instacart.library.truetime.TrueTime;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.PlanChangedEvent;
import ro.pelletix.music.busevents.UserCapabilitiesEvent;
import ro.pelletix.music.interactor.LogoutFromFacebookInteractor;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.model.User;
import ro.pelletix.music.model.UserInfo;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.SyncHelper;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.OfflineSyncHelper;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.remote.WidgetProvider;

/**
 * UserUtils reads and stores the user's account, plan, subscription, download and playback settings
 * in SharedPreferences and clears them on logout.
 */
public class UserUtils {

    /**
     * Preference keys for the app public key and the authentication token
     */

    public static final String APP_PUBLIC_KEY = "public_key";
    /**
     * Used both as the name of its own preferences file and as the key inside it, so setAuthToken
     * can clear that whole file without touching any other setting.
     */
    private static final String AUTH_TOKEN = "authentication_token";

    /**
     * Like AUTH_TOKEN, this is both a file name and the key inside that file, so an empty name
     * passed to setBranchName clears the file and getBranchName then returns "".
     */
    private static final String BRANCH_NAME = "branch_name";

    /**
     * Written by savePlan into USER_PREFS, so the title is lost on logout together with the rest
     * of the plan data.
     */
    public static final String USER_PLAN_TITLE = "user.plan_title";

    /**
     * Saved by setSelectedKeyword in USER_PREFS; getSelectedKeyword returns "" until a keyword has
     * been stored or after logout clears it.
     */
    public static final String DISCOVER_SELECTED_KEYWORD = "discover_selected_keyword";

    private static final String REDIRECT_URL = "redirect_url";

    /**
     * Constants related to download options : Mobile Download Agreement, Download Path, Download SD Option,
     * Download Path Option (SD Card or Internal Storage).
     */
    public static final String LOGIN_USER_VODAFONE_PASSWORD = "login_user_vodafone_password";
    /**
     * Holds the same string as DOWNLOAD_MOBILE_ENABLED, so setUserMobileEnabled and
     * setDwdMobileEnabled write one shared entry in USER_NOT_DELETED_PREFS; isUserMobileEnabled
     * and isDwdMobileEnabled read it back and differ only in the default used when it is absent,
     * true versus false.
     */
    public static final String DOWNLOAD_USER_MOBILE_ENABLED = "download_mobile_download";
    /**
     * Also the name of its own preferences file, so the mobile download agreement stays outside
     * USER_PREFS and is not cleared by unloadUser.
     */
    public static final String MOBILE_DOWNLOAD_AGREEMENT = "mobile_download_agreement";
    /**
     * Key of the resolved download directory, written by setDownloadPath into USER_PREFS and read
     * by getDownloadPath.
     */
    public static final String DOWNLOAD_PATH = "user_download_path";
    /**
     * Key for the chosen storage option, kept in USER_NOT_DELETED_PREFS so the choice outlives a
     * logout even though the resolved path in USER_PREFS does not.
     */
    public static final String DOWNLOAD_PATH_OPTION = "user_download_option";
    public static final String DOWNLOAD_PATH_SD_OPTION = "user_download_sd_option";
    /**
     * Option value that makes setDownloadPathOption ask setDownloadPath for the SD card path; any
     * other value, including null, resolves to the app's external Downloads directory.
     */
    public static final String DOWNLOAD_PATH_OPTION_SD = "option_sd_card";
    public static final String DOWNLOAD_MOBILE_ENABLED = "download_mobile_download";
    /**
     * Option returned by getDownloadPathOption whenever fewer than two storage locations are
     * found, and the one value setDownloadPath treats as internal even when an SD card exists.
     */
    public static final String DOWNLOAD_PATH_OPTION_INTERNAL = "option_internal";

    public static final String INSTALL_PREFS = "install_prefs";
    /**
     * Preferences storing the offline playlist song counts and the download hint retry count
     */
    public static final String OFFLINE_PREFS = "offline_preferences";


    public static final String RUN_PREFS = "run_prefs";
    public static final String SONG_PLAY_PREFS = "song_play_prefs";
    public static final String SONG_PLAY_SONG_ID = "song_play_songId";
    public static final String SONG_PLAY_FROM = "song_play_from";
    public static final String SONG_PLAY_IDENTIFIER = "song_play_identifier";
    public static final String SONG_PLAY_POS = "song_play_pos";
    /**
     * All the in-app preferences for a user
     */
    public static final String USER_PREFS = "user_preferences";
    /**
     * Branding preferences
     */
    public static final String USER_PREFS2 = "user_preferences2";

    /**
     * Not deleted on logout
     */
    public static final String USER_NOT_DELETED_PREFS = "user_preferences_not_deleted";
    public static final String TOP_GENRE = "top_genre";
    public static final String USER_CAN_LISTEN_ON_MOBILE = "user.can_listen_on_mobile";
    public static final String USER_CURRENCY = "user.currency";
    public static final String USER_PLAYED_ONCE = "user.played_once";
    public static final String FRIEND_NEXT_ID = "friends.next_id";
    /**
     * Default returned for plan type, payment method and public key when nothing is stored, so
     * callers compare against it to detect an unset value; actOnPlanChange also sees it as the old
     * plan when none was saved yet.
     */
    public static final String STRING_DEFAULT_VALUE = "none";
    public static final String USER_IS_LOKAL = "user.is_lokal";
    public static final String USER_IS_TRIAL = "user.is_trial";
    public static final String USER_NEXT_PAYMENT_TIME = "user.next_payment_time";
    public static final String USER_AMOUNT = "user.amount";
    public static final String USER_OFFER_RECURRENCE = "user.offer_recurrence";
    public static final String USER_PLAN_RECURRENCE = "user.plan_recurrence";
    public static final String USER_AUDIO_QUALITY = "user.audio_quality";
    /**
     * Count paired with RADIO_LAST_SKIP_TIMESTAMP; saveRadioSkipsPerformed always writes both in
     * one edit so they stay consistent.
     */
    public static final String RADIO_SKIPS = "radio.skips";
    public static final String RADIO_LAST_SKIP_TIMESTAMP = "radio.last.skip.timestamp";
    public static final String ALGOLIA_MEDIA_URL = "algolia_media_url";
    public static final String ALGOLIA_SEARCH_APP = "algolia_search_app";
    public static final String ALGOLIA_SEARCH_KEY = "algolia_search_key";
    public static final String ALGOLIA_SEARCH_INDEX = "algolia_search_index";
    public static final String BRANCH_IO_PARAMS = "branch_io_params";
    /**
     * Preferences storing the user's previous username
     */
    public static final String OLD_USER_PREFS = "old_user_preferences";
    public static final String USER_LAST_FEATURE_ENDED = "user.last_feature_ended";
    private static final String OLD_USERNAME = "user.old_username";
    public static final String ONBOARDING_FEATURE_TUTORIAL_WHEEL = "onboarding_feature_wheel_tutorial_key";
    public static final String ONBOARDING_FEATURE_TUTORIAL_SEARCH = "onboarding_feature_search_tutorial_key";
    public static final String USER_SUBSCRIPTION_OFFER_ID = "user_subscription_offer_id";
    public static final String USER_SUBSCRIPTION_PURCHASE_TOKEN = "user_subscription_token";
    public static final String LOGIN_USER_FACEBOOK = "login_user_facebook";
    public static final String LOGIN_USER_CREDENTIALS_USERNAME = "login_user_credentials_username";
    public static final String LOGIN_USER_CREDENTIALS_PASSWORD = "login_user_credentials_password";
    public static final String WHATS_NEW_FRAGMENT_STATE = "whats_new_fragment_state";
    private static final String HINT_DOWNLOAD_RETRY_COUNT = "hint_download_retry_count";
    /**
     * Plan limit written by savePlan and read by getRadioSkipsAllowed, defaulting to 0 when no
     * plan has been saved.
     */
    public static final String USER_PERMISSION_RADIO_SKIPS_PER_HOUR = "user.radio.skips.per.hour";
    public static final String USER_PERMISSION_LISTEN_ON_DEMAND = "user.listen.on.demand";
    public static final String USER_PERMISSION_PLAY_ADS_EVERY_X_SONGS = "user.play.ads.every.x.songs";
    public static final String USER_PERMISSION_OFFLINE = "user.offline";
    public static final String USER_TRIAL_AVAILABLE = "user.trial_available";
    public static final String USER_TIME_END = "user.time_end";
    public static final String USER_RECURRING_PAYMENT = "user.recurring_payment";
    public static final String USER_PAYMENT_METHOD = "user.favorite_payment";
    public static final String USER_SUBSCRIPTION_PRODUCT_ID = "user_subscription_product_id";
    public static final String USER_SUBSCRIPTION_PURCHASE_PRICE = "user_subscription_price_id";
    public static final String USER_SUBSCRIPTION_LOGGED = "user_subscription_logged";
    private static final String TAG = UserUtils.class.getName();
    /**
     * Holds the wall-clock start of the current playback in milliseconds; its presence is what
     * tells onPlayEnded that a play is open.
     */
    private static final String PLAYBACK_STARTED = "playback.started";
    /**
     * Running total of played seconds across plays, added to by onPlayEnded, compared with the ad
     * interval by shouldShowAd and removed by resetPlayDuration.
     */
    private static final String PLAYBACK_DURATION = "playback.duration";
    private static final String HINT_SHOWN_DATE = "plan.hint_shown_date";
    /**
     * Thirty minutes in milliseconds: 0.5 × 60 × 60 × 1000 = 1,800,000, the wait
     * shouldShowPlanUpgradeHint requires since the stored shown date.
     */
    private static final long HINT_DATE_THRESHOLD = (long) (0.5f * 60 * 60 * 1000);
    /**
     * The post-activation keys store a media id plus three flags; the flags are only ever written
     * as true and are tested by presence, so only deletePostPlanActivationSettings turns them off.
     */
    private static final String POST_ACTIVATION_MEDIA = "plan.activation_media_id";
    private static final String POST_ACTIVATION_IS_RADIO = "plan.activation_is_radio";
    private static final String POST_ACTIVATION_RADIO_SMART = "plan.activation_radio_smart";
    private static final String POST_ACTIVATION_RADIO_STREAM = "plan.activation_radio_stream";
    /**
     * When true, actOnPlanChange plays the saved post-activation media after a plan change, and
     * playPostPlanActivationSong resets it to false.
     */
    private static final String LOCAL_ACTIVATION_CONDITION = "plan.activated_locally";
    /**
     * Holds a single username, so marking a second user replaces the first in
     * getRequiredNumberForuser.
     */
    private static final String LOGIN_NUMBER_REQUIRED = "login.number.required";
    //User information : profile, capabilities, permissions and subscriptions
    private static final String USER_USERNAME = "user.username";
    private static final String USER_PHONE_NUMBER = "user.phone_number";
    private static final String USER_AVATAR_URL = "user.avatar_url";
    private static final String USER_FULLNAME = "user.fullname";
    private static final String USER_EMAIL = "user.email";
    private static final String USER_BRAND = "user.brand";
    private static final String USER_IS_FACEBOOK_CONNECTED = "user.is_facebook";
    public static final String USER_IS_INDYGEN = "user.is_ind";
    public static final String USER_IS_VODAFONE = "user.is_vodafone";
    public static final String USER_PLAN_TYPE = "user.plan_type";
    /**
     * Persisted offline flag, mirrored in memory by mOfflineMode so isOfflineMode reads storage at
     * most once per process or logout.
     */
    public static final String USER_IS_OFFLINE_MODE = "user.is_offline";
    public static final String USER_SEC_LEFT = "user.sec_left";
    public static final String USER_SEC_LISTENED = "user.sec_listened";
    /**
     * Reset to 0 by both savePlan and saveCapabilities each time new plan data arrives.
     */
    public static final String LISTENED_SO_FAR = "user.listened_so_far";
    public static final String PLAYLIST_UPDATE_TIMESTAMP = "playlist_update_timestamp";
    /**
     * Stored by savePlan as the inverse of hasPermission and by setSyncPlanRequired directly;
     * shouldGetPlan reports it with a default of false.
     */
    public static final String USER_GET_PLAN_REQUIRED = "user.get_plan_required";
    public static final String USER_JWT = "user.jwt";
    public static final String USER_PURCHASE_TOKEN = "user_purchase_token";
    public static final String USER_SUBSCRIPTION_VALID = "user_subscription_valid";
    public static final String USER_SHOW_ADS = "user.show_ads";
    public static final String LOGIN_USER_VODAFONE_USERNAME = "login_user_vodafone_username";
    private static final String MY_PLAYLIST_SCREEN_SELECTED = "is_my_playlists_selected";
    /**
     * One interactor instance shared by every logout, executed by unloadUser to end the Facebook
     * session.
     */
    private static LogoutFromFacebookInteractor logoutFromFacebookInteractor = new LogoutFromFacebookInteractor();
    // Static references
    private static String authToken = null;
    /**
     * Set as a side effect of loadUser and cleared by unloadUser; setAudioQuality saves nothing
     * while it is null.
     */
    private static User currentUser = null;

    /**
     * UNKNOWN until the first isOfflineMode or setUserOfflineMode call, and again after
     * unloadUser.
     */
    private static OfflineMode mOfflineMode = OfflineMode.UNKNOWN;

    /**
     * Reads the per-playlist key PLAYLIST_SORT_ORDER + playlistId, for example "sort_42" for
     * playlist 42, returning "none" when no order was saved.
     */
    public static String getPlaylistSortOrder(String playlistId) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(PLAYLIST_SORT_ORDER + playlistId, "none");
    }

    /**
     * Prefix combined with the playlist id, giving one entry per playlist in USER_PREFS that
     * logout clears.
     */
    private static String PLAYLIST_SORT_ORDER = "sort_";

    /**
     * Save an auth token, or clear it when empty
     */
    public static void setAuthToken(String t) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(AUTH_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Null and "" are both treated as a logout: the cache is emptied and the whole token file
        // cleared, so getAuthToken then returns null.
        if (t != null && !"".equals(t)) {
            authToken = t;
            editor.putString(AUTH_TOKEN, t).apply();
        } else {
            authToken = null;
            editor.clear().apply();
        }
    }

    /**
     * Save the redirect URL, or clear it when empty
     */
    public static void setRedirectUrl(String u) {
        // Same pattern as setAuthToken but without an in-memory copy, so getRedirectUrl always
        // reads the file.
        SharedPreferences sp = Utils.getContext().getSharedPreferences(REDIRECT_URL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (u != null && !"".equals(u)) {
            editor.putString(REDIRECT_URL, u).apply();
        } else {
            // Clearing the file rather than storing "" makes getRedirectUrl return its null
            // default afterward.
            editor.clear().apply();
        }
    }

    public static void setBranchName(String u) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(BRANCH_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (u != null && !"".equals(u)) {
            editor.putString(BRANCH_NAME, u).apply();
        } else {
            editor.clear().apply();
        }
    }

    /**
     * Returns "" when no branch name was saved or after an empty name cleared the file.
     */
    public static String getBranchName() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(BRANCH_NAME, Context.MODE_PRIVATE);
        return sp.getString(BRANCH_NAME,"");
    }

    /**
     * Uses its own file named after the key, so the username survives unloadUser, which clears
     * only the token, USER_PREFS and optionally OFFLINE_PREFS.
     */
    public static void setLoginUserCredentialsUsername(String u) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(LOGIN_USER_CREDENTIALS_USERNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (u != null && !"".equals(u)) {
            editor.putString(LOGIN_USER_CREDENTIALS_USERNAME, u).apply();
        } else {
            editor.clear().apply();
        }
    }

    /**
     * A non-empty string is stored as given; null or "" clears the file so getBranchIOParams
     * returns null.
     */
    public static void setBranchIOParams(String params) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(BRANCH_IO_PARAMS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (params != null && !"".equals(params)) {
            editor.putString(BRANCH_IO_PARAMS, params).apply();
        } else {
            editor.clear().apply();
        }
    }

    public static String getBranchIOParams() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(BRANCH_IO_PARAMS, Context.MODE_PRIVATE);
        return sp.getString(BRANCH_IO_PARAMS,null);
    }

    public static String getRedirectUrl() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(REDIRECT_URL, Context.MODE_PRIVATE);
        return sp.getString(REDIRECT_URL, null);
    }

    /**
     * Get auth token
     */
    public static String getAuthToken() {
        // Loads the token from storage only while the cache is null; once a token is found later
        // calls return the cached value without touching storage.
        if (UserUtils.authToken == null) {
            SharedPreferences sp = Utils.getContext().getSharedPreferences(AUTH_TOKEN, Context.MODE_PRIVATE);
            UserUtils.authToken = sp.getString(AUTH_TOKEN, null);
        }
        return UserUtils.authToken;
    }

    /**
     * Returns the value saved by savePlan, or "" before any plan was stored or after logout.
     */
    public static String getJwt() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(USER_JWT, "");
    }
    /**
     * Builds a fresh User from USER_PREFS on each call and returns null when no username is
     * stored; the other profile fields are only read once a username exists.
     */
    public static User loadUser() {
        User user = null;
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        String username = sp.getString(USER_USERNAME, null);
        String avatar = null;
        String fullname = null;
        String phoneNumber = null;
        String email = null;
        String brand = "pelletix";
        if (username != null) {
            avatar = sp.getString(USER_AVATAR_URL, null);
            fullname = sp.getString(USER_FULLNAME, null);
            phoneNumber = sp.getString(USER_PHONE_NUMBER, null);
            email = sp.getString(USER_EMAIL, null);
            brand = sp.getString(USER_BRAND, "pelletix");
            // Storing the result in currentUser is what lets setAudioQuality save a per-user
            // setting, so callers need loadUser to have run first.
            currentUser = new User();
            currentUser.setUsername(username);
            currentUser.setFullName(fullname);
            currentUser.setAvatarUrl(avatar);
            currentUser.setEmail(email);
            currentUser.setBrand(brand);
            currentUser.setPhoneNumber(phoneNumber);
            user = currentUser;
        }
        return user;
    }

    /**
     * Takes the first space-separated word of the full name, but only when there are at least two
     * words: "X Y Z" gives "X", while a single word "X" or a missing name gives null.
     */
    public static String getUserFirstName() {
        String firstName = null;
        final User user = loadUser();
        if (user != null && user.getFullName() != null) {
            String[] nameSplit = user.getFullName().split(" ");
            if (nameSplit.length > 1) {
                firstName = nameSplit[0];
            }
        }
        return firstName;
    }

    //Remove all after logout and unregister the device (OneSignal)
    public static void unloadUser(boolean removeOffline) {
        // Push delivery is switched off and the device unregistered from GCM and the server before
        // any local state is removed.
        OneSignal.setSubscription(false);
        GCMRegistrar.unregister(Utils.getContext());
        SyncHelper.unregisterDevice("", "", Utils.getUUID());
        // Reset all static references. The stored token is cleared before the cached one, so no
        // other thread (a song mark, the stream) can reload the session once logout has begun.
        SharedPreferences spToken = Utils.getContext().getSharedPreferences(AUTH_TOKEN, Context.MODE_PRIVATE);
        spToken.edit().clear().apply();
        // The static caches are reset after the token file, so the next getAuthToken or
        // isOfflineMode call reads the now empty storage instead of stale values.
        currentUser = null;
        authToken = null;
        mOfflineMode = OfflineMode.UNKNOWN;
        // Audio quality is cached per user, so it must be reset here or the next user would
        // inherit it.
        mAudioQuality = AudioQuality.UNKNOWN;
        // Clear this user's quicklist
        Quicklist.clearInstance();
        // Stop the current playback and delete the rest of the quicklist
        PlayerController.getInstance().stop(true);

        // Clear user-specific preferences
        SharedPreferences spUser = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // Clearing USER_PREFS drops the profile, plan, subscription, playlist sort orders and most
        // flags in one step.
        spUser.edit().clear().apply();
        // Writes the offline flag back as false right after the clear, which also runs
        // OfflineSyncHelper.syncOfflineChanges and leaves mOfflineMode at ONLINE.
        UserUtils.setUserOfflineMode(false);

        //unload Facebook session
        logoutFromFacebookInteractor.execute();

        //clear cookies
        CookieSyncManager.createInstance(Utils.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes the cookies held by the platform cookie manager so web sessions end with the app
        // session.
        cookieManager.removeAllCookie();

        // Cancel all downloads
        DownloadServiceHelper.cancelDownloads();

        // Downloaded files and the per-playlist offline counts are removed only when the caller
        // asks; otherwise both stay for the next login.
        if (removeOffline) {
            DownloadUtils.deleteAllOffline();
            final SharedPreferences spPlaylists = Utils.getContext().getSharedPreferences(OFFLINE_PREFS, Context.MODE_PRIVATE);
            spPlaylists.edit().clear().apply();
        }

        // Clear the database
        DatabaseHelper.clearDatabase(removeOffline);
        // The widget is told to disable itself through its service, with DISABLE_WIDGET set as an
        // intent extra.
        final Intent i = new Intent(Utils.getContext(), WidgetProvider.WidgetService.class);
        i.putExtra(WidgetProvider.WidgetService.DISABLE_WIDGET, true);
        Utils.getContext().startService(i);
    }

    /**
     * Deletes offline files and clears the database with the offline flag set, without logging the
     * user out or touching preferences.
     */
    public static void removeOfflineSongs() {
        DownloadUtils.deleteAllOffline();
        DatabaseHelper.clearDatabase(true);
    }

    /**
     * Reads the new values back right after the caller's apply(); apply updates the in-memory
     * preferences at once, so the comparison sees the new plan even before the write reaches disk.
     */
    private static void actOnPlanChange(String oldPlanType, boolean oldIsLokal) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        String newPlanType = sp.getString(USER_PLAN_TYPE, STRING_DEFAULT_VALUE);
        boolean newIsLokal = sp.getBoolean(USER_IS_LOKAL, false);
        // A change of either the plan type or the local flag is enough; for example "free" to
        // "premium", or the same plan with the local flag going from false to true.
        if (oldIsLokal != newIsLokal || !newPlanType.equals(oldPlanType)) {
            // Plan or local status changed - this requires clearing the database
            DatabaseHelper.clearForPlanChange();
            BusProvider.getInstance().post(new PlanChangedEvent(newPlanType));
            // The queued post-activation media plays only when the activation was marked local,
            // and playing it resets that mark.
            if (getLocalActivationCondition()) {
                playPostPlanActivationSong();
            }
            // Emptying the cache directory is the last step, after the database is cleared and
            // listeners are notified.
            deleteCache(Utils.getContext());
        }
    }

    /**
     * Any exception while deleting makes the result false; it is also false when some file could
     * not be removed.
     */
    public static boolean deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            return deleteDir(dir);
        } catch (Exception e) { }
        return false;
    }

    /**
     * Removes children depth-first and returns false at the first failure, leaving the directory
     * and the remaining children in place; a path that is neither directory nor file also gives
     * false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * USER_PREFS2 is not cleared by unloadUser, so the branding flags remain until this is called.
     */
    public static void unloadBranding() {
        SharedPreferences spUser = Utils.getContext().getSharedPreferences(USER_PREFS2, Context.MODE_PRIVATE);
        spUser.edit().clear().apply();
    }

    public static void setIsFacebookConnected(boolean isFacebookConnected) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_IS_FACEBOOK_CONNECTED, isFacebookConnected);
        editor.apply();
    }

    public static boolean isFacebookConnected() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_IS_FACEBOOK_CONNECTED, false);
    }

    /**
     * Returns "" when no value is stored or after logout.
     */
    public static String getFriendsNextId() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(FRIEND_NEXT_ID, "");
    }

    public static void setFriendsNextId(String nextId) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FRIEND_NEXT_ID, nextId);
        editor.apply();
    }

    /**
     * Going offline stops the player only when the current item cannot play from disk, then
     * cancels and removes all song downloads; going online syncs offline changes instead.
     */
    public static void setUserOfflineMode(boolean offlineMode) {
        if (offlineMode) {
            boolean stopped = false;
            // Stop the player if playing anything not offline
            if (Quicklist.getInstance().isPublicStream()) {
                stopped = true;
            }
            if (!stopped) {
                String song_id = Quicklist.getInstance().getCurrentTrack();
                // With no current track nothing is stopped; otherwise the song's offline path must
                // be non-empty and exist on disk for playback to continue.
                if (song_id != null) {
                    JSONObject song = DatabaseHelper.getSongById(song_id);
                    String offlinePath;
                    if (song != null) {
                        offlinePath = song.getString("songs_offline_path");
                    }else {
                        offlinePath = null;
                    }
                    // A song absent from the database yields a null path and is stopped, the same
                    // as a missing or empty file path.
                    if (offlinePath == null || offlinePath.isEmpty() || !new File(offlinePath).exists()) {
                        stopped = true;
                    }
                }
            }
            if (stopped) {
                PlayerController.getInstance().stop(false);
            }

            // Cancel all current downloads
            DownloadServiceHelper.cancelDownloads();
            // Remove all song downloads
            DownloadServiceHelper.removeAllSongsDownloads();

        } else {
            OfflineSyncHelper.syncOfflineChanges();
        }

        // The cache is updated before the write so isOfflineMode answers correctly even before
        // apply reaches disk.
        mOfflineMode = offlineMode ? OfflineMode.OFFLINE : OfflineMode.ONLINE;

        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_IS_OFFLINE_MODE, offlineMode);
        editor.apply();
    }

    /**
     * Reads storage only while the cache is UNKNOWN and then fills it, so later changes must go
     * through setUserOfflineMode to be seen.
     */
    public static boolean isOfflineMode() {
        boolean offlineMode;
        if (mOfflineMode != OfflineMode.UNKNOWN) {
            offlineMode = (mOfflineMode == OfflineMode.OFFLINE);
        } else {
            SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
            offlineMode = sp.getBoolean(USER_IS_OFFLINE_MODE, false);
            mOfflineMode = offlineMode ? OfflineMode.OFFLINE : OfflineMode.ONLINE;
        }
        return offlineMode;
    }

    /**
     * Three states so that "not read yet" is distinct from a stored false.
     */
    enum OfflineMode {
        UNKNOWN, OFFLINE, ONLINE
    }

    /**
     * The search getters return values stored by saveSettings, or null before any settings arrive
     * and after logout.
     */
    public static String getAlgoliaMediaUrl() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(ALGOLIA_MEDIA_URL, null);
    }

    public static String getAlgoliaAppID() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(ALGOLIA_SEARCH_APP, null);
    }

    public static String getAlgoliaAppKey() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(ALGOLIA_SEARCH_KEY, null);
    }

    public static String getAlgoliaIndex() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(ALGOLIA_SEARCH_INDEX, null);
    }

    public static String getCurrentUserPlan() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(USER_PLAN_TYPE, STRING_DEFAULT_VALUE);
    }

    public static String getPaymentMethod() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(USER_PAYMENT_METHOD, STRING_DEFAULT_VALUE);
    }

    /**
     * Writes the entry read by getPlaylistSortOrder under the key PLAYLIST_SORT_ORDER +
     * playlistId.
     */
    public static void setPlaylistSortOrder(String playlistId, String order) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString(PLAYLIST_SORT_ORDER + playlistId, order).apply();
    }

    /**
     * The remarketing event is reported only the first time, because the flag is checked before it
     * is set.
     */
    public static void setUserPlayedFirstSongFlag() {
        if (!hasUserPlayedFirstSong()) {
            RemarketingUtils.reportEvent("30s played");
            SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(USER_PLAYED_ONCE, true);
            editor.apply();
        }
    }

    /**
     * Stored in seconds, not milliseconds; getPlaylistUpdateTimestamp returns 1 before the first
     * call.
     */
    public static void setPlaylistsUpdateTimestamp() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PLAYLIST_UPDATE_TIMESTAMP, System.currentTimeMillis() / 1000L);
        editor.apply();
    }

    public static long getPlaylistUpdateTimestamp() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getLong(PLAYLIST_UPDATE_TIMESTAMP, 1L);
    }

    public static void setSelectedKeyword(String keyword) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DISCOVER_SELECTED_KEYWORD, keyword);
        editor.apply();
    }

    public static String getSelectedKeyword() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(DISCOVER_SELECTED_KEYWORD, "");
    }

    public static boolean hasUserPlayedFirstSong() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_PLAYED_ONCE, false);
    }

    /**
     * Only NORMAL and HIGH are ever stored; UNKNOWN marks the in-memory cache as not loaded.
     */
    public static enum AudioQuality {
        NORMAL, HIGH, UNKNOWN
    }

    private static AudioQuality mAudioQuality = AudioQuality.UNKNOWN;

    /**
     * Nothing changes when the value is unchanged or no user is loaded, so loadUser has to run
     * before a new quality can be saved.
     */
    public static void setAudioQuality(AudioQuality audioQuality) {
        if (mAudioQuality != audioQuality && currentUser != null) {
            mAudioQuality = audioQuality;
            // Save the quality: even or odd integer is the same
            SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE);
            // The key is prefixed with the username, for example "user1_user.audio_quality", in
            // USER_NOT_DELETED_PREFS, so each account keeps its own quality across logouts;
            // ordinal % 2 maps NORMAL to 0, HIGH to 1 and UNKNOWN to 0.
            sp.edit().putInt(currentUser.getUsername() + "_" + USER_AUDIO_QUALITY, audioQuality.ordinal() % 2).apply();
        }
    }

    /**
     * Uses the cache when set, otherwise the stored value for the loaded user; with no user it
     * returns NORMAL and leaves the cache UNKNOWN.
     */
    public static AudioQuality getAudioQuality() {
        if (mAudioQuality != AudioQuality.UNKNOWN) {
            return mAudioQuality;
        } else {
            if (UserUtils.loadUser() == null) {
                // No user loaded: use normal quality without caching it
                return AudioQuality.NORMAL;
            } else {
                SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE);
                // The stored integer indexes AudioQuality.values(): 0 gives NORMAL and 1 gives
                // HIGH; a missing entry defaults to 0.
                int audioPref = sp.getInt(UserUtils.loadUser().getUsername() + "_" + USER_AUDIO_QUALITY, 0);
                mAudioQuality = AudioQuality.values()[audioPref];
            }
        }

        return mAudioQuality;
    }

    /**
     * APP PUBLIC KEY SharedPreferences
     *
     */
    public static void savePublicKey(String key) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(APP_PUBLIC_KEY, key);
        editor.apply();
    }

    public static String getPublicKey() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(APP_PUBLIC_KEY, STRING_DEFAULT_VALUE);
    }

    /**
     * Defaults to true when no plan has stored the flag.
     */
    public static boolean isPaymentRecurring() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_RECURRING_PAYMENT, true);
    }
    /**
     * Every call marks the subscription as not validated, even for null input, so
     * shouldValidateSubscription returns true until setSubscriptionConfirmed runs; only the fields
     * present in the JSON are written.
     */
    public static void saveSubscriptionDetails(final JSONObject subscriptionParams) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_SUBSCRIPTION_VALID, false);
        if (subscriptionParams != null) {
            if (subscriptionParams.has("payload")) {
                editor.putString(USER_SUBSCRIPTION_OFFER_ID, subscriptionParams.getString("payload"));
            }
            if (subscriptionParams.has("purchasePrice")) {
                editor.putString(USER_SUBSCRIPTION_PURCHASE_PRICE, subscriptionParams.getString("purchasePrice"));
            }
            if (subscriptionParams.has("transactionDetails")) {
                // Fields are read from the nested transactionDetails object, so top-level
                // product_id or purchase_token entries are not stored.
                JSONObject transactionDetails = subscriptionParams.getJSONObject("transactionDetails");
                if (transactionDetails.has("product_id")) {
                    editor.putString(USER_SUBSCRIPTION_PRODUCT_ID, transactionDetails.getString("product_id"));
                }
                if (transactionDetails.has("purchase_token")) {
                    editor.putString(USER_SUBSCRIPTION_PURCHASE_TOKEN, transactionDetails.getString("purchase_token"));
                }
            }
        }
        editor.apply();
    }

    /**
     * Rebuilds the same shape that saveSubscriptionDetails accepts, filling missing fields with
     * "none", or "" for the price, so the result can be sent on without null checks.
     */
    public static JSONObject getSubscriptionDetails() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        JSONObject subscriptionParams = new JSONObject();
        subscriptionParams.put("payload", sp.getString(USER_SUBSCRIPTION_OFFER_ID, "none"));
        subscriptionParams.put("purchasePrice", sp.getString(USER_SUBSCRIPTION_PURCHASE_PRICE, ""));
        JSONObject transactionDetails = new JSONObject();
        transactionDetails.put("product_id", sp.getString(USER_SUBSCRIPTION_PRODUCT_ID, "none"));
        transactionDetails.put("purchase_token", sp.getString(USER_SUBSCRIPTION_PURCHASE_TOKEN, "none"));
        subscriptionParams.put("transactionDetails", transactionDetails);
        return subscriptionParams;
    }

    /**
     * Returns the token saved by savePurchaseToken, or "none" before one is saved and after
     * setPurchaseTokenLogged.
     */
    public static String getPurchaseToken() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        JSONObject subscriptionParams = new JSONObject();
        return sp.getString(USER_PURCHASE_TOKEN, "none");
    }

    /**
     * Marks the subscription valid and resets the stored offer, product and token to "none"; the
     * stored price is left as it was.
     */
    public static void setSubscriptionConfirmed(){
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_SUBSCRIPTION_VALID, true);
        editor.putString(USER_SUBSCRIPTION_OFFER_ID, "none");
        editor.putString(USER_SUBSCRIPTION_PRODUCT_ID, "none");
        editor.putString(USER_SUBSCRIPTION_PURCHASE_TOKEN, "none");
        editor.apply();
    }

    /**
     * Saving a token also marks it as not logged, so shouldLogSubscription returns true until
     * setPurchaseTokenLogged runs.
     */
    public static void savePurchaseToken(final String token) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_PURCHASE_TOKEN, token);
        editor.putBoolean(USER_SUBSCRIPTION_LOGGED, false);
        editor.apply();
    }

    public static void setPurchaseTokenLogged() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_SUBSCRIPTION_LOGGED, true);
        editor.putString(USER_PURCHASE_TOKEN, "none");
        editor.apply();
    }

    /**
     * Defaults to true for the stored flag, so with nothing saved this returns false and no
     * validation is requested.
     */
    public static boolean shouldValidateSubscription(){
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return !(sp.getBoolean(USER_SUBSCRIPTION_VALID, true));
    }

    /**
     * Same default as shouldValidateSubscription: before any token is saved this returns false.
     */
    public static boolean shouldLogSubscription(){
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return !(sp.getBoolean(USER_SUBSCRIPTION_LOGGED, true));
    }

    /**
     * Writes each search setting only when its key is present, so a partial object keeps the
     * earlier values for the missing keys.
     */
    public static void saveSettings(final JSONObject settings) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        if (settings != null) {
            if (settings.has("index")) {
                editor.putString(ALGOLIA_SEARCH_INDEX, settings.getString("index"));
            }
            if (settings.has("app")) {
                editor.putString(ALGOLIA_SEARCH_APP, settings.getString("app"));
            }
            if (settings.has("key")) {
                editor.putString(ALGOLIA_SEARCH_KEY, settings.getString("key"));
            }
            // media_url must be an object holding an "android" entry; that nested string is what
            // gets stored.
            if (settings.has("media_url")) {
                editor.putString(ALGOLIA_MEDIA_URL, settings.getJSONObject("media_url").getString("android"));
            }
        }
        editor.apply();
    }

    /**
     * Stores the source, identifier, song id and position together so the getSongPlay getters read
     * a consistent set.
     */
    public static void saveSongPlayDescriptor(final SongPlayDescriptor songPlayDescriptor) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(SONG_PLAY_FROM, songPlayDescriptor.getFrom().toString());
        editor.putString(SONG_PLAY_IDENTIFIER, songPlayDescriptor.getIdentifier());
        editor.putString(SONG_PLAY_SONG_ID, songPlayDescriptor.getSongId());
        editor.putInt(SONG_PLAY_POS, songPlayDescriptor.getPosition());
        LogUtils.LOGE("SongPLayDescriptor", songPlayDescriptor.getFrom().toString());
        editor.apply();
    }

    /**
     * The timestamp is stored as given; getLastRadioSkipTimestamp and getRadioSkipsPerformed
     * return 0 before the first save.
     */
    public static void saveRadioSkipsPerformed(long timestamp, int radioSkips) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(RADIO_LAST_SKIP_TIMESTAMP, timestamp);
        editor.putInt(RADIO_SKIPS, radioSkips);
        LogUtils.LOGE("Saved radio skips per hour timestamp : skips", timestamp + " : " + radioSkips);
        editor.apply();
    }

    public static long getLastRadioSkipTimestamp() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        long timestamp = sp.getLong(RADIO_LAST_SKIP_TIMESTAMP, 0);
        return timestamp;
    }

    public static int getRadioSkipsPerformed() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        int skips = sp.getInt(RADIO_SKIPS, 0);
        return skips;
    }

    /**
     * Saves the capability fields, lets actOnPlanChange react to a plan or local change, updates
     * the branding flags in USER_PREFS2 and then posts a UserCapabilitiesEvent.
     */
    public static void saveCapabilities(final boolean mobileAllowed,
                                        final String planType,
                                        final boolean isLokal,
                                        final long secondsLeft,
                                        final long secondsListened,
                                        final long timeEnd,
                                        final boolean isVodafone,
                                        final boolean isIndygen,
                                        final boolean recurringPayment,
                                        final int showAds) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // The old plan type and local flag are read before the edit, because actOnPlanChange needs
        // them to detect a change after the new values are written.
        final String oldPlanType = sp.getString(USER_PLAN_TYPE, STRING_DEFAULT_VALUE);
        final boolean oldIsLokal = sp.getBoolean(USER_IS_LOKAL, false);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_CAN_LISTEN_ON_MOBILE, mobileAllowed);
        editor.putString(USER_PLAN_TYPE, planType);
        editor.putBoolean(USER_IS_LOKAL, isLokal);
        editor.putLong(USER_SEC_LEFT, secondsLeft);
        editor.putLong(USER_SEC_LISTENED, secondsListened);
        editor.putLong(USER_TIME_END, timeEnd);
        editor.putLong(LISTENED_SO_FAR, 0);
        editor.putBoolean(USER_RECURRING_PAYMENT, recurringPayment);
        editor.putInt(USER_SHOW_ADS, showAds);
        // Must be applied before actOnPlanChange, which reads the new values back from the same
        // preferences.
        editor.apply();

        actOnPlanChange(oldPlanType, oldIsLokal);

        // Update branding values too
        final SharedPreferences spUser2 = Utils.getContext().getSharedPreferences(USER_PREFS2, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorUser2 = spUser2.edit();
        editorUser2.putBoolean(USER_IS_VODAFONE, isVodafone);
        editorUser2.putBoolean(USER_IS_INDYGEN, isIndygen);
        editorUser2.apply();

        // Posted after every save, whether or not the plan changed, so listeners can refresh on
        // each update.
        BusProvider.getInstance().post(new UserCapabilitiesEvent());
    }

    /**
     * Saves the full plan, permissions, payment data and JWT in one edit, runs actOnPlanChange
     * with the values read beforehand, then writes only the USER_IS_VODAFONE branding flag; unlike
     * saveCapabilities it posts no capabilities event.
     */
    public static void savePlan(final String planTitle,
                                final boolean mobileAllowed,
                                final String planType,
                                final boolean isLokal,
                                final long timeEnd,
                                final boolean isVodafone,
                                final long lastFeatureEnded,
                                final boolean recurringPayment,
                                final int showAds,
                                final int radioSkipsPerHour,
                                final String listenOnDemand,
                                final int playAdsEveryXSongs,
                                final boolean offlineMode,
                                final boolean trialAvailable,
                                final String paymentMethod,
                                final long nextPaymentTime,
                                final boolean hasPermission,
                                final String jwt) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        final String oldPlanType = sp.getString(USER_PLAN_TYPE, STRING_DEFAULT_VALUE);
        final boolean oldIsLokal = sp.getBoolean(USER_IS_LOKAL, false);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_PLAN_TITLE, planTitle);
        editor.putLong(USER_LAST_FEATURE_ENDED, lastFeatureEnded);
        editor.putBoolean(USER_CAN_LISTEN_ON_MOBILE, mobileAllowed);
        editor.putString(USER_PLAN_TYPE, planType);
        editor.putBoolean(USER_IS_LOKAL, isLokal);
        editor.putLong(USER_TIME_END, timeEnd);
        editor.putLong(LISTENED_SO_FAR, 0);
        editor.putBoolean(USER_RECURRING_PAYMENT, recurringPayment);
        editor.putInt(USER_SHOW_ADS, showAds);
        editor.putInt(USER_PERMISSION_RADIO_SKIPS_PER_HOUR, radioSkipsPerHour);
        editor.putString(USER_PERMISSION_LISTEN_ON_DEMAND, listenOnDemand);
        editor.putInt(USER_PERMISSION_PLAY_ADS_EVERY_X_SONGS, playAdsEveryXSongs);
        editor.putBoolean(USER_PERMISSION_OFFLINE, offlineMode);
        editor.putBoolean(USER_TRIAL_AVAILABLE, trialAvailable);
        editor.putString(USER_PAYMENT_METHOD, paymentMethod);
        editor.putLong(USER_NEXT_PAYMENT_TIME, nextPaymentTime);
        // hasPermission false stores true, so shouldGetPlan then asks for the plan to be fetched.
        editor.putBoolean(USER_GET_PLAN_REQUIRED, !hasPermission);
        editor.putString(USER_JWT, jwt);
        editor.apply();

        actOnPlanChange(oldPlanType, oldIsLokal);

        // Update branding values too
        final SharedPreferences spUser2 = Utils.getContext().getSharedPreferences(USER_PREFS2, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorUser2 = spUser2.edit();
        editorUser2.putBoolean(USER_IS_VODAFONE, isVodafone);
        editorUser2.apply();
    }

    /**
     * 0 means no ad interval; shouldShowAd uses the same key and default.
     */
    public static int getShowAdsInterval() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getInt(USER_SHOW_ADS, 0);
    }

    /**
     * The stored end is in seconds and is converted to milliseconds, so 1,700,000,000 becomes a
     * Date at 1,700,000,000,000 ms.
     */
    public static Date getLastFeatureTimeEndFormatted() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        long endInSeconds = sp.getLong(USER_LAST_FEATURE_ENDED, 0);
        return new Date(TimeUnit.SECONDS.toMillis(endInSeconds));
    }

    /**
     * Reads the same key and applies the same conversion as getLastFeatureTimeEndFormatted, so
     * both give equal dates.
     */
    public static Date getLastTimeEndFormatted() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        long endInSecconds = sp.getLong(USER_LAST_FEATURE_ENDED, 0);
        return new Date(TimeUnit.SECONDS.toMillis(endInSecconds));
    }

    public static long getLastFeatureTimeEnd() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getLong(USER_LAST_FEATURE_ENDED, 0);
    }

    /**
     * Checks against TrueTime's clock rather than the device clock; until TrueTime is initialized
     * it starts the initialization task and returns false.
     */
    public static boolean isPlanExpired() {
        boolean expired = false;
        if (TrueTime.isInitialized()) {
            // A "preview" listen permission never counts as expired, and stored ends of 0 or -1
            // are skipped, so only a real end time is compared.
            if (!"preview".equals(getListenOnDemandPermission()) && getLastFeatureTimeEnd() != -1 && getLastFeatureTimeEnd() != 0) {

                if (TrueTime.now().after(getLastFeatureTimeEndFormatted())) {
                    expired = true;
                }
            }
        } else {

            new InitTrueTimeAsyncTask().execute();
        }
        return expired;
    }

    /**
     * Same check as isPlanExpired without the listen permission test, so it can report an ended
     * feature even for a preview plan.
     */
    public static boolean isLastFeatureExpired() {
        boolean expired = false;
        if (TrueTime.isInitialized()) {
            if (getLastFeatureTimeEnd() != -1 && getLastFeatureTimeEnd() != 0) {
                if (TrueTime.now().after(getLastFeatureTimeEndFormatted())) {
                    expired = true;
                }
            }
        } else {
            new InitTrueTimeAsyncTask().execute();
        }
        return expired;
    }

    /**
     * Compares accumulated playback seconds with the stored interval: with an interval of 600, 601
     * seconds shows an ad and 600 does not; an interval of 0 or less never shows one.
     */
    public static boolean shouldShowAd() {
        boolean showAds = false;
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        int adsInterval = sp.getInt(USER_SHOW_ADS, 0);
        if (adsInterval > 0) {
            int playSeconds = sp.getInt(PLAYBACK_DURATION, 0);
            if (playSeconds > adsInterval) {
                showAds = true;
            }
        }

        return showAds;
    }

    public static void onPlayStarted() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PLAYBACK_STARTED, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Adds the seconds since onPlayStarted and removes the start mark, so a second call without a
     * new start adds nothing.
     */
    public static void onPlayEnded() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        if (sp.contains(PLAYBACK_STARTED)) {
            long startTimestamp = sp.getLong(PLAYBACK_STARTED, 0);
            // Integer division truncates: a start at 10,000 ms and an end at 75,500 ms adds 65
            // seconds.
            int durationSeconds = (int) ((System.currentTimeMillis() - startTimestamp) / 1000);
            int durationBefore = sp.getInt(PLAYBACK_DURATION, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(PLAYBACK_STARTED);
            editor.putInt(PLAYBACK_DURATION, durationBefore + durationSeconds);
            editor.apply();
        }
    }

    /**
     * Removing the total makes shouldShowAd count from 0 again.
     */
    public static void resetPlayDuration() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(PLAYBACK_DURATION);
        editor.apply();
    }

    /**
     * Defaults to false, so no plan fetch is requested before any plan is saved.
     */
    public static boolean shouldGetPlan() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_GET_PLAN_REQUIRED, false);
    }

    public static void setSyncPlanRequired(final boolean sync) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USER_GET_PLAN_REQUIRED, sync);
        editor.apply();
    }

    public static int getRadioSkipsAllowed() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        final int allowed = sp.getInt(USER_PERMISSION_RADIO_SKIPS_PER_HOUR, 0);
        return allowed;
    }

    public static int getAdsFrequency() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        final int freq = sp.getInt(USER_PERMISSION_PLAY_ADS_EVERY_X_SONGS, 0);
        return freq;
    }

    /**
     * Returns "" until savePlan stores the permission; isPlanExpired compares this value with
     * "preview".
     */
    public static String getListenOnDemandPermission() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(USER_PERMISSION_LISTEN_ON_DEMAND, "");
    }

    public static boolean getOfflinePermission() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_PERMISSION_OFFLINE, false);
    }

    public static boolean isTrialAvailable() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_TRIAL_AVAILABLE, false);
    }

    /**
     * The song play getters read what saveSongPlayDescriptor stored, returning null, or 0 for the
     * position, before the first save.
     */
    public static String getSongPlaySongId() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SONG_PLAY_SONG_ID, null);
    }

    public static String getSongPlayFrom() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SONG_PLAY_FROM, null);
    }

    public static String getSongPlayIdentifier() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(SONG_PLAY_IDENTIFIER, null);
    }

    public static int getSongPlayPos() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE);
        return sp.getInt(SONG_PLAY_POS, 0);
    }

    /**
     * Returns true whenever the database gives a playlist list, even an empty one, and recounts
     * the offline songs of each listed playlist into OFFLINE_PREFS.
     */
    public static boolean updateOfflinePlaylistsCountBySongId(String songId) {
        boolean retVal = false;
        String[] playlistIds = DatabaseHelper.getPlaylistIdsBySong(songId);
        if (playlistIds != null) {
            retVal = true;
            for (String playlistId : playlistIds) {
                int offlineCount = DatabaseHelper.getOfflineSongsCount(playlistId);
                UserUtils.setOfflinePlaylistCount(playlistId, offlineCount);
            }
        }
        return retVal;
    }

    /**
     * Stores the current time in milliseconds, which starts the thirty-minute wait of
     * shouldShowPlanUpgradeHint again.
     */
    public static void updatePlanUpgradeHintShownDate() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        sp.edit().putLong(HINT_SHOWN_DATE, System.currentTimeMillis()).apply();
    }

    /**
     * With no stored date the default equals now, so the date is saved and the hint is not shown;
     * after more than 1,800,000 ms have passed since the stored date it is shown.
     */
    public static boolean shouldShowPlanUpgradeHint() {
        boolean showHint = false;
        long now = System.currentTimeMillis();
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        long shownDate = sp.getLong(HINT_SHOWN_DATE, now);

        // No shown date stored yet: start counting from now
        if (now == shownDate) {
            updatePlanUpgradeHintShownDate();
        }
        // The time is read again here, so a stored date exactly at the threshold still gives
        // false, since the difference must be strictly greater.
        if (System.currentTimeMillis() - shownDate > HINT_DATE_THRESHOLD) {
            showHint = true;
        }
        return showHint;
    }

    /**
     * Each playlist uses the key "offline_count_" + playlistId, for example "offline_count_42",
     * which deleteOfflinePlaylistCount removes.
     */
    public static void setOfflinePlaylistCount(String playlistId, int offlineCount) {
        Utils.getContext().getSharedPreferences(OFFLINE_PREFS, Context.MODE_PRIVATE).edit().putInt("offline_count_" + playlistId, offlineCount).apply();
    }

    public static int getOfflinePlaylistCount(String playlistId) {
        return Utils.getContext().getSharedPreferences(OFFLINE_PREFS, Context.MODE_PRIVATE).getInt("offline_count_" + playlistId, 0);
    }

    public static void setHintRetryCount(int hintRetryCount) {
        Utils.getContext().getSharedPreferences(OFFLINE_PREFS, Context.MODE_PRIVATE).edit().putInt(HINT_DOWNLOAD_RETRY_COUNT, hintRetryCount).apply();
    }

    public static int getHintRetryCount() {
        return Utils.getContext().getSharedPreferences(OFFLINE_PREFS, Context.MODE_PRIVATE).getInt(HINT_DOWNLOAD_RETRY_COUNT, 0);
    }

    /**
     * Resolves and saves the download path first, then records the option itself in
     * USER_NOT_DELETED_PREFS.
     */
    public static void setDownloadPathOption(String downloadPathOption) {
        if (downloadPathOption != null && downloadPathOption.equals(DOWNLOAD_PATH_OPTION_SD)) {
            setDownloadPath(DOWNLOAD_PATH_OPTION_SD);
        } else {
            setDownloadPath(null);
        }
        // The option survives logout, but the resolved path in USER_PREFS does not, so
        // getDownloadPath falls back to the default directory after logout.
        Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).edit().putString(DOWNLOAD_PATH_OPTION, downloadPathOption).apply();
    }

    public static String getDownloadPathOption() {
        String downloadPathOption = null;
        // With no storage list, or fewer than two locations, the stored option is ignored and
        // internal storage is reported.
        if (FileHelper.getSdCardPath() == null || FileHelper.getSDCardPath().size() <= 1) {
            downloadPathOption = DOWNLOAD_PATH_OPTION_INTERNAL;
        } else {
            downloadPathOption = Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).getString(DOWNLOAD_PATH_OPTION, null);
        }
        return downloadPathOption;
    }

    /**
     * Only the value equal to DOWNLOAD_PATH_SD_OPTION selects the SD path; anything else resolves
     * to the default directory.
     */
    public static void setDownloadPathSDOption(String downloadPathSDOption) {
        if (downloadPathSDOption != null && downloadPathSDOption.equals(DOWNLOAD_PATH_SD_OPTION)) {
            setDownloadPath(DOWNLOAD_PATH_OPTION_SD);
        } else {
            setDownloadPath(null);
        }

        Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).edit().putString(DOWNLOAD_PATH_SD_OPTION, downloadPathSDOption).apply();
    }

    /**
     * Nothing is saved when the external Downloads directory is unavailable, so the previous path
     * stays in place.
     */
    public static void setDownloadPath(String downloadPathOption) {
        String downloadPath;
        if (Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            if (downloadPathOption != null) {
                List<FileHelper.StorageInfo> devicesList = FileHelper.getSDCardPath();
                if (devicesList != null) {
                    // The SD card is taken to be the second location in the list, used only when
                    // at least two exist and the option is not internal.
                    if ((devicesList.size() >= 2) && !downloadPathOption.equals(DOWNLOAD_PATH_OPTION_INTERNAL)) {
                        // SDCard Option
                        downloadPath = devicesList.get(1).path;
                        // Before KitKat the path is "<sd>/Pelletix/ro.pelletix.music/Downloads", and
                        // from KitKat on it is "<sd>/Download". Missing directories are created.
                        if (!Utils.hasKitKat()) {
                            // Builds "<sd>/Pelletix/ro.pelletix.music/Downloads" below KitKat and
                            // "<sd>/Download" from KitKat on, creating missing directories.
                            downloadPath += File.separator + "Pelletix" + File.separator + "ro.pelletix.music" + File.separator + "Downloads";
                            if (!(new File(downloadPath)).exists()) {
                                (new File(downloadPath)).mkdirs();
                            }
                        } else {
                            downloadPath = downloadPath + File.separator + Environment.DIRECTORY_DOWNLOADS;
                            if (!new File(downloadPath).exists()) {
                                (new File(downloadPath)).mkdirs();
                            }
                        }
                    } else {
                        // Internal Option
                        downloadPath = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    }
                } else {
                    // No SDCard option available
                    downloadPath = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                }
            } else {
                // Default option
                downloadPath = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
            // The resolved path goes into USER_PREFS, so it is cleared on logout.
            SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
            sp.edit().putString(DOWNLOAD_PATH, downloadPath).apply();
        }
    }

    /**
     * Falls back to the app's external Downloads directory when no path is stored, or to null when
     * that directory is unavailable too.
     */
    public static String getDownloadPath() {
        String downloadPath;
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // Checking the context and directory first avoids calling getAbsolutePath on a missing
        // directory.
        if (Utils.getContext() != null && Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            String dummyDownloadPath = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            downloadPath = sp.getString(DOWNLOAD_PATH, dummyDownloadPath);
        } else {
            downloadPath = sp.getString(DOWNLOAD_PATH, null);
        }
        return downloadPath;
    }

    /**
     * Shares its key with setUserMobileEnabled, so either setter changes what both getters return.
     */
    public static void setDwdMobileEnabled(boolean downloadMobileEnabled) {
        Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(DOWNLOAD_MOBILE_ENABLED, downloadMobileEnabled).apply();
    }

    public static boolean isDwdMobileEnabled() {
        return Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).getBoolean(DOWNLOAD_MOBILE_ENABLED, false);
    }

    public static void setUserMobileEnabled(boolean downloadMobileEnabled) {
        Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(DOWNLOAD_USER_MOBILE_ENABLED, downloadMobileEnabled).apply();
    }

    public static boolean isUserMobileEnabled() {
        return Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).getBoolean(DOWNLOAD_USER_MOBILE_ENABLED, true);
    }

    /**
     * Stored in its own file, so logout leaves the agreement in place.
     */
    public static void setMobileDownload(boolean mobileDownload) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(MOBILE_DOWNLOAD_AGREEMENT, Context.MODE_PRIVATE);
        sp.edit().putBoolean(MOBILE_DOWNLOAD_AGREEMENT, mobileDownload).apply();
    }

    public static boolean isMobileDownload() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(MOBILE_DOWNLOAD_AGREEMENT, Context.MODE_PRIVATE);
        return sp.getBoolean(MOBILE_DOWNLOAD_AGREEMENT, false);
    }

    /**
     * Position of the playlists pager, kept across logouts and defaulting to 0.
     */
    public static void setPlaylistsPagerScreen(int position) {
        Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).edit().putInt(MY_PLAYLIST_SCREEN_SELECTED, position).apply();
    }

    public static int getPlaylistsPagerScreen() {
        return Utils.getContext().getSharedPreferences(USER_NOT_DELETED_PREFS, Context.MODE_PRIVATE).getInt(MY_PLAYLIST_SCREEN_SELECTED, 0);
    }

    public static void deleteOfflinePlaylistCount(String playlistId) {
        Utils.getContext().getSharedPreferences(OFFLINE_PREFS, Context.MODE_PRIVATE).edit().remove("offline_count_" + playlistId).apply();
    }

    /**
     * Clears the whole OFFLINE_PREFS file, including the download hint retry count stored there.
     */
    public static void deleteOfflineCount() {
        Utils.getContext().getSharedPreferences(OFFLINE_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Stored in USER_PREFS under "first_song", so it is "" before it is set and after logout.
     */
    public static String getFirstSong() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString("first_song", "");
    }

    public static void setFirstSong(String songId) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString("first_song", songId).apply();
    }

    /**
     * Saves only the media id; flags from an earlier call remain until
     * deletePostPlanActivationSettings removes them.
     */
    public static void savePostPlanActivationMedia(String mediaId) {
        savePostPlanActivationMedia(mediaId, false, false, false);
    }

    /**
     * The getting started and player availability flags below all live in USER_PREFS, default to
     * false and are cleared on logout.
     */
    public static void setIsGettingStarted(boolean isGettingStarted) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putBoolean("is_getting_started", isGettingStarted).apply();
    }

    public static boolean getIsGettingStarted() {
        return Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean("is_getting_started", false);
    }

    public static void setIsGettingStartedSkip(boolean isGettingStartedSkip) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putBoolean("is_getting_started_skip", isGettingStartedSkip).apply();
    }

    public static boolean getIsGettingStartedSkip() {
        return Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean("is_getting_started_skip", false);
    }

    public static void setIsPlayerAvailableForDevice(boolean isPlayerAvailableForDevice) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putBoolean("is_player_available_for_device", isPlayerAvailableForDevice).apply();
    }

    /**
     * Returns the stored history string as saved by saveSearchHistory, or "" when none exists.
     */
    public static String getSearchHistory() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString("search_history", "");
    }

    public static void saveSearchHistory(String searchHistoryArray) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString("search_history", searchHistoryArray).apply();
    }

    public static boolean getIsPlayerAvailableForDevice() {
        return Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean("is_player_available_for_device", false);
    }

    public static void setIsOfflinePlayerAvailableForDevice(boolean isPlayerAvailableForDevice) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putBoolean("is_offline_player_available_for_device", isPlayerAvailableForDevice).apply();
    }

    public static boolean getIsOfflinePlayerAvailableForDevice() {
        return Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean("is_offline_player_available_for_device", false);
    }

    /**
     * Each flag is written only when true, so passing false leaves any earlier true flag in place.
     */
    public static void savePostPlanActivationMedia(String mediaId, boolean isRadio, boolean isSmartRadio, boolean isRadioStream) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(POST_ACTIVATION_MEDIA, mediaId);
        if (isRadio) {
            editor.putBoolean(POST_ACTIVATION_IS_RADIO, true);
        }
        if (isSmartRadio) {
            editor.putBoolean(POST_ACTIVATION_RADIO_SMART, true);
        }
        if (isRadioStream) {
            editor.putBoolean(POST_ACTIVATION_RADIO_STREAM, true);
        }
        editor.apply();
    }

    public static void deletePostPlanActivationSettings() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(POST_ACTIVATION_MEDIA);
        editor.remove(POST_ACTIVATION_IS_RADIO);
        editor.remove(POST_ACTIVATION_RADIO_SMART);
        editor.remove(POST_ACTIVATION_RADIO_STREAM);
        editor.apply();
    }

    /**
     * Picks the action from the stored flags: smart radio starts without an id, a stream opens the
     * media id, a plain radio starts from it, and otherwise a non-null id is fetched as a song.
     */
    public static void playPostPlanActivationSong() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        String mediaId = sp.getString(POST_ACTIVATION_MEDIA, null);
        // The smart radio flag is checked before the stream flag, so when both are set the smart
        // radio wins.
        if (sp.contains(POST_ACTIVATION_IS_RADIO)) {
            if (sp.contains(POST_ACTIVATION_RADIO_SMART)) {
                Quicklist.getInstance().setRadioState(true, "", "", "");
            } else if (sp.contains(POST_ACTIVATION_RADIO_STREAM)) {
                PlayerController.getInstance().openPublicStream(mediaId);
            } else {
                Quicklist.getInstance().setRadioState(true, mediaId, "", "");
            }
        } else {
            if (mediaId != null) {
                SyncServiceHelper.trySongGet(mediaId);
            }
        }
        // The settings and the local activation mark are cleared after any branch, so the media
        // plays at most once.
        deletePostPlanActivationSettings();
        setLocalActivationCondition(false);
    }

    public static void setLocalActivationCondition(boolean isDirect) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putBoolean(LOCAL_ACTIVATION_CONDITION, isDirect).apply();
    }

    /**
     * Stores the username that needs a phone number; a later call replaces it.
     */
    public static void setRequiredNumberForUser(String username) {
        Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString(LOGIN_NUMBER_REQUIRED, username).apply();
    }

    /**
     * True only when the username equals the stored one exactly; with nothing stored the
     * comparison is against "".
     */
    public static boolean getRequiredNumberForuser(String username) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        if (username.equals(sp.getString(LOGIN_NUMBER_REQUIRED, ""))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean getLocalActivationCondition() {
        return Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean(LOCAL_ACTIVATION_CONDITION, false);
    }

    /**
     * Goes through getAuthToken, so a token present only in storage still counts as logged in and
     * fills the cache.
     */
    public static boolean isUserLoggedIn() {
        if (UserUtils.authToken == null) {
            UserUtils.getAuthToken();
        }
        return UserUtils.authToken != null;
    }


    /**
     * Reads branding from USER_PREFS2, which survives unloadUser and is cleared only by
     * unloadBranding.
     */
    public static boolean isIndygen() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS2, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_IS_INDYGEN, false);
    }

    public static boolean isVodafone() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS2, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_IS_VODAFONE, false);
    }

    public static boolean hasMobileAccess() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_CAN_LISTEN_ON_MOBILE, false);
    }

    public static boolean isLokal() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_IS_LOKAL, false);
    }

    /**
     * Writes every profile field in one edit and also records the username in OLD_USER_PREFS,
     * which outlives logout.
     */
    public static void save(User user) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_USERNAME, user.getUsername());
        editor.putString(USER_AVATAR_URL, user.getAvatarUrl());
        editor.putString(USER_FULLNAME, user.getFullName());
        editor.putString(USER_PHONE_NUMBER, user.getPhoneNumber());
        editor.putString(USER_EMAIL, user.getEmail());
        editor.putString(USER_BRAND, user.getBrand());
        editor.apply();
        UserUtils.saveOldUsername(user.getUsername());
    }

    public static String getBrand() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(USER_BRAND, "pelletix");
    }

    public static void saveBrand(String brand) {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_BRAND, brand);
        editor.apply();
    }

    /**
     * OLD_USER_PREFS is never cleared in this class, so getOldUsername returns the last saved user
     * even after logout.
     */
    public static void saveOldUsername(String username) {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(OLD_USER_PREFS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(OLD_USERNAME, username);
        editor.apply();
    }

    public static String getOldUsername() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(OLD_USER_PREFS, Context.MODE_PRIVATE);
        return sp.getString(OLD_USERNAME, null);
    }

    /**
     * Gathers stored values into a UserInfo; fields this class does not track are filled with "",
     * and the next payment time becomes its decimal string, "0" when unset.
     */
    public static UserInfo getUserInfo() {
        final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        UserInfo info = new UserInfo();
        String userId = sp.getString(USER_USERNAME, "");
        info.setUserId(userId);
        info.setUserPlan(sp.getString(USER_PLAN_TYPE, ""));
        info.setUserSongQuality(sp.getString(USER_AUDIO_QUALITY, ""));
        info.setUserDataDownload(String.valueOf(isDwdMobileEnabled()));
        info.setUserAlerts("");
        info.setUserMode("");
        info.setUserNextPayment(String.valueOf(sp.getLong(USER_NEXT_PAYMENT_TIME, 0)));
        info.setUserLastSongPlayed(getSongPlayIdentifier());
        info.setUserPlaylists("");
        info.setUserDownloadedSongs("");
        info.setUserFavoriteSongs("");
        return info;
    }

    /**
     * Only the two known tutorial keys are stored; any other name is ignored.
     */
    public static void markTutorialSeen(final String tutorialName) {
        if (tutorialName.equals(ONBOARDING_FEATURE_TUTORIAL_SEARCH) || tutorialName.equals(ONBOARDING_FEATURE_TUTORIAL_WHEEL)) {
            final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(tutorialName, true);
            editor.apply();
        }
    }

    /**
     * Unknown tutorial names always report false without reading storage.
     */
    public static boolean isTutorialSeen(final String tutorialName) {
        boolean isTutorialSeen = false;
        if (tutorialName.equals(ONBOARDING_FEATURE_TUTORIAL_SEARCH) || tutorialName.equals(ONBOARDING_FEATURE_TUTORIAL_WHEEL)) {
            final SharedPreferences sp = Utils.getContext().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
            isTutorialSeen = sp.getBoolean(tutorialName, false);
        }
        return isTutorialSeen;
    }

    /**
     * Requires both a token and a stored profile before the username is passed to Crashlytics.
     */
    public static void logUsernameInCrashlytics() {
        if (isUserLoggedIn() && UserUtils.loadUser() != null) {
            Crashlytics.setUserName(loadUser().getUsername());
        }
    }

}
