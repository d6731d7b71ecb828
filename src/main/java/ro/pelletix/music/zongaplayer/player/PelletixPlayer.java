/*
 * Wraps an ExoPlayer instance for audio playback and ties it to Android audio focus, a volume fade
 * helper, and Wi-Fi and wake locks. Most public calls first run init, which builds the player
 * lazily, so a failed build or an earlier release is retried on the next call. Starting playback
 * prepares the source and requests focus, and playWhenReady is set only once focus is granted.
 * Focus callbacks arriving through onAudioFocusChange then pause, duck or resume the player. Three
 * flags, mostly updated under mFocusLock, record whether playback is authorized, delayed, or due
 * to resume on regain; pause clears them and abandons focus.
 */
package ro.pelletix.music.zongaplayer.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

import ro.pelletix.music.Config;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class PelletixPlayer implements AudioManager.OnAudioFocusChangeListener {

  /**
   * Shared by every instance; in this class it only feeds the HTTP source that fetches DRM
   * licenses.
   */
  public static final AudioBandwidthMeter BANDWIDTH_METER = new AudioBandwidthMeter();
  public static final int MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 10000;

  public static final int MIN_DURATION_FOR_QUALITY_INCREASE_MS = 10000;

  /**
   * A constant indicating an undefined window index for the media source.
   */
  public static final int UNDEFINED_WINDOW_INDEX = -1;
  public static final String PLAYER_USER_AGENT_NAME = "PelletixPlayer";
  /**
   * Disk cache of at most 500 MiB (500 * 1024 * 1024 bytes) under the app cache directory,
   * evicting least recently used entries first; it is built when the class loads, so
   * Utils.getContext() must already return a context at that point.
   */
  public static final SimpleCache CACHE = new SimpleCache(
      new File(Utils.getContext().getCacheDir(), "media_cache"),
      new LeastRecentlyUsedCacheEvictor(500 * 1024 * 1024));
  private static final String TAG = PelletixPlayer.class.getSimpleName();
  private Context mContext;
  private SimpleExoPlayer mPlayer;
  private DefaultTrackSelector mDefaultTrackSelector;
  private String mUserAgent;

  private AudioManager mAudioManager;
  private AudioFocusRequest mAudioFocusRequest;

  private VolumeEffectsController mVolumeEffectsController;
  /**
   * Set when the focus request comes back delayed; a later AUDIOFOCUS_GAIN then starts playback.
   */
  private boolean mPlaybackDelayed = false;
  /**
   * Set by a transient focus loss that paused active audio, so the next gain resumes it; a
   * permanent loss or releaseResources clears it.
   */
  private boolean mResumeOnFocusGain = false;
  /**
   * True only between a granted focus request and the next pause, failure, delay or abandon;
   * callers can also read or overwrite it through hasAudioFocusGranted and setAudioFocusGranted.
   */
  private boolean mPlaybackNowAuthorized = false;
  /**
   * Serializes flag updates made from focus request results and from focus callbacks.
   */
  private final Object mFocusLock = new Object();

  private Handler mHandler;
  private Runnable mReleaseWakeLockRunnable;
  private PowerManager.WakeLock mWakeLock;
  private WifiManager.WifiLock mWifiLock;

  /**
   * @param context Context
   */
  public PelletixPlayer(Context context, DefaultTrackSelector trackSelector) {
    mContext = context;
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Bound to the constructing thread's looper, so that thread needs one; it carries DRM events
    // and the delayed wake-lock task.
    mHandler = new Handler();
    mDefaultTrackSelector = trackSelector;
    init();
  }

  /**
   * Does work only while there is no player: after construction, after a failed DRM setup, or
   * after release(). Each such run also replaces the fade controller and the wake-lock task.
   */
  private void init() {
    if (mPlayer == null) {
      mUserAgent = Util.getUserAgent(mContext, PLAYER_USER_AGENT_NAME);
      initExoPlayer();
      initAudioListeners();
      initReleaseWakeLockRunnable();
    }
  }

  /**
   * Prepares the source and asks for focus; the player starts only if focus is granted now or on a
   * later gain, while the Wi-Fi lock is taken either way.
   */
  public void play(MediaSource dataSource) {
    init();
    if (mPlayer == null) {
      return;
    }
    mPlayer.prepare(dataSource);
    requestAudioFocusAndPlay();
    acquireWifiLock();
  }

  /**
   * Stops output first, then cancels fades, clears focus flags, schedules the wake-lock release
   * and drops the Wi-Fi lock, and finally gives up focus so no later gain callback restarts
   * playback.
   */
  public void pause() {
    init();
    setPlayWhenReady(false);
    releaseResources();
    abandonAudioFocus();
  }

  /**
   * Frees the player and nulls it; the next call that runs init builds a fresh one, so listeners
   * added to the old player must be added again.
   */
  public void release() {
    if (mPlayer != null) {
      mPlayer.release();
      mPlayer = null;
    }
  }

  /**
   * Touches only the player: audio focus, fades and locks keep their state.
   */
  public void stop() {
    if (mPlayer != null) {
      mPlayer.stop();
      mPlayer.setPlayWhenReady(false);
    }
  }

  /**
   * Re-requests focus for the source already prepared; playback restarts only if focus is granted.
   */
  public void resume() {
    init();
    requestAudioFocusAndPlay();
  }

  public void addListener(Player.EventListener listener) {
    if (mPlayer != null) {
      mPlayer.addListener(listener);
    }
  }

  public void removeListener(Player.EventListener listener) {
    if (mPlayer != null) {
      mPlayer.removeListener(listener);
    }
  }

  /**
   * Returns UNDEFINED_WINDOW_INDEX (-1) when there is no player.
   */
  public int getCurrentWindowIndex() {
    return mPlayer != null ? mPlayer.getCurrentWindowIndex() : UNDEFINED_WINDOW_INDEX;
  }

  public int getPlaybackState() {
    return mPlayer != null ? mPlayer.getPlaybackState() : Player.STATE_IDLE;
  }

  public void setPlayWhenReady(boolean playWhenReady) {
    if (mPlayer != null) {
      mPlayer.setPlayWhenReady(playWhenReady);
    }
  }

  public boolean hasAudioFocusGranted() {
    return mPlaybackNowAuthorized;
  }

  public void setAudioFocusGranted(boolean isGranted) {
    mPlaybackNowAuthorized = isGranted;
  }

  public boolean getPlayWhenReady() {
    return mPlayer != null ? mPlayer.getPlayWhenReady() : false;
  }

  /**
   * Playing is READY with playWhenReady true, paused is READY with it false; without a player the
   * state reads as IDLE, which counts as stopped.
   */
  public boolean isPlaying() {
    return getPlaybackState() == Player.STATE_READY && getPlayWhenReady();
  }

  public boolean isBuffering() {
    return getPlaybackState() == Player.STATE_BUFFERING;
  }

  public boolean isPaused() {
    return getPlaybackState() == Player.STATE_READY && !getPlayWhenReady();
  }

  public boolean isStopped() {
    return getPlaybackState() == Player.STATE_IDLE;
  }

  /**
   * A window index past the timeline end makes ExoPlayer throw IllegalSeekPositionException, and
   * the seek is retried one window earlier; for example, index 5 in a five-window timeline falls
   * back to 4. A second failure is not caught.
   */
  public void seekTo(long positionMs, int windowIndex) {
    init();
    if (mPlayer == null) {
      return;
    }
    try {
      mPlayer.seekTo(windowIndex, positionMs);
    } catch (IllegalSeekPositionException exc) {
      mPlayer.seekTo(windowIndex - 1, positionMs);
    }
  }

  /**
   * Seeks within the current window.
   */
  public void seekTo(long positionMs) {
    init();
    if (mPlayer == null) {
      return;
    }
    mPlayer.seekTo(positionMs);
  }

  /**
   * Runs the same steps as play.
   */
  public void prepare(MediaSource mediaSource) {
    init();
    if (mPlayer == null) {
      return;
    }
    mPlayer.prepare(mediaSource);
    requestAudioFocusAndPlay();
    acquireWifiLock();
  }

  /**
   * Flips only shuffle and leaves the repeat mode as it is, unlike setShuffleModeEnabled.
   */
  public void doToggleShuffle() {
    init();
    if (mPlayer == null) {
      return;
    }
    mPlayer.setShuffleModeEnabled(!mPlayer.getShuffleModeEnabled());
  }

  /**
   * Couples repeat mode to shuffle: on gives REPEAT_MODE_ALL, off gives REPEAT_MODE_OFF, which
   * also clears a repeat-one set by setRepeatCurrent.
   */
  public void setShuffleModeEnabled(boolean isShuffleModeEnabled) {
    if (mPlayer != null) {
      mPlayer.setShuffleModeEnabled(isShuffleModeEnabled);
      mPlayer.setRepeatMode(isShuffleModeEnabled ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }
  }

  /**
   * Turning this off sets REPEAT_MODE_OFF even when shuffle had set repeat-all.
   */
  public void setRepeatCurrent(boolean repeatCurrent) {
    if (mPlayer != null) {
      mPlayer.setRepeatMode(repeatCurrent ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }
  }

  /**
   * These three return 0 without a player; ExoPlayer's own duration is C.TIME_UNSET while it is
   * unknown.
   */
  public long getDuration() {
    return mPlayer != null ? mPlayer.getDuration() : 0;
  }

  public long getCurrentPosition() {
    return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
  }

  public long getBufferedPosition() {
    return mPlayer != null ? mPlayer.getBufferedPosition() : 0;
  }

  /**
   * Dispatches each focus change to its handler; codes not listed are only logged.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    LogUtils.LOGI(TAG, "OnAudioFocusChange " + focusChange);
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        onAudioFocusGain();
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        onAudioFocusLossTransientCanDuck();
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        onAudioFocusLossTransient();
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        onAudioFocusLoss();
        break;
    }
  }

  /**
   * Legacy focus request on the music stream, which returns granted or failed at once.
   */
  @SuppressWarnings("deprecation")
  private int requestFocusOnPreAndroidO() {
    // Request audio focus for playback
    return mAudioManager.requestAudioFocus(this,
        // Use the music stream.
        AudioManager.STREAM_MUSIC,
        // Request permanent focus.
        AudioManager.AUDIOFOCUS_GAIN);
  }

  /**
   * Builds an API 26 request for media music with delayed gain allowed, so the result may be
   * AUDIOFOCUS_REQUEST_DELAYED; the request is kept for abandonAudioFocus.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  private int requestFocusOnOreo() {
    AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder().setUsage(
        AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
    // new Handler() needs a looper on this thread, so one is prepared when missing; focus
    // callbacks then run on that looper.
    if (Looper.myLooper() == null) {
      Looper.prepare();
    }
    mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(
        mPlaybackAttributes)
        .setAcceptsDelayedFocusGain(true)
        .setOnAudioFocusChangeListener(this,
            // Focus changes are delivered on the calling thread's looper
            new Handler())
        .build();
    return mAudioManager.requestAudioFocus(mAudioFocusRequest);
  }

  private int requestAudioFocus() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? requestFocusOnOreo()
        : requestFocusOnPreAndroidO();
  }

  /**
   * Starts playback and fades the volume up from its current level.
   */
  private void onAudioFocusGranted() {
    mPlaybackNowAuthorized = true;
    setPlayWhenReady(true);
    if (mVolumeEffectsController != null) {
      mVolumeEffectsController.fadeIn();
    }
  }

  private void onAudioFocusDelayed() {
    mPlaybackDelayed = true;
    mPlaybackNowAuthorized = false;
  }

  public void releaseResources() {
    if (mVolumeEffectsController != null) {
      mVolumeEffectsController.release();
    }
    mResumeOnFocusGain = false;
    mPlaybackNowAuthorized = false;
    releaseWakeLock();
    releaseWifiLock();
  }

  /**
   * The request is made outside the lock and its result applied under it: failure leaves playback
   * stopped, a grant starts it, and a delay waits for AUDIOFOCUS_GAIN.
   */
  private void requestAudioFocusAndPlay() {
    int response = requestAudioFocus();

    synchronized (mFocusLock) {
      switch (response) {
        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
          mPlaybackNowAuthorized = false;
          break;
        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
          onAudioFocusGranted();
          break;
        case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
          onAudioFocusDelayed();
          break;
      }
    }
  }

  /**
   * Uses the stored request on API 26 and later, and the legacy call otherwise, including when no
   * request was ever built.
   */
  private void abandonAudioFocus() {
    if (mAudioManager != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAudioFocusRequest != null) {
        mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
      } else {
        mAudioManager.abandonAudioFocus(this);
      }
    }
    mPlaybackNowAuthorized = false;
  }

  private void onAudioFocusGain() {
    // Because && binds tighter than ||, a set mResumeOnFocusGain resumes on its own, while a
    // pending delayed grant resumes together with the state check. Both flags are cleared so a
    // repeated gain only fades in.
    if ((!isPlaying() || !isBuffering()) && mPlaybackDelayed || mResumeOnFocusGain) {
      synchronized (mFocusLock) {
        mPlaybackDelayed = false;
        mResumeOnFocusGain = false;
      }
      setPlayWhenReady(true);
    }

    // Fades in after every gain, which undoes a duck.
    if (mVolumeEffectsController != null) {
      mVolumeEffectsController.fadeIn();
    }
  }

  /**
   * On permanent loss, pauses and clears both flags so a later gain does not restart playback.
   */
  private void onAudioFocusLoss() {
    if (isPlaying() || isBuffering()) {
      synchronized (mFocusLock) {
        mResumeOnFocusGain = false;
        mPlaybackDelayed = false;
      }
      setPlayWhenReady(false);
    }
  }

  /**
   * On temporary loss, pauses but marks playback to resume on the next gain.
   */
  private void onAudioFocusLossTransient() {
    if (isPlaying() || isBuffering()) {
      synchronized (mFocusLock) {
        mResumeOnFocusGain = true;
        mPlaybackDelayed = false;
      }

      setPlayWhenReady(false);
    }
  }

  /**
   * Ducking lowers the volume to the fade floor of 0.2 instead of pausing.
   */
  private void onAudioFocusLossTransientCanDuck() {
    if (isPlaying() && mVolumeEffectsController != null) {
      mVolumeEffectsController.fadeOut();
    }
  }

  private void initExoPlayer() {
    try {
      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = buildDrmSessionManager();
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext, drmSessionManager,
          DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

      // Buffers between 60 s and 120 s of media, and starts after 2.5 s is buffered, or 5 s after
      // a rebuffer; -1 leaves the byte target to ExoPlayer, and true lets time thresholds win over
      // size. Memory comes from 64 KiB segments trimmed on reset.
      DefaultLoadControl loadControl = new DefaultLoadControl(
          new DefaultAllocator(true, 65536),
          60000, 120000,
          2500,
          5000,
          -1,
          true);

      mPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, mDefaultTrackSelector,
          loadControl);
    } catch (UnsupportedDrmException exc) {
      Crashlytics.logException(new Exception("UnsupportedDrmException " + exc.getLocalizedMessage()));
      LogUtils.LOGE(TAG, "UnsupportedDrmException " + exc.getLocalizedMessage());
    }
  }

  /**
   * Returns 0 without a player, unlike getCurrentWindowIndex; the player itself returns
   * C.INDEX_UNSET when there is no next or previous window.
   */
  public int getNextWindowIndex() {
    return mPlayer != null ? mPlayer.getNextWindowIndex() : 0;
  }

  public int getPrevWindowIndex() {
    return mPlayer != null ? mPlayer.getPreviousWindowIndex() : 0;
  }

  /**
   * Sets up ClearKey DRM whose license requests go over HTTP with the player's user agent; events
   * are posted to mHandler with no listener attached.
   */
  private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager()
      throws UnsupportedDrmException {
    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(mUserAgent,
        BANDWIDTH_METER);
    HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(Config.onBranch("https://drm-edge.streaming.example/drm/"),
        dataSourceFactory);

    return new DefaultDrmSessionManager<>(C.CLEARKEY_UUID,
        FrameworkMediaDrm.newInstance(C.CLEARKEY_UUID), drmCallback, null, mHandler, null);
  }

  private void initAudioListeners() {
    mVolumeEffectsController = new VolumeEffectsController();
  }

  private void initReleaseWakeLockRunnable() {
    mReleaseWakeLockRunnable = new Runnable() {
      @Override
      public void run() {
        if (mWakeLock != null) {
          if (mWakeLock.isHeld()) {
          }
        }
      }
    };
  }

  private void acquireWakeLock() {
    if (mContext != null) {
      PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
      if (powerManager != null) {
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.setReferenceCounted(false);
        if (!mWakeLock.isHeld()) {
          LogUtils.LOGI(TAG, "Acquiring WAKE lock!");
        }
        if (mHandler != null && mReleaseWakeLockRunnable != null) {
          mHandler.removeCallbacks(mReleaseWakeLockRunnable);
        }
      }
    }
  }

  private void releaseWakeLock() {
    LogUtils.LOGI(TAG, "WAKE lock release scheduled to execute in 5 seconds!");
    mHandler.postDelayed(mReleaseWakeLockRunnable, 5000);
  }

  /**
   * The lock is created once from the application context and is not reference counted, so one
   * release frees it after any number of acquires; nothing is acquired in offline mode or while it
   * is already held.
   */
  private void acquireWifiLock() {
    if (mContext != null && mContext.getApplicationContext() != null) {
      if (mWifiLock == null) {
        WifiManager wm = (WifiManager) mContext.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
          mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
          mWifiLock.setReferenceCounted(false);
        }
      }
      if (mWifiLock != null && !mWifiLock.isHeld() && !UserUtils.isOfflineMode()) {
        LogUtils.LOGI(TAG, "Acquiring WIFI lock!");
        mWifiLock.acquire();
      }
    }
  }

  private void releaseWifiLock() {
    try {
      if (mWifiLock != null) {
        if (mWifiLock.isHeld()) {
          LogUtils.LOGE(TAG, "WIFI lock released!");
          mWifiLock.release();
        }
      }
    } catch (Throwable exc) {

    }
  }

  public void registerRemoteControlClient(RemoteControlClient mRemoteControlClient) {
    if (mAudioManager == null) {
      LogUtils.LOGE(TAG, "Audio manager is null, not registering any remote client.");
    } else {
      mAudioManager.registerRemoteControlClient(mRemoteControlClient);
    }
  }

  public boolean getShuffleModeEnabled() {
    return mPlayer != null && mPlayer.getShuffleModeEnabled();
  }

  /**
   * Controls the audio around the focus gained or lost.
   */
  private class VolumeEffectsController {

    /**
     * Fade-in rises 0.01 and fade-out falls 0.05 per 10 ms step, between 0.2 and 1.0. A full
     * fade-in from 0.2 takes about 80 steps, or 0.8 s, and a full fade-out from 1.0 about 16
     * steps, or 0.16 s.
     */
    private static final float VOLUME_INCREASE_UNIT = 0.01f;
    private static final float VOLUME_DECREASE_UNIT = 0.05f;
    private static final float VOLUME_MIN_VALUE = 0.2f;
    private static final float VOLUME_MAX_VALUE = 1.0f;
    private static final int VOLUME_ADJUST_DELAY_MILLIS = 10;

    private Runnable mFadeInTask;
    private Runnable mFadeOutTask;
    /**
     * Starts at full volume and carries over between fades, so each fade continues from wherever
     * the other one stopped.
     */
    private float mCurrentVolume = VOLUME_MAX_VALUE;
    private Handler mTimerHandler;

    public VolumeEffectsController() {
      mTimerHandler = new Handler();
    }

    /**
     * Cancels a running fade-out, then runs the first step at once on the caller's thread, with
     * later steps coming from mTimerHandler. At 1.0 the first step clamps and posts nothing more.
     */
    public void fadeIn() {
      if (mTimerHandler != null) {
        mTimerHandler.removeCallbacks(mFadeOutTask);
        mFadeInTask = getFadeInRunnable();
        mFadeInTask.run();
      }
    }

    public void fadeOut() {
      if (mTimerHandler != null) {
        mTimerHandler.removeCallbacks(mFadeInTask);
        mFadeOutTask = getFadeOutRunnable();
        mFadeOutTask.run();
      }
    }

    /**
     * Cancels pending steps; the volume stays where the fade stopped.
     */
    public void release() {
      if (mTimerHandler != null) {
        if (mFadeInTask != null) {
          mTimerHandler.removeCallbacks(mFadeInTask);
        }
        if (mFadeOutTask != null) {
          mTimerHandler.removeCallbacks(mFadeOutTask);
        }
      }
    }

    /**
     * Each step reposts whatever the field mFadeInTask holds until the volume clamps at 1.0, then
     * pushes the new volume to the player.
     */
    private Runnable getFadeInRunnable() {
      return new Runnable() {
        @Override
        public void run() {
          mCurrentVolume = mCurrentVolume + VOLUME_INCREASE_UNIT;
          if (mCurrentVolume > VOLUME_MAX_VALUE) {
            mCurrentVolume = VOLUME_MAX_VALUE;
          } else {
            mTimerHandler.postDelayed(mFadeInTask, VOLUME_ADJUST_DELAY_MILLIS);
          }
          if (mPlayer != null) {
            mPlayer.setVolume(mCurrentVolume);
          }
        }
      };
    }

    /**
     * Mirrors the fade-in step, reposting mFadeOutTask until the volume clamps at 0.2.
     */
    private Runnable getFadeOutRunnable() {
      return new Runnable() {
        @Override
        public void run() {
          mCurrentVolume = mCurrentVolume - VOLUME_DECREASE_UNIT;
          if (mCurrentVolume < VOLUME_MIN_VALUE) {
            mCurrentVolume = VOLUME_MIN_VALUE;
          } else {
            mTimerHandler.postDelayed(mFadeOutTask, VOLUME_ADJUST_DELAY_MILLIS);
          }
          if (mPlayer != null) {
            mPlayer.setVolume(mCurrentVolume);
          }
        }
      };
    }
  }

}
