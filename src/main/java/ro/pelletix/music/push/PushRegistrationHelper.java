/*
 * Registers the device with one of two push libraries. When no registration id is stored, it
 * starts a fresh registration; otherwise it passes the stored id to PushHelper.onRegistered from a
 * background AsyncTask. The last task started is held in mRegisterTask until its onPostExecute
 * clears it.
 */
package ro.pelletix.music.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.nokia.push.PushRegistrar;

import ro.pelletix.music.GCMIntentService;
import ro.pelletix.music.util.Utils;

public class PushRegistrationHelper {
    AsyncTask<Void, Void, Void> mRegisterTask;

    static {
        /* force load the AsyncTask class on the main thread */
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);

        // Posting to the main looper makes AsyncTask's class initialization run on the main
        // thread, which older platform versions need for its internal handler. The posted task
        // runs later, not during this static initializer.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName("android.os.AsyncTask");
                } catch (ClassNotFoundException e) {
                    //Nothing to do here
                }
            }
        });
    }

    public String getRegistrationId(Context context)
    {
        // The library returns an empty string when it has no stored id.
        String ret = GCMRegistrar.getRegistrationId(context);
        return ret;
    }

    public void registerGCM(final Context context, final String notificationKey)
    {
        // Both checks throw if the device or manifest is unfit, which aborts registration;
        // PushHelper.registerForPush catches that.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        final String regId = GCMRegistrar.getRegistrationId(context);
        // An empty id means there is no registration yet, so this starts an asynchronous
        // registration with the sender id instead of calling onRegistered.
        if (regId.equals(""))
        {
            GCMRegistrar.register(context, GCMIntentService.SENDER_ID);
        }
        else
            {

            mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        PushHelper.onRegistered(Utils.getContext(), regId, notificationKey);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        // Runs on the main thread and releases the finished task.
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
    }

    public void registerNokia(final Context context, final String notificationKey)
    {
        PushRegistrar.checkDevice(context);
        PushRegistrar.checkManifest(context);
        final String regId = GCMRegistrar.getRegistrationId(context);
        if (regId.equals(""))
        {
            PushRegistrar.register(context, "NOKIA_PUSH_SENDER_ID");
        }
        else
            {
            mRegisterTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params)
                {
                    PushHelper.onRegistered(Utils.getContext(), regId, notificationKey);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    mRegisterTask = null;
                }
            };
            mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }
}
