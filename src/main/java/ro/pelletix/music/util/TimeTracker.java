/*
 * Measures playback timing for songs and reports listening marks. startPlay records when playback
 * was requested and arms a ten second timer; startTrack records when audio actually began and
 * derives the round trip between the two. If startTrack has not run when the timer fires, a
 * timeout mark is sent. stopTrack adds the elapsed listening time to a running total in shared
 * preferences, while notify30, notifyTimeout and notifySongEnd send marks through
 * SyncServiceHelper with a hash, network type, media type and radio key. All state is static and
 * shared by every caller.
 */
package ro.pelletix.music.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.me.JSONObject;

import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * This class handles most of the song marks/stats code.
 */

public class TimeTracker {
    private static final String TAG = LogUtils.makeLogTag(TimeTracker.class);
    /**
     * mPlayTime is the request time set by startPlay, mStartTime the moment audio started, and
     * mRoundTrip the gap between them, left at 0 until startTrack computes it.
     */
    private static long mStartTime, mPlayTime, mCurrentTime, mRoundTrip;
    private static long mPreventTimer;

    public static List<String> imagesIds = new ArrayList<String>();
    public static HashMap<String,Bitmap> imagesUI;

    /**
     * Computes the round trip only when startPlay ran before, then zeroes mPlayTime so a later
     * startTrack without a new startPlay keeps the old round trip; e.g. startPlay at 1000000 and
     * startTrack at 1001500 give 1500.
     */
    public static void startTrack(){
        mStartTime = System.currentTimeMillis();
        LogUtils.LOGE(TAG, "---START TRACK--- [START TIME]: " + mStartTime);
        if(mPlayTime != 0){
            mRoundTrip = mStartTime - mPlayTime;
            LogUtils.LOGE(TAG, "--- ROUNDTRIP--- [START MS_ROUNTRIP]: " + mRoundTrip);
        }
        mPlayTime = 0;
    }

    public final static long SECONDS_10 = 10000;

    private static Timer timeoutTimer;

    // Sends a timeout mark if playback has not started once the timeout elapses.
    private static synchronized void setupLongTimeout(final String songId, long timeout) {
        // Cancelling the previous timer means only the most recent song can produce a timeout
        // mark.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (timeoutTimer == null) {
            final Timer timer = new Timer();
            timeoutTimer = timer;
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task cancels its own Timer so the timer's background thread ends after
                    // this single run.
                    timer.cancel();
                    synchronized (TimeTracker.class) {
                        // Clears the field only if no newer call has replaced it, under the same
                        // lock that setupLongTimeout holds.
                        if (timeoutTimer == timer) {
                            timeoutTimer = null;
                        }
                    }

                    // A round trip still at 0 means startTrack has not run since startPlay reset
                    // it, so playback is treated as not started.
                    if (TimeTracker.getmRoundTrip() == 0) {
                        TimeTracker.notifyTimeout(songId);
                    }
                }
            }, timeout);
        }
    }


    /**
     * Resets mStartTime and mRoundTrip so the timeout check and the next round trip start fresh
     * for this song.
     */
    public static void startPlay(String songId){
        mStartTime = 0;
        mRoundTrip = 0;
        mPlayTime = System.currentTimeMillis();
        setupLongTimeout(songId, SECONDS_10);
        LogUtils.LOGE(TAG, "---START PLAY--- [START PLAY]: " + mPlayTime);
    }

    public static long getmRoundTrip(){
        return mRoundTrip;
    }

    public static void stopTrack(){
        SharedPreferences setting = Utils.getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // Elapsed milliseconds since startTrack; e.g. a stored total of 60000 plus a 30000 ms
        // session gives 90000.
        long sec = (System.currentTimeMillis() - mStartTime);

        SharedPreferences.Editor e;
        long listenedSoFar = setting.getLong("user.listened_so_far", 0);
        listenedSoFar += sec;
        LogUtils.LOGE(TAG, "---STOP TRACK--- [LISTENED SO FAR]: " + listenedSoFar + " [CURRENT LISTENED SEC]: " + sec);

        // Public streams are measured and logged but never added to the stored total.
        if(!Quicklist.getInstance().isPublicStream()) {
            e = setting.edit();
            e.putLong("user.listened_so_far", listenedSoFar);
            e.apply();
        }
    }

    /**
     * Returns null when the id is null, the song is unknown or it has no media URL;
     * "android_offline" only when nothing is being cast and the offline path is non-empty and
     * exists, otherwise "android".
     */
    private static String getMediaType(String songId) {
        String mediaType = null;
        if(songId != null){
            JSONObject songObj = DatabaseHelper.getSongById(songId);
            if(songObj != null){
                if(songObj.getString("songs_media_url") != null){
                    String offlinePath = songObj.getString("songs_offline_path");
                    if(PelletixApplication.getCastingDevice() == null && offlinePath != null && offlinePath.length() > 0 && new File(offlinePath).exists()){
                        mediaType = "android_offline";
                    }else{
                        mediaType = "android";
                    }
                }
            }
        }

        return mediaType;
    }

    public static void notifyTimeout(String songId) {
        LogUtils.LOGE(TAG, "["+TAG+"][SONG] " + songId +" [NOTIFIED 30]");
        if (songId != null && !"".equals(songId)) {
            // The mark hash mixes the id, a fixed tag and the current time, so repeated timeouts
            // for the same song get distinct hashes.
            SyncServiceHelper.trySongMark(Utils.md5(songId + "10timeout" + System.currentTimeMillis()), songId,
                    10, "timeout", getSongMarkNetworkType(), getMediaType(songId), PlayerController.getInstance().getRadioKey());
            Crashlytics.log("Player streaming error - timeout 10 seconds [SONG ID] = " + songId);
        }
    }

    /**
     * Sends a 30 second song mark to the server.
     *
     * @param songId the id of the song
     */

    public static void notify30(String songId){
        LogUtils.LOGE(TAG, "["+TAG+"][SONG] " + songId +" [NOTIFIED 30]");
        if(songId != null && !"".equals(songId)) {
            SyncServiceHelper.trySongMark(Utils.md5(songId + "3030s" + System.currentTimeMillis()), songId,
                    30, "30s", getSongMarkNetworkType(), getMediaType(songId), PlayerController.getInstance().getRadioKey());
        }
    }

    /**
     * Nothing is recorded for an empty id or a non-positive duration. Seconds are truncated, e.g.
     * 45999 ms becomes 45, and time is in epoch seconds; the mark is stored in the offline marks
     * table first and then offered to sync, both with the same hash.
     */
    public static void notifySongEnd(String songId, long millisListened, String markType, long roundTripms){
        if (songId != null && !"".equals(songId) && millisListened > 0) {
            int timeMillis = (int)(System.currentTimeMillis() / 1000);
            ContentValues values = new ContentValues();
            values.put("id_song", songId);
            values.put("seconds_listened", (int)(millisListened / 1000));
            values.put("mark_type", markType);
            values.put("time", timeMillis);
            values.put("hash", Utils.md5(songId + millisListened + markType + timeMillis));
            values.put("meta", getMetaData().toString());

            Utils.getContext().getContentResolver()
                    .insert(PelletixContract.OfflineMarks.CONTENT_URI, values);

            SyncServiceHelper.trySongMark(Utils.md5(songId + millisListened + markType + timeMillis),
                                          songId,
                                          (int) (millisListened / 1000),
                                          markType,
                                          getSongMarkNetworkType(),
                                          getMediaType(songId),
                                          PlayerController.getInstance().getRadioKey());

            LogUtils.LOGE(TAG, "["+TAG+"][SONG] "+songId+"[SECS LISTENED]: "+(int)(millisListened / 1000)+ "[MARK TYPE]: "+ markType);

        }
    }

    /**
     * "wifi" is reported whenever Utils.isNetworkGood() is true, and "mobile" for any other online
     * state.
     */
    private static String getSongMarkNetworkType() {
        if (!Utils.isOnline()) {
            return "offline";
        } else if (Utils.isNetworkGood()) {
            return "wifi";
        } else {
            return "mobile";
        }
    }

    /**
     * listen_on_demand is always present; radio is added only when a radio key is set.
     */
    private static JSONObject getMetaData() {
        JSONObject meta = new JSONObject();
        meta.put("listen_on_demand", UserUtils.getListenOnDemandPermission());

        String radio = PlayerController.getInstance().getRadioKey();
        if (radio != null) {
            meta.put("radio", radio);
        }
        return meta;
    }

    public static long getCurrentTime(){
        return mCurrentTime;
    }

    public static void setCurrentTime(long currentTimeMillis) {
        mCurrentTime = currentTimeMillis;
    }

    public static HashMap<String, Bitmap> getImagesUI() {
        return imagesUI;
    }

    public static void setImagesUI(HashMap<String, Bitmap> imagesUI) {
        TimeTracker.imagesUI = imagesUI;
    }

    /**
     * Appends to imagesIds rather than replacing it.
     */
    public static void setImagesIds(String imgId) {
        TimeTracker.imagesIds.add(imgId);
    }

    public static long getmPreventTimer() {
        return mPreventTimer;
    }

    public static void setmPreventTimer(long mPreventTimer) {
        TimeTracker.mPreventTimer = mPreventTimer;
    }
}
