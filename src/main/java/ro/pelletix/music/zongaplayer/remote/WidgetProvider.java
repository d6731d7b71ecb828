/*
 * Keeps a home-screen player widget in step with the current track. The provider reacts to the
 * widget's lifecycle and update broadcasts by asking a background component to rebuild the views:
 * WidgetService, started directly, below API 26, and WidgetJobService, fed through the job queue,
 * from API 26. Both read the current song from the Quicklist singleton and the play state from
 * PlayerController at build time. They build a RemoteViews showing either the track details with
 * transport buttons or an empty prompt, and push it to every placed instance of this provider. The
 * two buildUpdate methods hold the same logic, so a change to one has to be made in the other as
 * well.
 */
package ro.pelletix.music.zongaplayer.remote;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Random;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.LanguageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Receives the widget broadcasts and builds no views itself; it only hands the rebuild to one of
 * the two nested services.
 */
public class WidgetProvider extends AppWidgetProvider {

    private static final String TAG = WidgetProvider.class.getSimpleName();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Fires when the first instance is placed. As in onUpdate, API 26 and later hand the work
        // to the job service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobIntentService.enqueueWork(context, WidgetJobService.class, WidgetJobService.JOB_ID, new Intent());
        } else {
            Intent intent = new Intent(context, WidgetService.class);
            context.startService(intent);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs on every update, even when the rebuild request below throws, because it sits
        // outside the try.
        LanguageUtils.checkLanguageAndUpdate(context);

        try {
            // From API 26 a background startService can throw IllegalStateException, so there the
            // job service gets its work through the job scheduler. The catch below logs such an
            // exception and leaves the widget showing its previous views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JobIntentService.enqueueWork(context, WidgetJobService.class, WidgetJobService.JOB_ID, new Intent());
            } else {
                context.startService(new Intent(context, WidgetService.class));
            }
        } catch (IllegalStateException e) {
            LogUtils.LOGE("ServiceError", "Illegal state exception");
        }
    }

    /**
     * Used below API 26; each start rebuilds the views once and then stops itself.
     */
    public static class WidgetService extends Service {

        /**
         * Extra key read from the start intent; when true, the empty prompt is shown even when a
         * track is current. The intents built in this class carry no extras, so on those paths it
         * is false.
         */
        public static String DISABLE_WIDGET = "disable_widget";

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A missing extra falls back to false, meaning a normal track display.
            boolean disable = intent.getBooleanExtra(DISABLE_WIDGET, false);

            RemoteViews updateViews = buildUpdate(this, disable);
            ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            // updateAppWidget with a ComponentName replaces the views of every placed instance of
            // this provider, not of a single widget id.
            manager.updateAppWidget(thisWidget, updateViews);
            // The build is synchronous, so the service can stop as soon as the views are pushed;
            // START_NOT_STICKY stops the system from recreating it after it is killed.
            stopSelf();

            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means clients cannot bind; the service is only ever started.
            return null;
        }

        /**
         * Builds the whole layout from scratch on each call from the shared player state as it
         * stands at that moment. The launch click is set in every case; the track views appear
         * only when a song is current, disable is false and the user is logged in.
         */
        public RemoteViews buildUpdate(Context context, boolean disable) {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_player_controls);
            // A null result here selects the empty branch below.
            SongMin song = Quicklist.getInstance().getSongMinById(Quicklist.getInstance().getCurrentTrack());

            // Launch the app
            Intent intent = new Intent(Utils.getContext(), UserUtils.isUserLoggedIn() ? MainActivity.class :
                    StartActivity.class);
            // A fresh random request code on each build keeps this PendingIntent from matching an
            // earlier record for the same target, so the system creates a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getContext(), new Random().nextInt(),
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // The launch target is fixed at build time, MainActivity when logged in and
            // StartActivity otherwise, so a login change only takes effect after the next rebuild.
            updateViews.setOnClickPendingIntent(R.id.wpc_container, pendingIntent);

            // If any of the three checks fails (no current song, a disable request or a logged-out
            // user), the widget shows the empty state.
            if (song != null && !disable && UserUtils.isUserLoggedIn()) {
                updateViews.setViewVisibility(R.id.wpc_tv_title, View.VISIBLE);
                updateViews.setViewVisibility(R.id.wpc_tv_artist, View.VISIBLE);
                updateViews.setViewVisibility(R.id.wpc_controls_container, View.VISIBLE);
                updateViews.setViewVisibility(R.id.wpc_tv_empty, View.GONE);

                updateViews.setTextViewText(R.id.wpc_tv_title, song.getTitle());
                updateViews.setTextViewText(R.id.wpc_tv_artist, song.getArtistTitle());

                // The button shows the pause icon while playing and the play icon otherwise.
                if (PlayerController.getInstance().isPlaying()) {
                    updateViews.setImageViewResource(R.id.wpc_ib_play, R.drawable.mini_player_pause);
                } else {
                    updateViews.setImageViewResource(R.id.wpc_ib_play, R.drawable.mini_player_play);
                }

                if (Quicklist.getInstance().isPublicStream()) {
                    // INVISIBLE rather than GONE keeps the layout space of both buttons while they
                    // are hidden.
                    updateViews.setViewVisibility(R.id.wpc_ib_next, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.wpc_ib_previous, View.INVISIBLE);
                } else {
                    updateViews.setViewVisibility(R.id.wpc_ib_next, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.wpc_ib_previous, View.VISIBLE);
                }

                // Button PLAY
                Intent playIntent = new Intent(Utils.getContext(), RemoteControlService.class);
                playIntent.setAction("play");
                // All three service intents share request code 0. They still become separate
                // PendingIntents because their actions differ and intent matching compares
                // actions. The action string travels to RemoteControlService with the intent.
                PendingIntent playServiceIntent = PendingIntent.getService(Utils.getContext(), 0, playIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.wpc_ib_play, playServiceIntent);

                // Button NEXT
                Intent nextIntent = new Intent(Utils.getContext(), RemoteControlService.class);
                nextIntent.setAction("next");
                PendingIntent nextServiceIntent = PendingIntent.getService(Utils.getContext(), 0, nextIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.wpc_ib_next, nextServiceIntent);

                // Button PREVIOUS
                Intent previousIntent = new Intent(Utils.getContext(), RemoteControlService.class);
                previousIntent.setAction("previous");
                PendingIntent previousServiceIntent = PendingIntent.getService(Utils.getContext(), 0, previousIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.wpc_ib_previous, previousServiceIntent);

                // Load cover photo
                String thumb = song.getCoverUrl();
                File thumbFile = null;
                String thumbPath = null;
                // getExternalFilesDir returns null when shared storage is unavailable; in that
                // case no cached file is looked up and the cover address is used as it is.
                if (Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
                    // The cached cover lives in the app's external Pictures directory under the
                    // cover URL as passed through encodeImageUrl.
                    thumbPath = String.valueOf(Utils.getContext().getExternalFilesDir
                            (Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + ImageUtils
                            .encodeImageUrl(song.getCoverUrl()));
                    thumbFile = new File(thumbPath);
                }

                // A cached file takes priority over the network address: its file URI replaces
                // thumb.
                if (thumbFile != null && thumbFile.exists() && thumbPath != null) {
                    File cover = new File(thumbPath);
                    thumb = Uri.fromFile(cover).toString();
                }

                // A null cover address skips loading. In offline mode, any address containing http
                // is skipped too, so without a cached file the thumb view keeps the layout's
                // default image.
                if (thumb != null && !(thumb.contains("http") && (UserUtils.isOfflineMode()))) {
                    // A trailing slash gets 500 appended, so a cover of a/c/ is requested as
                    // a/c/500, while a/c.jpg passes through unchanged.
                    ImageUtils.loadInRemoteView(thumb + (thumb.endsWith("/") ? 500 : ""), updateViews, R.id.wpc_iv_thumb,
                            R.drawable.song_placeholder, true);
                }
            } else {
                // Empty state: the prompt text and logo replace the track views, and the controls
                // are hidden, so only the launch click remains active.
                updateViews.setTextViewText(R.id.wpc_tv_empty, getString(R.string.tap_pelletix));
                updateViews.setImageViewResource(R.id.wpc_iv_thumb, R.drawable.widget_logo);

                updateViews.setViewVisibility(R.id.wpc_tv_title, View.GONE);
                updateViews.setViewVisibility(R.id.wpc_tv_artist, View.GONE);
                updateViews.setViewVisibility(R.id.wpc_controls_container, View.GONE);
                updateViews.setViewVisibility(R.id.wpc_tv_empty, View.VISIBLE);
            }

            return updateViews;
        }
    }

    /**
     * Used from API 26; the job queue delivers the work, and the views are built and pushed on the
     * main thread.
     */
    public static class WidgetJobService extends JobIntentService {

        /**
         * Same key and meaning as in WidgetService.
         */
        public static String DISABLE_WIDGET = "disable_widget";
        /**
         * enqueueWork requires every call for one service class to use the same job id; both
         * callers in the provider pass this constant.
         */
        static final int JOB_ID = 1;

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            // Declared final so the posted Runnable can capture it.
            final boolean disable = intent.getBooleanExtra(DISABLE_WIDGET, false);

            // The work runs on a worker thread, but the cover loader must be called on the main
            // thread, so the views are built there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    RemoteViews updateViews = buildUpdate(WidgetJobService.this, disable);
                    ComponentName thisWidget = new ComponentName(WidgetJobService.this, WidgetProvider.class);
                    AppWidgetManager manager = AppWidgetManager.getInstance(WidgetJobService.this);
                    manager.updateAppWidget(thisWidget, updateViews);
                }
            });
            // onHandleWork returns right after posting, so the rebuild runs later on the main
            // thread, after this call has already ended.
            stopSelf();
        }

        /**
         * Same steps as WidgetService.buildUpdate, with the same branch rules, request codes and
         * cover lookup.
         */
        public RemoteViews buildUpdate(Context context, boolean disable) {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_player_controls);
            SongMin song = Quicklist.getInstance().getSongMinById(Quicklist.getInstance().getCurrentTrack());

            // Launch the app
            Intent intent = new Intent(Utils.getContext(), UserUtils.isUserLoggedIn() ? MainActivity.class :
                    StartActivity.class);
            // The random request code again forces a new launch PendingIntent on each build.
            PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getContext(), new Random().nextInt(),
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            updateViews.setOnClickPendingIntent(R.id.wpc_container, pendingIntent);

            if (song != null && !disable && UserUtils.isUserLoggedIn()) {
                updateViews.setViewVisibility(R.id.wpc_tv_title, View.VISIBLE);
                updateViews.setViewVisibility(R.id.wpc_tv_artist, View.VISIBLE);
                updateViews.setViewVisibility(R.id.wpc_controls_container, View.VISIBLE);
                updateViews.setViewVisibility(R.id.wpc_tv_empty, View.GONE);

                updateViews.setTextViewText(R.id.wpc_tv_title, song.getTitle());
                updateViews.setTextViewText(R.id.wpc_tv_artist, song.getArtistTitle());

                if (PlayerController.getInstance().isPlaying()) {
                    updateViews.setImageViewResource(R.id.wpc_ib_play, R.drawable.mini_player_pause);
                } else {
                    updateViews.setImageViewResource(R.id.wpc_ib_play, R.drawable.mini_player_play);
                }

                if (Quicklist.getInstance().isPublicStream()) {
                    updateViews.setViewVisibility(R.id.wpc_ib_next, View.INVISIBLE);
                    updateViews.setViewVisibility(R.id.wpc_ib_previous, View.INVISIBLE);
                } else {
                    updateViews.setViewVisibility(R.id.wpc_ib_next, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.wpc_ib_previous, View.VISIBLE);
                }

                // Button PLAY
                Intent playIntent = new Intent(Utils.getContext(), RemoteControlService.class);
                playIntent.setAction("play");
                // Request code 0 is shared with next and previous; the differing actions keep the
                // three PendingIntents apart.
                PendingIntent playServiceIntent = PendingIntent.getService(Utils.getContext(), 0, playIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.wpc_ib_play, playServiceIntent);

                // Button NEXT
                Intent nextIntent = new Intent(Utils.getContext(), RemoteControlService.class);
                nextIntent.setAction("next");
                PendingIntent nextServiceIntent = PendingIntent.getService(Utils.getContext(), 0, nextIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.wpc_ib_next, nextServiceIntent);

                // Button PREVIOUS
                Intent previousIntent = new Intent(Utils.getContext(), RemoteControlService.class);
                previousIntent.setAction("previous");
                PendingIntent previousServiceIntent = PendingIntent.getService(Utils.getContext(), 0, previousIntent, 0);
                updateViews.setOnClickPendingIntent(R.id.wpc_ib_previous, previousServiceIntent);

                // Load cover photo
                String thumb = song.getCoverUrl();
                File thumbFile = null;
                String thumbPath = null;
                if (Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
                    thumbPath = String.valueOf(Utils.getContext().getExternalFilesDir
                            (Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + ImageUtils
                            .encodeImageUrl(song.getCoverUrl()));
                    thumbFile = new File(thumbPath);
                }

                if (thumbFile != null && thumbFile.exists() && thumbPath != null) {
                    File cover = new File(thumbPath);
                    thumb = Uri.fromFile(cover).toString();
                }

                // Offline, a network address is dropped, while a cached file URI still loads
                // unless it contains http.
                if (thumb != null && !(thumb.contains("http") && (UserUtils.isOfflineMode()))) {
                    ImageUtils.loadInRemoteView(thumb + (thumb.endsWith("/") ? 500 : ""), updateViews, R.id.wpc_iv_thumb,
                            R.drawable.song_placeholder, true);
                }
            } else {
                // Shown whenever the track condition above fails, with the same views hidden as in
                // WidgetService.
                updateViews.setTextViewText(R.id.wpc_tv_empty, getString(R.string.tap_pelletix));
                updateViews.setImageViewResource(R.id.wpc_iv_thumb, R.drawable.widget_logo);

                updateViews.setViewVisibility(R.id.wpc_tv_title, View.GONE);
                updateViews.setViewVisibility(R.id.wpc_tv_artist, View.GONE);
                updateViews.setViewVisibility(R.id.wpc_controls_container, View.GONE);
                updateViews.setViewVisibility(R.id.wpc_tv_empty, View.VISIBLE);
            }

            // The caller pushes this object to the widget manager; nothing in this method keeps a
            // reference to it.
            return updateViews;
        }
    }
}
