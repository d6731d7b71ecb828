/*
 * Runs music playback as a media browser service that owns the player, a media session, the play
 * queue cache and the ads controller. In-process clients bind through PlaybackBinder to get this
 * instance, then call play, next, prev, pause, resume and seekTo. Most paths that start a song go
 * through the ads controller, whose popup callbacks later seek or prepare the player. Player
 * events come back through Player.EventListener: each state change updates the session state, the
 * notification and a broadcast, and drives auto-advance, error recovery and the 30-second listen
 * report. The shared mForced flag tells user-caused transitions apart from natural ones, and
 * initPlayer runs at the top of most actions so a player released by stopService is rebuilt on
 * demand.
 */
package ro.pelletix.music.zongaplayer.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.newrelic.agent.android.NewRelic;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ro.pelletix.music.PopupAdCallback;
import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.busevents.MainThreadBus;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.utils.StringUtils;
import ro.pelletix.music.util.AdsController;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.player.MediaIntentReceiver;
import ro.pelletix.music.zongaplayer.player.PlayerBusEvent;
import ro.pelletix.music.zongaplayer.player.PlayerCache;
import ro.pelletix.music.zongaplayer.player.PlayerEventsLogger;
import ro.pelletix.music.zongaplayer.player.PlayerItem;
import ro.pelletix.music.zongaplayer.player.PlayerStateEvent;
import ro.pelletix.music.zongaplayer.player.PelletixAdaptiveTrackSelector;
import ro.pelletix.music.zongaplayer.player.PelletixPlayer;
import ro.pelletix.music.zongaplayer.player.datasource.MediaSessionEvent;
import ro.pelletix.music.zongaplayer.queueManager.QueueInterface;
import ro.pelletix.music.zongaplayer.queueManager.QueueManagerBridge;
import ro.pelletix.music.zongaplayer.remote.PlayerRemoteViewsController;

public class PlayerService extends MediaBrowserServiceCompat implements Player.EventListener {

    private static final String TAG = PlayerService.class.getSimpleName();

    /**
     * Sentinel meaning no interaction is open; stopNewRelicInteraction skips ending when the
     * current id equals it.
     */
    private static final String NEW_RELIC_DEFAULT_INTERACTION_ID = "new.relic.interaction.id";

    private PlaybackBinder mBinder;
    private PelletixPlayer mPlayer;
    private DefaultTrackSelector mDefaultTrackSelector;

    private PlayerCache mQueue;
    private PlayerRemoteViewsController mNotificationController;

    /**
     * Fallback id used by getCurrentPlayable only while mQueue is null; changeCurrentPlayable also
     * clears mSongWasMarked whenever it changes.
     */
    private String mCurrentPlayable;

    /**
     * The Timer runs the tracking task on its own thread, and mMainHandler moves each check onto
     * the main thread where the player is read.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once the current song has been reported as played for 30 seconds. changeCurrentPlayable
     * resets it, so each new song can be reported once.
     */
    private boolean mSongWasMarked;

    private AdsController mAdsController;

    /**
     * Alternates on consecutive errors. tryToFixError flips it before onPlayerError reads it, so
     * the first error of a pair is handled quietly and the second is posted to the bus.
     */
    private boolean mTriedToFix = false;

    private MediaIntentReceiver mMediaReceiver;

    private MainThreadBus mMainThreadBus;

    private MediaSessionCompat mSession;
    private MediaSessionCallback mCallback;

    private PlayerEventsLogger mPlayerEventsLogger;

    private String mNewRelicInteractionId;

    /**
     * Holds the last ExoPlayer playback state seen by onPlayerStateChanged, not a position. The
     * initial 1 equals Player.STATE_IDLE, so an early STATE_ENDED still counts as a new
     * transition.
     */
    private int previousPlaybackPosition = 1;

    /**
     * True while the latest transition came from a user or explicit action (play, pause, seek,
     * skip, offline stop) rather than natural playback. STATE_READY and autoAdvanceToNextTrack
     * clear it. Starting true keeps an initial STATE_IDLE from being treated as a corrupted song.
     */
    private boolean mForced = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media button intents delivered through startService are handed to the session, which
        // routes them to MediaSessionCallback.
        MediaButtonReceiver.handleIntent(mSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every bind intent receives the same PlaybackBinder, set in onCreate, so in-process
        // callers get this service object directly.
        return mBinder;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName,
                                 int clientUid,
                                 @Nullable Bundle rootHints) {
        // Returning null from onGetRoot refuses media browser connections, so no browsing tree is
        // offered.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    /**
     * Gives local binders direct access to the outer service instance.
     */
    public class PlaybackBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * The receiver, bus, timer, notification controller and ads controller are created before
     * initPlayer, because initPlayer registers mMediaReceiver and the notification receiver and
     * later actions read mAdsController unguarded.
     */
    public void onCreate() {
        super.onCreate();
        mBinder = new PlaybackBinder();

        mMediaReceiver = new MediaIntentReceiver();

        mMainThreadBus = new MainThreadBus();

        mTimer = new Timer();

        mNotificationController = new PlayerRemoteViewsController(this);

        mAdsController = PelletixApplication.getInstance().getAdsController();
        PelletixApplication.getInstance().getAdsController().initializeAdman(this);

        initPlayer();
    }

    /**
     * Does all its work only while mPlayer is null. Repeat calls cost nothing, and after
     * stopService(true) nulls the player the next call builds a new one. An existing session is
     * kept and only its callback and state are reset.
     */
    private void initPlayer() {
        if (mPlayer == null) {
            // The track selector must exist first, because both the events logger and the player
            // are built with it.
            initializeTrackSelector();
            mPlayerEventsLogger = new PlayerEventsLogger(mDefaultTrackSelector);
            mPlayer = new PelletixPlayer(Utils.getContext(), mDefaultTrackSelector);
            mPlayer.addListener(this);

            registerMediaIntentReceiver();
            mNotificationController.registerReceiver();

            if (mSession == null) {
                mSession = new MediaSessionCompat(this,
                        PlayerService.class.getSimpleName());
                // Publishes the session token so MediaBrowserServiceCompat clients can connect to
                // this session.
                setSessionToken(mSession.getSessionToken());
            }
            mCallback = new MediaSessionCallback();
            mSession.setCallback(mCallback);
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            Context context = getApplicationContext();
            Intent intent = new Intent(context, MainActivity.class);
            // Tapping the session's activity opens MainActivity. FLAG_UPDATE_CURRENT reuses any
            // pending intent already held under request code 99.
            PendingIntent pi = PendingIntent.getActivity(context, 99 /*request code*/,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mSession.setSessionActivity(pi);

            // The state is set to STATE_NONE before activation so controllers never see a stale
            // state from an earlier player.
            setPlaybackState(PlaybackStateCompat.STATE_NONE);
            mSession.setActive(true);
            // Announces the session token on a fresh bus instance for listeners that need the
            // token.
            new MainThreadBus().post(new MediaSessionEvent(mSession.getSessionToken()));
        }
    }

    /**
     * Position is reported as unknown with speed 1. The allowed actions are recomputed on every
     * call from whether the player is playing.
     */
    private void setPlaybackState(int state) {
        PlaybackStateCompat playbackState =
                new PlaybackStateCompat.Builder()
                        .setActions(getAvailableActions())
                        .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                        .build();
        mSession.setPlaybackState(playbackState);
    }

    /**
     * Example: while playing the result is PLAY_PAUSE, SKIP_TO_PREVIOUS, SKIP_TO_NEXT and PAUSE;
     * otherwise PLAY replaces PAUSE. mPlayer must be non-null here, which holds because every
     * caller runs after initPlayer built the player.
     */
    private long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        if (mPlayer.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPlayer != null) {
            // Releases player resources, cancels the timer so no tracking task fires after
            // destruction, and releases the session.
            mPlayer.releaseResources();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mSession != null) {
            mSession.setActive(false);
            mSession.release();
        }

        stopForeground(true);
        // The noisy-audio receiver was registered in initPlayer during onCreate, so it is
        // registered when this runs.
        unregisterReceiver(mMediaReceiver);

        UserUtils.onPlayEnded();
    }

    /**
     * Starts a new queue: opens a fresh interaction, pauses the old playback, rebuilds the cache,
     * then hands off to the ads controller. The actual prepare happens later in
     * PopupCallback.onCompleted. A null queue is ignored.
     */
    public void play(QueueInterface queue) {
        initPlayer();
        if (mPlayer != null && queue != null) {
            startNewRelicPlayInteraction();
            resetPlayerState();
            initCacheQueue(queue);
            playWithPopupsCheck();
            mSession.setActive(true);
        }
    }

    public void pause() {
        initPlayer();
        // Ignored while a payment is in progress. mForced is set so the state changes caused by
        // pausing are not read as a natural end.
        if (mPlayer != null && !mAdsController.isPaymentInProgress()) {
            mForced = true;
            mPlayer.pause();
            UserUtils.onPlayEnded();
        }
    }

    /**
     * Picks a path. Payment in progress pauses; an empty Quicklist replays the current track; a
     * running ad ignores the request. Otherwise the next position decides: -1 restarts the whole
     * Quicklist from index 0, -2 asks the ads controller to skip, and any other value goes through
     * ads play. In the last two cases SkipPopupCallback does the actual advance.
     */
    public void next() {
        LogUtils.LOGD("MediaSourceEventLogger", "Forced next");
        initPlayer();
        mForced = true;

        if (mAdsController.isPaymentInProgress()) {
            pause();
        } else if (Quicklist.getInstance().getSize() == 0) {
            playCurrentTrack();
        } else if (!mAdsController.isAdRunning()) {
            // getNextPosition first builds a default queue from the Quicklist if none exists, so
            // -1 here comes from the queue's own answer.
            int nextPosition = getNextPosition(false);
            if (nextPosition == -1) {
                QueueInterface queue = new QueueManagerBridge(Quicklist.getInstance(), 0);
                mQueue = new PlayerCache(queue, Utils.getContext());
                if (mPlayer != null) {
                    mPlayer.setShuffleModeEnabled(mQueue.isShuffle());
                }
                // The Quicklist holds at least one song on this branch, since its size was checked
                // above.
                changeCurrentPlayable(mQueue.getSongs().get(0).getId());
                MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
                play(queue);
            } else if (nextPosition == -2) {
                mAdsController.skip(new SkipPopupCallback(), mCurrentPlayable);
            } else {
                // The ads controller receives the upcoming song's id when the queue has one, else
                // the current id.
                mAdsController.play(new SkipPopupCallback(),
                        mQueue.peekNextSong() != null ? mQueue.peekNextSong().getId() : mCurrentPlayable);
            }
        }
    }

    /**
     * Ignored while an ad runs or a payment is in progress. initPlayer runs first because
     * mPlayer.getPrevWindowIndex is read unguarded as the argument to prepareNextPosition. The
     * player itself is moved later by PrevPopupCallback, after the ads controller completes.
     */
    public void prev() {
        initPlayer();
        if (!mAdsController.isAdRunning() && !mAdsController.isPaymentInProgress()) {
            TimeTracker.notifySongEnd(getCurrentPlayable(), getDuration(), "jump", 0L);
            if (mQueue != null && mQueue.peekPrevSong() != null) {
                // In shuffle mode the queue is told which player window comes before the current
                // one before it steps back.
                prepareNextPosition(mPlayer.getPrevWindowIndex());
                mQueue.getPrevSong(true);

                mForced = true;
                if (mAdsController != null &&
                        mAdsController.hasActiveFeature() &&
                        mQueue != null &&
                        mQueue.peekCurrentSong() != null) {
                    if (getCurrentPlayable() != null) {
                        TimeTracker.notifySongEnd(getCurrentPlayable(), getDuration(), "jump", 0L);
                    }
                    // The id is read after getPrevSong, so the ad request and the metachanged
                    // broadcast use the song the queue now holds as current.
                    changeCurrentPlayable(mQueue.peekCurrentSong().getId());
                    MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
                    mAdsController.updateSongsUntilNextAdValue();
                    mAdsController.play(new PrevPopupCallback(), mCurrentPlayable);
                    logTrackInCrashlytics();
                    UserUtils.onPlayStarted();
                }
            }
        }
    }

    public void resume() {
        initPlayer();
        // Blocked while an ad runs or a payment is in progress, so playback cannot resume over
        // either.
        if (mPlayer != null && !mAdsController.isAdRunning() && !mAdsController.isPaymentInProgress()) {
            mForced = true;
            mPlayer.resume();
        }
    }

    /****************************
     * Queue
     ****************************/

    public void addLast(String songId) {
        // Before any queue exists these calls do nothing; songs are not buffered for a later
        // queue.
        if (mQueue != null) {
            mQueue.addLast(songId);
        }
    }

    public void removeTrack(String songId) {
        if (mQueue != null) {
            mQueue.removeTrack(songId);
        }
    }

    /****************************
     * Popup
     ****************************/

    private void initCacheQueue(QueueInterface queue) {
        // The old cache is cleared before replacement, and the player's shuffle mode is set to
        // match the new queue.
        if (mQueue != null) {
            mQueue.clearCache();
        }
        mQueue = new PlayerCache(queue, this);
        mPlayer.setShuffleModeEnabled(mQueue.isShuffle());
    }

    private void playWithPopupsCheck() {
        // Nothing plays unless the ads controller reports an active feature and the queue has a
        // current song. The previous song is reported as a jump before its id is replaced.
        if (mAdsController != null && mAdsController.hasActiveFeature() && mQueue != null && mQueue.peekCurrentSong() != null) {
            if (getCurrentPlayable() != null) {
                TimeTracker.notifySongEnd(getCurrentPlayable(), getDuration(), "jump", 0L);
            }
            changeCurrentPlayable(mQueue.peekCurrentSong().getId());
            mAdsController.updateSongsUntilNextAdValue();
            mAdsController.play(new PopupCallback(), mCurrentPlayable);
            logTrackInCrashlytics();
            UserUtils.onPlayStarted();
        }
    }

    /**
     * Runs the deferred skip once the ads flow completes.
     */
    protected class SkipPopupCallback implements PopupAdCallback {
        @Override
        public void onCompleted() {
            nextInternal();
        }
    }

    protected class PrevPopupCallback implements PopupAdCallback {
        @Override
        public void onCompleted() {
            // Restarts playback at the start of the queue's window index.
            if (mPlayer != null && mQueue != null) {
                mPlayer.seekTo(0, mQueue.getIndex());
            }
        }
    }

    private class PopupCallback implements PopupAdCallback {
        @Override
        public void onCompleted() {
            // Prepares the player with the current song's source, then seeks to its start.
            // Example: current position 0 seeks to window 0, while position 3 seeks to
            // mQueue.getIndex(). peekCurrentSong was checked non-null in playWithPopupsCheck
            // before this callback was handed out.
            if (mPlayer != null && mQueue != null) {
                mPlayer.prepare(mQueue.peekCurrentSong().getMediaSource());
                mPlayer.seekTo(0, mQueue.getCurrentPosition() >= 1 ?
                        mQueue.getIndex() : mQueue.getCurrentPosition());
            }
        }
    }

    /**
     * Only the shuffle queue is told about the player's window index; in order mode this does
     * nothing.
     */
    private void prepareNextPosition(int position) {
        if (mQueue != null && mQueue.isShuffle() && mPlayer != null) {
            mQueue.prepareNextPosition(position);
        }
    }

    /**
     * Advances after a skip or a corrupted song. In repeat mode 1 a natural end restarts the same
     * song, while a forced skip still moves on. A jump is reported only when forced, and nothing
     * plays if the queue returns no next song.
     */
    private void nextInternal() {
        if (mQueue.getRepeatMode() == 1 && !mForced) {
            seekTo(0);
        } else {
            if (getCurrentPlayable() != null && mForced) {
                TimeTracker.notifySongEnd(getCurrentPlayable(), getDuration(), "jump", 0L);
            }
            // mPlayer is read unguarded here, so callers must already have a player.
            prepareNextPosition(mPlayer.getNextWindowIndex());
            if (mQueue != null && mQueue.getNextSong(mForced) != null) {
                mAdsController.updateSongsUntilNextAdValue();
                playCurrentTrack();
                MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
            }
        }

    }

    /**
     * Replaces the controller taken from the application in onCreate; every ad-gated action uses
     * this field afterwards.
     */
    protected void setAdsController(AdsController adsController) {
        mAdsController = adsController;
    }

    /**
     * Pauses without touching the queue; initCacheQueue replaces the queue right after in play.
     */
    private void resetPlayerState() {
        if (mPlayer != null) {
            mPlayer.pause();
        }

        UserUtils.onPlayEnded();
    }

    /**
     * Pauses, reports an exit for the current song, clears the current id here and in the
     * Quicklist. With removeNotification it also releases the player and nulls it, so the next
     * initPlayer builds a fresh one, then stops the service and leaves foreground. Without it the
     * player stays paused and alive.
     */
    public void stopService(boolean removeNotification) {
        if (mPlayer != null) {
            mPlayer.pause();
        }

        if (getCurrentPlayable() != null) {
            TimeTracker.notifySongEnd(getCurrentPlayable(), getDuration(), "exit", 0L);
        }

        changeCurrentPlayable(null);

        if (mQueue != null) {
            mQueue.getQuickList().setCurrentPlayingId("");
        }

        if (removeNotification) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            stopSelf();
            stopForeground(true);
        }

        UserUtils.onPlayEnded();
    }

    public boolean isBuffering() {
        return mPlayer != null && mPlayer.isBuffering();
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPlayer != null && mPlayer.isPaused();
    }

    public boolean isStopped() {
        return mPlayer != null && mPlayer.isStopped();
    }

    /**
     * Seeks within the current window. mForced is set so the discontinuity and state changes that
     * follow do not trigger auto-advance.
     */
    public void seekTo(int position) {
        if (mPlayer != null) {
            mForced = true;
            mPlayer.seekTo(position, mPlayer.getCurrentWindowIndex());
        }
    }

    /**
     * @return the position of the song stream
     */
    public int getPosition() {
        // Returns -1 when there is no player, or while buffering or stopped, because only the
        // playing and paused states count.
        return (mPlayer == null) || (!isPlaying() && !isPaused()) ?
                -1 : (int) mPlayer.getCurrentPosition();
    }

    /**
     * @return the position of the next song stream
     */
    public int getNextPosition(boolean onDemand) {
        // Lazily creates a queue from the Quicklist so callers get a real answer before play was
        // called; -1 only when no queue exists.
        initDefaultQueue();
        return mQueue != null ? mQueue.getNextPosition(onDemand) : -1;
    }

    /**
     * @return the duration of the song stream
     */
    public int getDuration() {
        return mPlayer == null ? 0 : (int) mPlayer.getDuration();
    }

    /**
     * @return the buffered position of the song stream
     */
    public int getBuffer() {
        return mPlayer == null ? 0 : (int) mPlayer.getBufferedPosition();
    }

    /**
     * Clamps the player's next index plus one to 0 or 1. Example: -1 becomes 0, 0 becomes 1, and 5
     * becomes 6, which is clamped to 1.
     */
    private int getNextWindowIndex() {
        int position = mPlayer.getNextWindowIndex() + 1;
        if (position > 1 || position < 0) {
            position = 1;
        }
        return position;
    }

    /**
     * Negative and zero indexes both become 0. Example: -1 gives 0, while 3 stays 3.
     */
    private int getPrevWindowIndex() {
        int position = mPlayer.getPrevWindowIndex();
        if (position < 1) {
            position = 0;
        }
        return position;
    }

    public String getCurrentPlayable() {
        // The queue's id wins whenever a queue exists, so mCurrentPlayable is only a fallback.
        return mQueue != null ? mQueue.getCurrentPlayable() : mCurrentPlayable;
    }

    public int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentWindowIndex() : -1;
    }

    /**
     * Builds a queue at the Quicklist's current position only when none exists, and syncs the
     * player's shuffle mode if a player is present.
     */
    private void initDefaultQueue() {
        if (mQueue == null) {
            QueueInterface queue = new QueueManagerBridge(
                    Quicklist.getInstance(),
                    Quicklist.getInstance().getCurrentPosition());
            mQueue = new PlayerCache(queue, this);
            if (mPlayer != null) {
                mPlayer.setShuffleModeEnabled(mQueue.isShuffle());
            }
        }
    }

    public QueueInterface getQueue() {
        return mQueue;
    }

    public PelletixPlayer getPelletixPlayer() {
        return mPlayer;
    }

    /**
     * Replaces the player without adding this service as its listener. initPlayer will not rebuild
     * while this field is non-null.
     */
    public void setPlayer(PelletixPlayer player) {
        mPlayer = player;
    }

    /**
     * Records the current song id, and whether the Quicklist's current track has an offline file
     * that exists. A null path, an empty path or a missing file all give false.
     */
    private void logTrackInCrashlytics() {
        if (mQueue != null && mQueue.peekCurrentSong() != null) {
            Crashlytics.setString("Last_played_song", mQueue.peekCurrentSong().getId());
            String offlineTrackPath = DatabaseHelper.getSongOfflinePath(Quicklist.getInstance().getCurrentTrack());
            boolean isDownloaded = !(offlineTrackPath == null ||
                    offlineTrackPath.equals("") ||
                    !new File(offlineTrackPath).exists());
            Crashlytics.setBool("last_played_song_is_downloaded", isDownloaded);
        }
    }

    /**
     * With the ads feature active, seeks to the start of the queue's window and sets
     * playWhenReady. Without it, steps back only when the queue is at its end, meaning no next
     * song but a previous one; otherwise it does nothing.
     */
    public void playCurrentTrack() {
        if (mAdsController != null && mAdsController.hasActiveFeature()) {
            if (mQueue != null && mQueue.peekCurrentSong() != null) {
                changeCurrentPlayable(mQueue.peekCurrentSong().getId());
                LogUtils.LOGD("Seek", "Seeked to position: " + mQueue.getIndex());
                mPlayer.seekTo(0, mQueue.getIndex());
                mPlayer.setPlayWhenReady(true);
            }
            logTrackInCrashlytics();
            UserUtils.onPlayStarted();
        } else if (mQueue != null && mQueue.peekNextSong() == null && mQueue.peekPrevSong() != null) {
            // prev routes through the ads controller, so it plays the previous song even without
            // an active feature.
            prev();
        }
    }

    /**
     * Clearing the mark lets the 30-second report fire again for the new song.
     */
    private void changeCurrentPlayable(String newId) {
        mCurrentPlayable = newId;
        mSongWasMarked = false;
    }

    private void registerMediaIntentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_AUDIO_BECOMING_NOISY fires when audio output is about to move to the speaker, for
        // example when headphones are unplugged.
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mMediaReceiver, intentFilter);
    }

    /**
     * Forwarded only when a player exists; otherwise the client is dropped.
     */
    public void registerRemoteControlClient(RemoteControlClient mRemoteControlClient) {
        if (mPlayer != null) {
            mPlayer.registerRemoteControlClient(mRemoteControlClient);
        }
    }

    /**
     * The message comes from the code's string lookup first, then the HTTP header text, and falls
     * back to the error type when it is still null or the code is -1. tryToFixError runs before
     * the flag is read. Example: a first 403 sets the flag, so nothing is posted and playback may
     * auto-advance. A following error clears it and is posted. A first 404 disables the song,
     * clears the flag and is posted at once.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        int errorCode = extractErrorCode(error);
        String errorStringID = StringUtils.getErrorMessage(errorCode) != null
                ? StringUtils.getErrorMessage(errorCode)
                : null;
        String errorMessage = errorStringID != null ? errorStringID : extractErrorMessage(error);
        errorMessage = (errorMessage == null || errorCode == -1) ? handleExoPlayerError(error) : errorMessage;

        tryToFixError(errorCode);

        logError(error, errorMessage);
        mPlayerEventsLogger.onPlayerError(error);
        setPlaybackState(PlaybackStateCompat.STATE_ERROR);

        if (!hasTriedToFixError()) {
            mMainThreadBus.post(new PlayerBusEvent(errorCode, errorMessage));
        } else if (!mForced) {
            autoAdvanceToNextTrack();
        }
    }

    /**
     * Reads the first value under the null header key, which in HttpURLConnection-style header
     * maps holds the status line; any other cause gives -1.
     */
    private int extractErrorCode(ExoPlaybackException error) {
        int errorCode = -1;
        if (error != null && error.getCause() instanceof HttpDataSource.InvalidResponseCodeException &&
                ((HttpDataSource.InvalidResponseCodeException) error.getCause()).headerFields != null &&
                ((HttpDataSource.InvalidResponseCodeException) error.getCause()).headerFields.get(null) != null) {
            String errorHeader = ((HttpDataSource.InvalidResponseCodeException) error.getCause()).headerFields.get(null).get(0);
            errorCode = StringUtils.extractErrorCode(errorHeader);
        }
        return errorCode;
    }

    @Nullable
    private String extractErrorMessage(ExoPlaybackException error) {
        String errorMessage = null;
        if (error != null && error.getCause() instanceof HttpDataSource.InvalidResponseCodeException &&
                ((HttpDataSource.InvalidResponseCodeException) error.getCause()).headerFields != null &&
                ((HttpDataSource.InvalidResponseCodeException) error.getCause()).headerFields.get(null) != null) {
            String errorHeader = ((HttpDataSource.InvalidResponseCodeException) error.getCause()).headerFields.get(null).get(0);
            errorMessage = StringUtils.extractErrorMessage(errorHeader);
        }
        return errorMessage;
    }

    private void logError(ExoPlaybackException error, String errorMessage) {
        // With a readable message, a new exception carrying that text is logged; otherwise the
        // original error is logged.
        if (errorMessage != null) {
            Crashlytics.logException(new Exception(errorMessage));
            LogUtils.LOGD("MediaSourceEventLogger", errorMessage);
        } else {
            Crashlytics.logException(error);
        }
    }

    /**
     * Handles a 401 or 403 by syncing the user plan. Other 4xx codes disable the current song and
     * clear the flag so the error is shown right away. Any other code except -1 goes to the cache
     * handler. Code -1 does nothing but still sets the flag. When the flag is already set it is
     * only cleared.
     */
    private void tryToFixError(int errorCode) {
        if (!hasTriedToFixError()) {
            mTriedToFix = true;
            switch (errorCode) {
                case 401:
                case 403:
                    authorizationErrorHandler();
                    break;
                default:
                    if (errorCode > 400 && errorCode < 500) {
                        // other client errors: disable the song
                        DatabaseHelper.setSongEnabled(mCurrentPlayable, false);
                        mTriedToFix = false;
                    } else if (errorCode != -1) {
                        defaultErrorHandler();
                    }
            }
        } else {
            mTriedToFix = false;
        }
    }

    /**
     * Returns null only for a null error. Types not listed, and TYPE_SOURCE without a queue, give
     * an empty string.
     */
    private String handleExoPlayerError(ExoPlaybackException error) {
        String errorMessage = null;
        if (error != null) {
            errorMessage = "";
            switch (error.type) {
                case ExoPlaybackException.TYPE_RENDERER:
                    errorMessage = getResources().getString(R.string.error_player_drm);
                    LogUtils.LOGE("MediaSourceEventLogger", "TYPE_RENDERER: " + errorMessage);
                    break;
                case ExoPlaybackException.TYPE_SOURCE:
                    if (mQueue != null) {
                        PlayerItem song = mQueue.peekCurrentSong();
                        // A local copy failing to play maps to the status 445 text rather than a
                        // network message.
                        if (song != null && (isStoredLocally(song.getMediaUrl()) ||
                                isStoredLocally(song.getNewStreamingUrl()) ||
                                isStoredLocally(song.getOfflinePath()))) {
                            errorMessage = getResources().getString(R.string.status_code_445);
                        } else if (!Utils.isOnline()) {
                            errorMessage = getResources().getString(R.string.no_internet);
                            // mForced is set before stop so the STATE_IDLE that follows is not
                            // treated as a corrupted song and skipped.
                            mForced = true;
                            mPlayer.stop();
                        } else if (error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
                            errorMessage = getResources().getString(R.string.weak_connection);
                        } else {
                            errorMessage = getResources().getString(R.string.connection_error);
                        }

                        LogUtils.LOGE("MediaSourceEventLogger", "TYPE_SOURCE: " + errorMessage);
                    }
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    errorMessage = error.getUnexpectedException().getMessage();
                    LogUtils.LOGE("MediaSourceEventLogger", "TYPE_UNEXPECTED: " + errorMessage);
                    break;
            }
        }
        return errorMessage;
    }

    /**
     * Only when the manifest_cache directory exists, a current song whose streaming URL points at
     * local storage has that URL dropped and the app cache deleted.
     */
    private void defaultErrorHandler() {
        File cacheDir = new File(Utils.getContext().getCacheDir(), "manifest_cache");
        if (cacheDir.exists()) {
            SongMin song = mQueue.peekCurrentSong();
            if (song != null && isStoredLocally(song.getNewStreamingUrl())) {
                song.setNewStreamingUrl(null);
                UserUtils.deleteCache(Utils.getContext());
            }
        }
    }

    private boolean isStoredLocally(String manifestUrl) {
        // The local-storage check is a substring match. Example: a path under /storage/emulated/0
        // matches, while an http URL without that word does not.
        return !StringUtils.isNullOrEmpty(manifestUrl) && manifestUrl.contains("storage");
    }

    private void authorizationErrorHandler() {
        ApiUtils.syncUserPlan();
        // The next song's streaming URL is cleared, not the current one's.
        SongMin song = mQueue.peekNextSong();
        if (song != null) {
            song.setNewStreamingUrl(null);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        mPlayerEventsLogger.onPositionDiscontinuity(reason);
        // Only natural transitions advance; forced seeks or skips, and changes while buffering,
        // are ignored.
        if (!mForced && !mPlayer.isBuffering()) {
            autoAdvanceToNextTrack();
        }
    }

    private boolean hasTriedToFixError() {
        return mTriedToFix;
    }

    /**
     * Logs the change, notifies the bus and broadcast listeners, and maps the state to the session
     * before the per-state handling. The state is stored and the notification refreshed at the
     * end.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        mPlayerEventsLogger.onPlayerStateChanged(playWhenReady, playbackState);
        mMainThreadBus.post(new PlayerStateEvent(playbackState));
        notifyPlayerStateChanged("ro.pelletix.music.action.playstatechanged");

        int state = getState(playbackState);
        setPlaybackState(state);

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (mNotificationController != null) {
                    mNotificationController.updateRemoteViews(true);
                }
                break;
            case Player.STATE_IDLE:
                TimeTracker.notifySongEnd(getCurrentPlayable(), getDuration(), "natural", 0L);
                LogUtils.LOGD("MediaSourceEventLogger", "mforced = " + mForced);
                // An idle player that was not stopped on purpose is treated as a corrupted song
                // and skipped.
                if (!mForced) {
                    LogUtils.LOGE("MediaSourceEventLogger", "Corrupted Song " + getCurrentPlayable());
                    nextInternal();
                }
                break;
            case Player.STATE_READY:
                // Reaching READY ends the forced window, closes the play interaction and starts
                // the 30-second tracking.
                mForced = false;
                stopNewRelicInteraction();
                mNewRelicInteractionId = NEW_RELIC_DEFAULT_INTERACTION_ID;
                startTrackingSong();
                if (mQueue != null && !isPaused()) {
                    mQueue.onPlayerReady();
                }
                break;
            case Player.STATE_ENDED:
                // STATE_ENDED is handled once per entry. Example: two ENDED callbacks in a row
                // find previousPlaybackPosition already 4, so the second is ignored.
                if (previousPlaybackPosition != playbackState) {
                    // Only repeat mode 2, shuffle, or a next position of -2 advance here; other
                    // endings just stop tracking.
                    if (mQueue.getRepeatMode() == 2
                            || mQueue.isShuffle() || mQueue.getNextPosition(true) == -2) {
                        LogUtils.LOGD("MediaSourceEventLogger", "state ended and radio");
                        autoAdvanceToNextTrack();
                    }
                    stopTrackingSong();
                }
                break;
            default:
                //noop
                break;
        }

        previousPlaybackPosition = playbackState;
        if (mNotificationController != null) {
            mNotificationController.updateRemoteViews(true);
        }
    }

    /**
     * Both IDLE and ENDED are reported as paused, and READY counts as playing only when
     * playWhenReady is set.
     */
    public int getState(int state) {
        if (mPlayer == null) {
            return PlaybackStateCompat.STATE_NONE;
        }
        switch (state) {
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_READY:
                return (mPlayer.getPlayWhenReady())
                        ? PlaybackStateCompat.STATE_PLAYING
                        : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_IDLE:
                return PlaybackStateCompat.STATE_PAUSED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    public MediaSessionCompat getSession() {
        return mSession;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        mPlayerEventsLogger.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        mPlayerEventsLogger.onLoadingChanged(isLoading);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        mPlayerEventsLogger.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        mPlayerEventsLogger.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * The queue and the player are toggled independently, each only when it exists.
     */
    public void doShuffleToggle() {
        if (mQueue != null) {
            mQueue.doShuffleToggle();
        }
        if (mPlayer != null) {
            mPlayer.doToggleShuffle();
        }
    }

    /**
     * The initial bitrate is read once, when the player is built, so a later network change does
     * not alter this selector.
     */
    private void initializeTrackSelector() {
        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new PelletixAdaptiveTrackSelector.Factory(
                        PelletixPlayer.BANDWIDTH_METER,
                        getInitialBitrate(),
                        10000,
                        25000,
                        25000,
                        0.75f);

        mDefaultTrackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
    }

    private int getInitialBitrate() {
        // Example: 128000 by default, raised to 800000 when Wi-Fi is connected at creation time.
        int initialBitrate = 128000;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.isConnected()) {
                initialBitrate = 800000;
            }
        }
        return initialBitrate;
    }

    private void notifyPlayerStateChanged(String action) {
        // Implicit broadcast carrying only the action string.
        Intent i = new Intent(action);
        sendBroadcast(i);
    }

    /**
     * Cancels any earlier task, then polls position once a second. The song is reported once it
     * reaches 30000 ms. Example: a song paused at 29 s keeps polling until playback passes 30 s,
     * then reports and stops. A song already marked stops on its first poll.
     */
    private void startTrackingSong() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getPosition() >= 30000 && !mSongWasMarked && getCurrentPlayable() != null) {
                            TimeTracker.notify30(getCurrentPlayable());
                            UserUtils.setUserPlayedFirstSongFlag();
                            mSongWasMarked = true;
                            // Runnable has no cancel method, so this cancels the enclosing
                            // TimerTask.
                            cancel();
                        }
                        if (mSongWasMarked) {
                            cancel();
                        }
                    }
                });
            }
        };

        // Polls every 1000 ms starting at once. The Timer's own thread posts each check to the main thread.
        mTimer.schedule(mTimerTask, 0, 1000);
        TimeTracker.startTrack();
    }

    /**
     * purge drops cancelled tasks from the timer's queue so they do not pile up across songs.
     */
    private void stopTrackingSong() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.purge();
        }
    }

    /**
     * Clears mForced and reports a natural end. In repeat mode 1 it restarts the song. Otherwise
     * it advances the queue unforced, updates the id and keeps the player going. mQueue and
     * mPlayer are read unguarded at the start, so both must exist.
     */
    protected void autoAdvanceToNextTrack() {
        mForced = false;
        TimeTracker.notifySongEnd(getCurrentPlayable(), getDuration(), "natural", 0L);

        if (mQueue.getRepeatMode() == 1) {
            seekTo(0);
        } else {
            prepareNextPosition(mPlayer.getCurrentWindowIndex());
            if (mQueue != null && mQueue.getNextSong(mForced) != null) {
                changeCurrentPlayable(mQueue.getCurrentPlayable());
                mAdsController.updateSongsUntilNextAdValue();

                MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");

                mPlayer.setPlayWhenReady(true);
            }
        }

        if (mNotificationController != null) {
            mNotificationController.updateRemoteViews(true);
        }

        if (mQueue != null) {
            mQueue.onPlayerReady();
        }
    }

    /**
     * Only a real interaction id is ended, never the sentinel or null.
     */
    public void stopNewRelicInteraction() {
        if (!NEW_RELIC_DEFAULT_INTERACTION_ID.equals(mNewRelicInteractionId) &&
                mNewRelicInteractionId != null) {
            NewRelic.endInteraction(mNewRelicInteractionId);
        }
    }

    private void startNewRelicPlayInteraction() {
        // Ends any open interaction first, so at most one is in flight.
        stopNewRelicInteraction();
        mNewRelicInteractionId = NewRelic.startInteraction("Play");
    }

    /**
     * Counts headset hook clicks within a 300 ms window; other media buttons fall through to the
     * default handling, which calls onPlay, onPause and the skip methods.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        private static final int REMOTE_CLICK_SLEEP_TIME_MS = 300;
        private Handler mHandler;
        private int mClickCount;

        MediaSessionCallback() {
            // The no-argument Handler binds to the creating thread's Looper, so debounced clicks
            // run on that thread.
            mHandler = new Handler();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            KeyEvent ke = (KeyEvent)mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (ke.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                // Only ACTION_UP clicks that are not long presses count, but every headset hook
                // event returns true so the default handling never sees it.
                if (ke.getAction() == KeyEvent.ACTION_UP) {
                    if (!ke.isLongPress()) {
                        onRemoteClick();
                    }
                }
            } else {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
            return true;
        }

        /**
         * Each click restarts the delay. Example: two clicks 200 ms apart lead to one run with a
         * count of 2, which skips forward.
         */
        private void onRemoteClick() {
            mClickCount++;
            mHandler.removeCallbacks(mButtonHandler);
            mHandler.postDelayed(mButtonHandler, REMOTE_CLICK_SLEEP_TIME_MS);
        }

        // one click toggles play, two skip forward, more skip back
        private final Runnable mButtonHandler = new Runnable() {
            @Override
            public void run() {
                if (mClickCount == 1) {
                    togglePlay();
                } else if (mClickCount == 2) {
                    onSkipToNext();
                } else {
                    onSkipToPrevious();
                }
                // Resets so the next burst of clicks counts from zero.
                mClickCount = 0;
            }
        };

        @Override
        public void onPlay() {
            resume();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onSkipToNext() {
            next();
        }

        @Override
        public void onSkipToPrevious() {
            prev();
        }
    }

    /**
     * Chooses by isPlaying, so a buffering or stopped player resumes rather than pauses.
     */
    private void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

}
