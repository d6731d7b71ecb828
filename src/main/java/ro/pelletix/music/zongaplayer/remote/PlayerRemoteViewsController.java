/*
 * Keeps the player's notification and lock-screen metadata in step with the current Quicklist
 * track. updateRemoteViews reads the current song, starts the widget service unless the user
 * closed the notification, then posts both updateNotification and updateLockScreen to the handler.
 * updateNotification rebuilds the small and big RemoteViews, wires their buttons to
 * RemoteControlService and to a close broadcast, posts a foreground notification at once and swaps
 * in the cover when Picasso delivers it. updateLockScreen publishes title, artist and cover to the
 * media session and pushes artwork to a RemoteControlClient. The mClosedFromNotification flag, set
 * by the inner receiver and cleared only by a forced update, ties these paths together.
 */
package ro.pelletix.music.zongaplayer.remote;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Random;

import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.util.cache.ImageCacheManager;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.player.MediaIntentReceiver;
import ro.pelletix.music.zongaplayer.service.PlayerService;

public class PlayerRemoteViewsController {

    /**
     * Every startForeground call uses this id, so each rebuilt notification replaces the previous
     * one instead of adding another.
     */
    public static final int NOTIFICATION_ID = 25;
    /**
     * Broadcast action fired by the close button and matched by WidgetReceiver; it only takes
     * effect after registerReceiver has run.
     */
    public static final String CLOSE_ACTION = "ro.pelletix.music.widget.close";

    private Handler mHandler;
    private RemoteControlClient mRemoteControlClient;
    private RemoteViews mNotificationRemoteView;
    private RemoteViews mNotificationRemoteViewBig;
    /**
     * Pending Volley cover request for the lock screen; it is cancelled and replaced at the start
     * of every loadLockScreenImage call.
     */
    private ImageLoader.ImageContainer mCurrentRequest;
    private String mCurrentlyDisplayedSongId;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Latest Picasso target; onBitmapLoaded compares itself against it so a slower, older load
     * does not re-post the notification. Picasso holds targets weakly, so this field also keeps
     * the current target alive.
     */
    private Target mNotificationTarget;
    /**
     * Notification last handed to startForeground, kept so the cover callback can post it again;
     * it is set to null when the notification is removed.
     */
    private Notification mNotification;
    private PlayerService mPlayerService;
    private WidgetReceiver mWidgetReceiver = new WidgetReceiver();
    /**
     * True once the close button was pressed; it blocks notification rebuilding and the widget
     * service start until updateRemoteViews(true) is called.
     */
    private boolean mClosedFromNotification = false;

    public PlayerRemoteViewsController(PlayerService playerService) {
        mPlayerService = playerService;
        // The Handler binds to the Looper of the constructing thread, so every posted update and
        // artwork change runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Register a broadcastreceiver to stop the notification after the close button is pressed
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_ACTION);

        // One receiver instance is registered, so each call should be matched by one
        // unregisterReceiver; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mPlayerService.registerReceiver(mWidgetReceiver, filter);
    }

    public void unregisterReceiver() {
        mPlayerService.unregisterReceiver(mWidgetReceiver);
    }

    /**
     * Update all kind of remote views used in the player (like the widget and the lockscreen)
     */
    @SuppressWarnings("deprecation")
    public void updateRemoteViews(boolean showNotificationForced) {
        // A forced update clears the close flag, so the notification and widget service come back.
        if (showNotificationForced) {
            mClosedFromNotification = false;
        }
        // The song is looked up once and captured for the posted runnable; if it is null,
        // updateNotification removes the notification and updateLockScreen does nothing.
        final SongMin song = Quicklist.getInstance().getSongMinById(Quicklist.getInstance().getCurrentTrack());

        if (!mClosedFromNotification) {
            Utils.getContext().startService(new Intent(Utils.getContext(), WidgetProvider.WidgetService.class));
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateNotification(song);
                updateLockScreen(song);

            }
        });
    }

    /**
     * Setup the remote control client used on the lockscreen
     */
    @SuppressWarnings("deprecation")
    private void setupRemoteControlClient() {

        ComponentName mediaReceiver = new ComponentName(Utils.getContext().getPackageName(),
                MediaIntentReceiver.class.getName());
        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaIntent.setComponent(mediaReceiver);
        // Request code 0 and flags 0 make later calls return the same PendingIntent for this
        // explicit media-button intent.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(Utils.getContext(),
                0, mediaIntent, 0);

        mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
        mPlayerService.registerRemoteControlClient(mRemoteControlClient);
    }

    /**
     * Update the lockscreen
     *
     * @param song the song that is playing
     */
    public void updateLockScreen(SongMin song) {
        // Nothing is published for a missing song, or while a player exists without audio focus;
        // with no player object yet, the metadata is still sent.
        if (song != null
                && (mPlayerService.getPelletixPlayer() == null ||
                mPlayerService.getPelletixPlayer().hasAudioFocusGranted())) {
            // The client is created lazily here, before getCoverBitmap runs, because the delayed
            // artwork runnables in loadLockScreenImage dereference it.
            if (mRemoteControlClient == null) {
                setupRemoteControlClient();
            }

            MediaMetadataCompat.Builder mediaMetadata = new MediaMetadataCompat.Builder();
            mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle());
            mediaMetadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getArtistTitle());
            mediaMetadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, getCoverBitmap(song));
            mPlayerService.getSession().setMetadata(mediaMetadata.build());
        }
    }

    /**
     * Starts a fresh cover load, then returns an immutable copy of the bitmap the new Volley
     * request already holds from cache, or the lock-screen placeholder when there is none (local
     * file found, offline, or a cache miss).
     */
    private Bitmap getCoverBitmap(SongMin song) {

        loadLockScreenImage(song);
        Bitmap bitmap = null;
        if (mCurrentRequest != null && mCurrentRequest.getBitmap() != null) {
            Bitmap src = mCurrentRequest.getBitmap();
            bitmap = src.copy(src.getConfig(), false);
        } else {
            bitmap = BitmapFactoryInstrumentation.decodeResource(Utils.getResources(),
                    UIUtils.getLockscreenPlaceholderDrawableId());
        }
        return bitmap;
    }

    /**
     * Load the image which we'll display on the lockscreen
     *
     * @param song the song which we are playing
     */
    @SuppressWarnings("deprecation")
    public void loadLockScreenImage(SongMin song) {

        // Cancelling the old request keeps a late response for the previous song from replacing
        // the new song's artwork.
        if (mCurrentRequest != null) {
            mCurrentRequest.cancelRequest();
            mCurrentRequest = null;
        }

        // The screen width is appended directly to the cover URL to form the request key, for
        // example the cover URL followed by 1080; 300 is used when no size is known.
        Point size = UIUtils.getScreenSize();
        String coverUrl = song.getCoverUrl();

        // Local lookup order is the app's external pictures directory, then the
        // .Pelletix/image_cache folder, both keyed by the encoded cover URL; with no pictures
        // directory the empty path never exists, so the second location is tried.
        String fileString = "";
        File root = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (root != null) {
            fileString = root.getAbsolutePath() + File.separator + ImageUtils.encodeImageUrl(song.getCoverUrl());
        }


        File cacheFile = new File(fileString);

        if (cacheFile != null && cacheFile.exists()) {
            coverUrl = Uri.fromFile(new File(fileString)).toString();
        } else {

            fileString = "///" + Environment.getExternalStorageDirectory()
                    + "/.Pelletix/image_cache/"
                    + ImageUtils.encodeImageUrl(coverUrl);
            cacheFile = new File(fileString);

            if (cacheFile != null && cacheFile.exists()) {
                coverUrl = Uri.fromFile(new File(fileString)).toString();
            }
        }

        //lets take the cover for the offline playable track
        Bitmap myBitmap = null;
        // cacheFile is whichever location was checked last, so it is the .Pelletix path when the
        // first file is missing.
        if (cacheFile.exists()) {
            // Decoding happens synchronously on the calling thread.
            myBitmap = BitmapFactoryInstrumentation.decodeFile(cacheFile.getAbsolutePath());
        }

        // A local cover is pushed to the client 500 ms later on the handler thread, and no network
        // request is made.
        if (myBitmap != null) {

            final Bitmap finalMyBitmap = myBitmap;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mRemoteControlClient.editMetadata(false)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, finalMyBitmap)
                            .apply();
                }
            }, 500);
        } else if (!UserUtils.isOfflineMode()) {

            mCurrentRequest = ImageCacheManager.getInstance().getImageLoader().get(song.getCoverUrl() + (size == null ?  300 : size.x) ,
                    new ImageLoader.
                            ImageListener() {

                        // Failures are ignored, leaving the placeholder artwork in place.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                            // An immediate response is a synchronous cache lookup during get();
                            // getCoverBitmap reads that bitmap through mCurrentRequest, so only
                            // later network responses are handled here.
                            if (!isImmediate) {
                                if (mRemoteControlClient == null) {
                                    return;
                                }

                                final Bitmap imageBitmap = response.getBitmap();
                                // Recycled bitmaps are skipped, and the copy keeps the artwork
                                // separate from the bitmap held by the image cache.
                                if (imageBitmap != null && !imageBitmap.isRecycled()) {
                                    final Bitmap finalImage = imageBitmap.copy(imageBitmap.getConfig(),
                                            false);

                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRemoteControlClient.editMetadata(false)
                                                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, finalImage)
                                                    .apply();
                                        }
                                    }, 10);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Update the current notification.
     *
     * @param song The song that's currently playing
     */
    public void updateNotification(SongMin song) {
        // While closed from the notification, nothing is rebuilt, posted or stopped.
        if (!mClosedFromNotification) {
            // Fresh RemoteViews are inflated on each update because RemoteViews record every
            // action applied to them; reusing them would pile up old actions.
            inflateNotification();
            if (song != null) {

                // The small layout sets the button image, while the big layout sets its background
                // and uses a different play drawable.
                if (PlayerController.getInstance().isPlaying()) {
                    mNotificationRemoteView.setImageViewResource(R.id.npc_play_ib, R.drawable.notif_pause_button);
                    mNotificationRemoteViewBig.setInt(R.id.npc_play_ib, "setBackgroundResource", R.drawable.notif_pause_button);
                } else {
                    mNotificationRemoteView.setImageViewResource(R.id.npc_play_ib, R.drawable.notif_play_button);
                    mNotificationRemoteViewBig.setInt(R.id.npc_play_ib, "setBackgroundResource", R.drawable.player_play_notif);
                }

                mNotificationRemoteView.setTextViewText(R.id.npc_song_title_tv, song.getTitle());
                mNotificationRemoteView.setTextViewText(R.id.npc_song_artist_tv, song.getArtistTitle());
                mNotificationRemoteView.setImageViewResource(R.id.npc_image_iv, R.drawable.blank_song);

                // When casting, the big view shows the cast_text string, a space and the device
                // name; otherwise the label is cleared.
                if(PelletixApplication.getCastingDevice() != null){
                    RemoteViews remoteViewTemp = mNotificationRemoteViewBig;
                    remoteViewTemp.setTextViewText(R.id.npc_cast_on, Utils.getResources().getString(R.string.cast_text) + " " +  PelletixApplication.getCastingDevice());
                }else{
                    mNotificationRemoteViewBig.setTextViewText(R.id.npc_cast_on, "");
                }

                mNotificationRemoteViewBig.setTextViewText(R.id.npc_song_title_tv, song.getTitle());
                mNotificationRemoteViewBig.setTextViewText(R.id.npc_song_artist_tv, song.getArtistTitle());
                mNotificationRemoteViewBig.setImageViewResource(R.id.npc_image_iv, R.drawable.blank_song);


                // The next button is hidden for public streams in both layouts.
                if(Quicklist.getInstance().isPublicStream()){
                    mNotificationRemoteView.setViewVisibility(R.id.npc_next_ib, View.GONE);
                    mNotificationRemoteViewBig.setViewVisibility(R.id.npc_next_ib, View.GONE);
                }else{
                    mNotificationRemoteView.setViewVisibility(R.id.npc_next_ib, View.VISIBLE);
                    mNotificationRemoteViewBig.setViewVisibility(R.id.npc_next_ib, View.VISIBLE);
                }

                // Button intents must be set again because the views were just inflated anew.
                updateNotificationIntents();


                // Prefer a locally cached cover over the remote url
                String coverUrl = song.getCoverUrl();
                // Same two-location cache lookup as loadLockScreenImage; coverUrl becomes a file
                // URI when a cached file exists and otherwise stays the remote URL.
                String fileString = "";
                if (Utils.getContext() != null && Utils.getContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null) {
                    File root = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                    if (root != null) {
                        fileString = root.getAbsolutePath() + File.separator
                                + ImageUtils.encodeImageUrl(song.getCoverUrl());

                    }
                }
                File cacheFile = new File(fileString);
                if (cacheFile != null && cacheFile.exists()) {
                    coverUrl = Uri.fromFile(new File(fileString)).toString();
                } else {
                    fileString = "///" + Environment.getExternalStorageDirectory()
                            + "/.Pelletix/image_cache/"
                            + ImageUtils.encodeImageUrl(coverUrl);
                    cacheFile = new File(fileString);
                    if (cacheFile != null && cacheFile.exists()) {
                        coverUrl = Uri.fromFile(new File(fileString)).toString();
                    }
                }
                //loadPicasso
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        if (mNotificationRemoteView != null) {
                            if (bitmap != null)
                                mNotificationRemoteView.setImageViewBitmap(R.id.npc_image_iv, bitmap);
                        }
                        if (mNotificationRemoteViewBig != null) {
                            if (bitmap != null)
                                mNotificationRemoteViewBig.setImageViewBitmap(R.id.npc_image_iv, bitmap);

                        }
                        // Re-posting is limited to the newest target, a posted notification and a
                        // notification the user has not closed.
                        if (bitmap != null && this == mNotificationTarget && mNotification != null
                                && !mClosedFromNotification) {
                            mPlayerService.startForeground(NOTIFICATION_ID, mNotification);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // The target must be stored before the load starts so the identity check in
                // onBitmapLoaded matches.
                mNotificationTarget = target;
                Notification notif = mNotificationBuilder.build();

                // The expanded layout is attached only on Jelly Bean and later.
                if (Utils.hasJellyBean()) {
                    notif.bigContentView = mNotificationRemoteViewBig;
                }

                // A random request code with FLAG_CANCEL_CURRENT creates a new PendingIntent on
                // every rebuild.
                notif.contentIntent = PendingIntent.getActivity(mPlayerService, new Random().nextInt(),
                        new Intent(mPlayerService, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                // The notification is shown at once with the blank_song placeholder; the cover
                // replaces it when Picasso delivers.
                mPlayerService.startForeground(NOTIFICATION_ID, notif);
                mNotification = notif;
                // Without a cover URL no load starts, so the placeholder stays.
                if (coverUrl != null && target != null) {
                    ImageUtils.loadPicasso(null, coverUrl, R.drawable.blank_song, 200, target);
                }
            } else {

                // With no current song, the notification is removed and the service leaves the
                // foreground state.
                mPlayerService.stopForeground(true);
                mNotification = null;
            }
        }
    }

    /**
     * Inflate the custom notification
     */
    private void inflateNotification() {

        // RemoteViews are inflated in another process, so the package name given here must be the
        // one that owns these layouts.
        mNotificationRemoteViewBig = new RemoteViews("ro.pelletix.music",
                R.layout.notification_player_controls_big);
        mNotificationRemoteView = new RemoteViews("ro.pelletix.music",
                R.layout.notification_player_controls);
            // The notification is posted under the Playback channel id on Android 8.0 and later;
            // API 21 and newer get the dedicated small icon.
            mNotificationBuilder =
                    new NotificationCompat.Builder(mPlayerService).setContentTitle("")
                            .setContentText("")
                            .setChannelId("Playback")
                            .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.small_icon : R.drawable.ic_launcher);
            // Only the small view becomes the content; updateNotification attaches the big view to
            // the built notification.
            mNotificationBuilder.setContent(mNotificationRemoteView);
    }

    /**
     * Give the related intents to all the relevant buttons
     */
    private void updateNotificationIntents() {

        // Previous
        Intent prevIntent = new Intent(Utils.getContext(),
                RemoteControlService.class);
        prevIntent.setAction(RemoteControlService.PREV);
        // The three service intents differ only by action, so with request code 0 they stay
        // separate PendingIntents and are reused across rebuilds.
        PendingIntent prevPendingIntent = PendingIntent.getService(Utils.getContext(), 0, prevIntent, 0);
        mNotificationRemoteViewBig.setOnClickPendingIntent(R.id.npc_prev_ib, prevPendingIntent);

        // Pause/Play
        Intent playIntent = new Intent(Utils.getContext(), RemoteControlService.class);
        playIntent.setAction(RemoteControlService.PLAY);
        PendingIntent playPendingIntent = PendingIntent.getService(Utils.getContext(), 0, playIntent, 0);
        // In the big layout the surrounding npc_play_fl view is the click target, while the small
        // layout uses the button itself.
        mNotificationRemoteView.setOnClickPendingIntent(R.id.npc_play_ib, playPendingIntent);
        mNotificationRemoteViewBig.setOnClickPendingIntent(R.id.npc_play_fl, playPendingIntent);

        //Next
        Intent skipIntent = new Intent(Utils.getContext(), RemoteControlService.class);
        skipIntent.setAction(RemoteControlService.NEXT);
        PendingIntent skipPendingIntent = PendingIntent.getService(Utils.getContext(), 0, skipIntent, 0);
        mNotificationRemoteView.setOnClickPendingIntent(R.id.npc_next_ib, skipPendingIntent);
        mNotificationRemoteViewBig.setOnClickPendingIntent(R.id.npc_next_ib, skipPendingIntent);

        //Close
        Intent closeIntent = new Intent();
        closeIntent.setAction(CLOSE_ACTION);
        // This implicit broadcast is caught by WidgetReceiver, registered for CLOSE_ACTION in
        // registerReceiver.
        PendingIntent closePendingIntent = PendingIntent
                .getBroadcast(mPlayerService, 0, closeIntent,
                        0);
        //Set up when a certain view is clicked, which intents they trigger
        mNotificationRemoteView.setOnClickPendingIntent(R.id.npc_close_ib, closePendingIntent);
        mNotificationRemoteViewBig.setOnClickPendingIntent(R.id.npc_close_ib, closePendingIntent);
    }

    /**
     * Closes the player notification when its close button is pressed
     */
    class WidgetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CLOSE_ACTION.equals(intent.getAction())) {
                PlayerController playerController = PlayerController.getInstance();
                // Records the song end at the current position with the exit reason before
                // pausing.
                TimeTracker.notifySongEnd(playerController.getCurrentPlayable(), playerController.getPosition(), "exit", 0);

                playerController.pause();

                // Set before stopNotification, so later updateNotification calls do nothing until
                // a forced update.
                mClosedFromNotification = true;

                PelletixApplication.getInstance().getAdsController().stopAd();
                playerController.stopNotification(true);
                mNotificationRemoteView = null;
                //restart widgetservice
                Intent widgetIntent = new Intent(Utils.getContext(), WidgetProvider.WidgetService.class);
                Utils.getContext().startService(widgetIntent);

            }
        }
    }


}
