/*
 * Reacts to storage mount broadcasts. When media is unmounted while downloads are set to the SD
 * card, it shows a notification, cancels downloads and switches the download option to internal
 * storage. On a mount it saves the current option again. Every call, whatever the action, ends by
 * broadcasting the app's refresh action.
 */
package ro.pelletix.music.io;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ro.pelletix.music.R;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class MediaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // user removes the SDcard, though change pref to default
        if (intent != null && intent.getAction() != null && (intent.getAction().contains("MEDIA_UNMOUNTED"))) {
            // Actions are matched with contains, so any action whose name includes
            // "MEDIA_UNMOUNTED" enters this branch.
            String downloadPath = UserUtils.getDownloadPathOption();
            if (downloadPath != null && downloadPath.equals("option_sd_card")) {
                Notification progressNotif = new NotificationCompat.Builder(context)
                        .setContentTitle(Utils.loadStringFromResource(R.string.download_sd_card_ejected))
                        .setContentText(Utils.loadStringFromResource(R.string.download_internal_selected))
                        .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.small_icon : R.drawable.ic_launcher)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setChannelId("General")
                        .setAutoCancel(true)
                        .build();

                // The id is fixed at 500, so a later ejection replaces this notification instead
                // of adding a second one.
                NotificationManagerCompat.from(context).notify(500, progressNotif);
                // Downloads are cancelled before the option flips to internal storage.
                DownloadServiceHelper.cancelDownloads();
                UserUtils.setDownloadPathSDOption("option_internal");
            }
        } else if (intent != null && intent.getAction() != null && (intent.getAction().contains("MEDIA_MOUNTED"))) {
            String downloadPath = UserUtils.getDownloadPathOption();
            // Writes the stored option back through setDownloadPathOption, a different setter from
            // the one used on unmount.
            UserUtils.setDownloadPathOption(downloadPath);
        }
        // Sent on every call, including for a null intent or an unrelated action.
        context.sendBroadcast(new Intent("ro.pelletix.music.action.REFRESH"));
    }
}
