/*
 * Turns incoming push messages into a single, throttled status-bar notification and registers the
 * device with whichever push library the device supports. onMessage reads the intent extras, picks
 * a deep link and hands them to processPush. processPush shows a notification only when the
 * message's username matches the locally stored user and an aps JSON payload is present, and then
 * calls sendNotification to post it. registerForPush detects the supported service once, caches it
 * in static state and delegates to PushRegistrationHelper, whose stored-id path calls back into
 * onRegistered.
 */
package ro.pelletix.music.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMRegistrar;
import com.nokia.push.PushRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.io.LinkFilterActivity;
import ro.pelletix.music.model.User;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

abstract public class PushHelper
{
    /**
     * Fixed id, so each new notification replaces the previous one instead of stacking.
     */
    public final static int NOTIFICATION_ID = 1;
    /**
     * Time of the last posted notification in milliseconds; starting at zero lets the first one
     * through.
     */
    private static long mLastNotificationTime = 0;
    private static final String TAG = PushHelper.class.getSimpleName();

    /**
     * Cached result of updateSupportedServices; Uninitialized means detection has not run yet in
     * this process.
     */
    private static SupportedNotificationServices mSupportedService = SupportedNotificationServices.Uninitialized;

    public enum SupportedNotificationServices {
        None,
        NokiaNotification,
        GoogleNotification,
        Uninitialized
    }

    static AsyncTask<Void, Void, Void> mRegisterTask;

    public static void onRegistered(final Context context, String registrationId, String notificationKey) {

        LogUtils.LOGE(TAG, "Device registered: regId = " + registrationId);
        mRegisterTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void...params)
            {
                return null;
            }
        };
        PushHelper.mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public static void onMessage(Context context, Intent intent) {
        LogUtils.LOGE(TAG, "Received message");
        String aps = intent.getStringExtra("aps");
        String url = intent.getStringExtra("url");
        // When url is absent, a web_url extra maps to one fixed pelletix link and a new_friend
        // extra maps to another. new_friend is checked last, so it wins if both are present. If
        // neither is present, url stays null and processPush opens StartActivity.
        if (url == null) {
            url = intent.getStringExtra("web_url");
            if (url != null) {
                url = "pelletix://abonare/now";
            }
            String newFriend = intent.getStringExtra("new_friend");
            if (newFriend != null) {
                url = "pelletix://friend/now";
            }
        }
        String pushid = intent.getStringExtra("push_id");
        String username = intent.getStringExtra("username");

        LogUtils.LOGE(TAG, "aps = " + aps + " | url = " + url + " | username = " + username);

        processPush(aps, url, pushid, username);
    }

    public static void processPush(String aps, String url, String pushid, String username)
    {
        try
        {
            User user = UserUtils.loadUser();

            Context context = Utils.getContext();
            // Nothing is shown unless a username is given, a user is stored and the stored
            // username equals it exactly; a null stored username throws and lands in the generic
            // catch below.
            if(username != null)
            {
                if(user != null)
                {
                    String localUsernameEncoded = user.getUsername();

                    boolean push = false;

                    if(localUsernameEncoded.equals(username))
                    {
                        push = true;
                    }

                    if(push)
                    {
                        if(aps != null)
                        {
                            // aps must be JSON with a string alert field; otherwise getString
                            // throws JSONException, which is logged and the push is dropped.
                            JSONObject apsObj = new JSONObject(aps);

                            //extract the intent
                            PendingIntent pendingIntent = null;

                            // Both branches use request code 0 with FLAG_UPDATE_CURRENT, so a
                            // pending intent matching an earlier one has its pushid extra replaced
                            // rather than a new one created.
                            if(url == null)
                            {
                                Intent intent = new Intent(context, StartActivity.class);
                                intent.putExtra("pushid", pushid);
                                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            else
                            {
                                Intent intent = new Intent(context, LinkFilterActivity.class);
                                intent.setData(Uri.parse(url));
                                intent.putExtra("pushid", pushid);
                                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            PushHelper.sendNotification(
                                    "Pelletix",
                                    apsObj.getString("alert"),
                                    pendingIntent);
                        }
                    }
                    else
                    {
                        //the push is addressed to another user
                        new AsyncTask<Void, Void, Void>(){
                            @Override
                            protected Void doInBackground(Void... params) {
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    }
                }
            }

        }
        catch(JSONException e)
        {
            LogUtils.LOGE(TAG, "JSON format error. ", e);
        }
        catch(Exception e)
        {
            LogUtils.LOGE(TAG, "who cares.. nobody", e);
        }
    }
    public static void sendNotification(String title, String message, PendingIntent intent)
    {

        // A notification is posted only if more than 3000 ms have passed since the last one. For
        // example, with the last one at 10000, a call at 12500 is dropped (2500) and a call at
        // 13001 goes through. A gap of exactly 3000 is also dropped.
        if((System.currentTimeMillis() - mLastNotificationTime) > 3000)
        {
            Context context = Utils.getContext();
            mLastNotificationTime = System.currentTimeMillis();

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.small_icon : R.drawable.ic_launcher))
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setChannelId("General")
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            mBuilder.setContentIntent(intent);

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
    public static void registerForPush(final Context context, final String notificationKey)
    {
        // Detection runs lazily on the first call, and its result is reused for every later call.
        if(mSupportedService == SupportedNotificationServices.Uninitialized) updateSupportedServices();
        // Catches Throwable, so errors from the registration library, such as failed device or
        // manifest checks, are only logged and never reach the caller.
        try
        {
            if(mSupportedService != SupportedNotificationServices.None)
            {
                PushRegistrationHelper mRegHelper = new PushRegistrationHelper();

                // Only NokiaNotification selects registerNokia; GoogleNotification falls through
                // to registerGCM.
                if(mSupportedService == SupportedNotificationServices.NokiaNotification)
                {
                    mRegHelper.registerNokia(context, notificationKey);
                } else
                {
                    mRegHelper.registerGCM(context, notificationKey);
                }
            }
        }
        catch (Throwable t)
        {
            LogUtils.LOGE(TAG, "NU MERG PUSHURILE :(!", t);
        }
    }
    private static void updateSupportedServices()
    {
        try
        {
            // checkDevice signals an unsupported device by throwing UnsupportedOperationException.
            // This order gives PushRegistrar priority, and GCMRegistrar is tried only when
            // PushRegistrar fails; if both throw, the service becomes None.
            PushRegistrar.checkDevice(Utils.getContext());
            mSupportedService = SupportedNotificationServices.NokiaNotification;
            LogUtils.LOGE(TAG, "Supported service: Nokia Push Notifications");
        }
        catch (UnsupportedOperationException e)
        {
            try
            {
                GCMRegistrar.checkDevice(Utils.getContext());
                mSupportedService = SupportedNotificationServices.GoogleNotification;
                LogUtils.LOGE(TAG, "Supported service: GCM");
            }
            catch (UnsupportedOperationException ex)
            {
                mSupportedService = SupportedNotificationServices.None;
                LogUtils.LOGE(TAG, "No supported notifications services!");
            }
        }
    }
}
