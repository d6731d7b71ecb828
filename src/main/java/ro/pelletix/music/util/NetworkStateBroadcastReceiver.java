/*
 * Reacts to connectivity-change broadcasts by starting, continuing or cancelling queued downloads
 * depending on whether the active network is Wi-Fi or mobile data. On Wi-Fi it starts the first
 * queued playlist when the priority queue has items and nothing is downloading. On mobile data it
 * does the same only when the user enabled mobile downloads, then either posts a notification
 * offering stop and continue actions or cancels downloads. The download state lives in
 * DownloadQueueManager, DownloadServiceHelper and UserUtils, all reached statically, so the
 * receiver keeps no fields of its own. Disconnected or absent networks, and network types other
 * than Wi-Fi and mobile, are ignored.
 */
package ro.pelletix.music.util;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.CheckBox;

import ro.pelletix.music.R;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.phone.MainActivity;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which is why the next
            // check tests for null before calling isConnected.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Starts only when the priority queue has items and no song is downloading now;
                    // songs left queued while the network was gone wait for this. The id is taken
                    // from element 0 of the download queue.
                    if (!DownloadQueueManager.isPriorityEmpty() && DownloadServiceHelper.getSongDownloadHash().isEmpty()) {
                        DownloadServiceHelper.downloadPlaylist(((DownloadQueueManager.DownloadQueueModel) DownloadQueueManager.getDownloadQueue().get(0)).getId());
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                    // Same start condition as on Wi-Fi, with the user's mobile download preference
                    // as an extra gate below.
                    if (!DownloadQueueManager.isPriorityEmpty() && DownloadServiceHelper.getSongDownloadHash().isEmpty()) {
                        //start downloading on mobile data only if the user allowed it
                        if (UserUtils.isDwdMobileEnabled()) {
                            DownloadServiceHelper.downloadPlaylist(((DownloadQueueManager.DownloadQueueModel) DownloadQueueManager.getDownloadQueue().get(0)).getId());
                        }
                    }
                    // Runs on every mobile connection event, even when nothing was just started. A
                    // running download service is kept only when the user allowed mobile data, and
                    // the user is then told by a notification. Otherwise downloads are cancelled,
                    // including one just started above when isUserMobileEnabled is false.
                    if (DownloadServiceHelper.isDownloadServiceRunning() && UserUtils.isUserMobileEnabled()) {
                        showDownloadOnMobileDataEnabled(context);
                    } else {
                        DownloadServiceHelper.cancelDownloads();
                    }
                }
            }

        }
    }

    /**
     * Asks whether to download over mobile data, and the checkbox decides whether the answer is
     * stored as the default. Yes always records that a mobile download happened, and No always
     * cancels downloads. Dismissing with back or an outside touch runs the empty cancel listener
     * and changes nothing.
     */
    private void showDownload3GDialog(Context context) {
        final View checkBoxView = View.inflate(context, R.layout.checkbox, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.remember_this);
        String messageMobileData = Utils.loadStringFromResource(R.string.download_mobile_notif_message);
        // The dialog is built on the application-wide context from Utils, while the checkbox view
        // is inflated with the context passed in.
        AlertDialog.Builder ad = new AlertDialog.Builder(Utils.getContext())
                .setTitle(Utils.loadStringFromResource(R.string.download_mobile_notif_title))
                .setMessage(messageMobileData)
                .setView(checkBoxView)
                .setPositiveButton(Utils.loadStringFromResource(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        //if checkbox is checked we change the default setting
                        if (checkBox.isChecked()) {
                            UserUtils.setDwdMobileEnabled(true);
                            //if ok on mobile data enabled we auto set user download mobile enabled
                            UserUtils.setUserMobileEnabled(true);
                        }
                        //and set that user downloaded on mobile data at least once
                        UserUtils.setMobileDownload(true);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .setNegativeButton(Utils.loadStringFromResource(R.string.no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        //if checkbox is checked we change the default setting
                        if (checkBox.isChecked()) {
                            UserUtils.setDwdMobileEnabled(false);
                            //if ok on mobile data disabled we auto set user download mobile disabled
                            UserUtils.setUserMobileEnabled(false);
                        }
                        //stop downloads
                        DownloadServiceHelper.cancelDownloads();
                        dialog.dismiss();
                    }
                });

        ad.show();
    }

    private void showDownloadOnMobileDataEnabled(Context context) {
        // Builds an auto-cancelling notification with the default notification sound on channel
        // General. The small icon switches to a different drawable on Lollipop and later.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.download_mobile_notif_title))
                .setContentText(context.getResources().getString(R.string.download_mobile_notif_message))
                        // Set Icon
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? R.drawable.small_icon : R.drawable.ic_launcher)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setChannelId("General")
                        // Dismiss Notification
                .setAutoCancel(true);


        if (!DownloadQueueManager.getDownloadQueue().isEmpty()) {
            Intent stopDownloadsPlaylist = new Intent(Utils.getContext(), MainActivity.class);
            // Both action intents target MainActivity with request code 0. Their different actions
            // make them distinct PendingIntents, so FLAG_UPDATE_CURRENT does not let one overwrite
            // the other.
            stopDownloadsPlaylist.setAction("STOP_DOWNLOADS");

            Intent continueDownloadsPlaylist = new Intent(Utils.getContext(), MainActivity.class);
            continueDownloadsPlaylist.setAction("CONTINUE_DOWNLOADS");
            // Action buttons are added only on Jelly Bean or later, and only while the builder has
            // no actions yet.
            if (Utils.hasJellyBean() && mBuilder.mActions.size() == 0) {
                mBuilder.addAction(R.drawable.btn_close, Utils.getContext().getString(R.string.dwd_stop),
                        PendingIntent.getActivity(Utils.getContext(), 0, stopDownloadsPlaylist, PendingIntent.FLAG_UPDATE_CURRENT));

                mBuilder.addAction(R.drawable.ic_dwn_progress_white, Utils.getContext().getString(R.string.dwd_continue),
                        PendingIntent.getActivity(Utils.getContext(), 0, continueDownloadsPlaylist, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }

        if (!DownloadQueueManager.isPriorityEmpty()) {
            Intent showPlaylistDownloadsIntent = new Intent(Utils.getContext(), MainActivity.class);
            showPlaylistDownloadsIntent.putExtra("link_type", "playlist");
            // Opening the notification shows the playlist whose id is element 0 of the download
            // queue.
            showPlaylistDownloadsIntent.putExtra("link_id",
                    ((DownloadQueueManager.DownloadQueueModel) DownloadQueueManager.getDownloadQueue().get(0)).getId());
            showPlaylistDownloadsIntent.setAction("SHOW_DOWNLOADS");
            mBuilder.setContentIntent(PendingIntent.getActivity(Utils.getContext(), 0,
                    showPlaylistDownloadsIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        }

        NotificationManagerCompat notifManager =
                NotificationManagerCompat.from(context);

        // Posting with the fixed id 400 replaces any earlier notification from this method instead
        // of stacking a new one.
        notifManager.notify(400, mBuilder.build());
    }
}
