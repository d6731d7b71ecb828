/*
 * Keeps the radio screen's mini player in step with the shared PlayerController and Quicklist.
 * RadioActivity calls onCreate first, which binds the views and creates the RenderScript context,
 * then onResume and onPause in pairs, and onDestroy last. While resumed, a player broadcast
 * receiver redraws the bar on meta, play-state and queue changes, and a handler polls the playback
 * position once a second for the progress bar. Covers load through LoadImageThumbAsyncTask: each
 * new cover cancels the previous load, and mShownCover prevents the same cover from being fetched
 * again on every redraw.
 */
package ro.pelletix.music.ui.radio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v8.renderscript.RenderScript;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.SlidingPlayer;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * The mini player at the bottom of the radio screen: the playing song's cover, title and artist,
 * play/pause, next, a favourite pin, a way to the queue and a thin progress bar. The cover is also
 * blurred into the bar's background. RadioActivity drives it through its lifecycle methods.
 */
public class Slider {

    /**
     * Milliseconds between progress updates; the updater reposts itself at this rate until onPause
     * removes it.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * Views of the bar, filled by the ButterKnife binding in onCreate. The null checks on
     * mPlayerContainer and mProgressTop guard against using them before binding or after
     * unbinding.
     */
    View mPlayerContainer;
    TextView mSongTitle;
    TextView mArtistTitle;
    ImageButton mPlay;
    ImageButton mNext;
    SquareImageViewPicasso mSongThumb;
    ProgressBar mProgressTop;
    ImageView mPlayerPin;
    ImageView mPlayerQuicklist;

    private final SlidingPlayer mSlidingPlayer;
    private final RadioActivity mActivity;
    private Unbinder mUnbinder;
    /**
     * Created in onCreate and destroyed in onDestroy; SongThumbTask uses it on a background thread
     * to blur the cover.
     */
    RenderScript mRenderScript;

    /**
     * The id shown when nothing is playing yet, from the saved state of the screen.
     */
    private String mSavedPlayable;
    /**
     * The cover URL last requested, or null after the placeholder was shown; loadThumb compares
     * against it to avoid reloading the same image.
     */
    private String mShownCover;
    /**
     * The newest cover load, kept so it can be cancelled by the next load or by onDestroy.
     */
    private LoadImageThumbAsyncTask mThumbTask;
    /**
     * Bound to the looper of the thread that builds the Slider, so the progress updater runs on
     * that thread.
     */
    private final Handler mHandler = new Handler();

    public Slider(SlidingPlayer slidingPlayer, RadioActivity activity) {
        mSlidingPlayer = slidingPlayer;
        mActivity = activity;
    }

    public void onCreate() {
        // Binding has to come before the listeners below, which are set on the bound buttons.
        mUnbinder = ButterKnife.bind(this, mSlidingPlayer);
        // Uses the application context, so the RenderScript context does not keep a reference to
        // the activity.
        mRenderScript = RenderScript.create(mActivity.getApplicationContext());
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.getInstance().togglePause();
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.getInstance().next();
            }
        });
        mPlayerPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        mPlayerQuicklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity in the
                // task and closes the screens above it, instead of starting a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivity.startActivity(intent);
            }
        });
    }

    public void onResume(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved id is used only when the player reports nothing playing (see getShownId).
            mSavedPlayable = savedInstanceState.getString("currentPlayable");
        }
        // Registered here and unregistered in onPause, so the two calls must pair; updateUi then
        // redraws at once, since broadcasts sent while paused were missed.
        Utils.registerPlayerReciver(mActivity, mPlayerReceiver);
        updateUi();
        // Starts the once-a-second progress loop.
        mHandler.post(mProgressUpdater);
    }

    public void onPause() {
        // Stops the progress loop before the receiver goes away.
        mHandler.removeCallbacks(mProgressUpdater);
        mActivity.unregisterReceiver(mPlayerReceiver);
    }

    public void onDestroy() {
        if (mThumbTask != null) {
            // cancel(true) keeps a cover still loading from reaching the bar after the screen is
            // gone.
            mThumbTask.cancel(true);
        }
        // After this the views and the RenderScript context are released, so onDestroy must be the
        // last call on this object.
        mUnbinder.unbind();
        mRenderScript.destroy();
        mRenderScript = null;
    }

    /**
     * Songs without a downloaded copy may stop playing, so the bar is brought up to date.
     */
    public void offlineModeEnabled() {
        updateUi();
    }

    /**
     * Playback failed: the bar shows the paused state.
     */
    public void onPlayerErrorReceived() {
        if (mPlay != null) {
            mPlay.setImageResource(R.drawable.mini_player_play);
        }
    }

    private String getShownId() {
        // Fallback order: the player's current id, then the id saved with the screen's state, then
        // UserUtils.getFirstSong(); an empty id counts as missing. For example, with nothing
        // playing and no saved state, the first song is shown.
        String id = PlayerController.getInstance().getCurrentPlayable();
        if (id == null || id.isEmpty()) {
            id = mSavedPlayable != null ? mSavedPlayable : UserUtils.getFirstSong();
        }
        return id;
    }

    private void updateUi() {
        // Nothing can be drawn before the views are bound or after they are unbound.
        if (mPlayerContainer == null) {
            return;
        }
        // The button shows pause while music plays and play otherwise.
        mPlay.setImageResource(PlayerController.getInstance().isPlaying() ? R.drawable.mini_player_pause
                : R.drawable.mini_player_play);
        SongMin song = Quicklist.getInstance().getSongMinById(getShownId());
        if (song == null) {
            // A public radio stream has no song: its title stands in, without a pin.
            Radio radio = Quicklist.getInstance().isPublicStream()
                    ? DatabaseHelper.getRadioById(Quicklist.getInstance().getRadioStreamId()) : null;
            mSongTitle.setText(radio != null ? radio.getTitle() : "");
            mArtistTitle.setText("");
            mPlayerPin.setVisibility(View.GONE);
            // A null cover makes loadThumb show the placeholder.
            loadThumb(radio != null ? radio.getCover() : null);
            return;
        }
        mSongTitle.setText(song.getTitle());
        mArtistTitle.setText(song.getArtistTitle());
        mPlayerPin.setVisibility(View.VISIBLE);
        // The pin image reflects the song's stored favourite state.
        mPlayerPin.setImageResource(song.isFavorite() ? R.drawable.player_b_fav_h : R.drawable.player_b_fav);
        loadThumb(song.getCoverUrl());
    }

    private void loadThumb(String coverUrl) {
        // A null or empty URL shows the placeholder and clears mShownCover, so the next real cover
        // is loaded even if it matches the one shown earlier.
        if (coverUrl == null || coverUrl.isEmpty()) {
            mShownCover = null;
            mSongThumb.setImageResource(R.drawable.song_placeholder);
            return;
        }
        // Same URL as the last request, so nothing new is downloaded; this matters because
        // updateUi runs on every player broadcast.
        if (coverUrl.equals(mShownCover)) {
            return;
        }
        mShownCover = coverUrl;
        if (mThumbTask != null) {
            // A pending older load is cancelled so that a slow earlier cover cannot replace the
            // newer one.
            mThumbTask.cancel(true);
        }
        mThumbTask = new LoadImageThumbAsyncTask(this, coverUrl);
        // THREAD_POOL_EXECUTOR lets the cover load run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        mThumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void toggleFavorite() {
        SongMin song = Quicklist.getInstance().getSongMinById(getShownId());
        // Without a song (for example on a public stream), there is no pin to toggle.
        if (song == null) {
            return;
        }
        // The new state is the opposite of the stored one. It is queued through SyncServiceHelper
        // and then set in the Quicklist, so that updateUi draws the new pin at once.
        boolean favorite = !song.isFavorite();
        if (favorite) {
            SyncServiceHelper.trySyncFavoriteAdd("song", song.getId());
        } else {
            SyncServiceHelper.trySyncFavoriteRemove("song", song.getId());
        }
        Quicklist.getInstance().modifyFavoriteState(song.getId(), favorite);
        updateUi();
    }

    /**
     * Meta, play-state and queue changes all redraw the whole bar.
     */
    private final PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
        @Override
        protected void onMetaChanged() {
            updateUi();
        }

        @Override
        protected void onPlayStateChanged() {
            updateUi();
        }

        @Override
        protected void onQueueChanged() {
            updateUi();
        }
    };

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mProgressTop != null) {
                PlayerController player = PlayerController.getInstance();
                // A negative duration or position, as when nothing is loaded, is clamped to 0 so
                // the bar shows as empty.
                mProgressTop.setMax(Math.max(player.getDuration(), 0));
                mProgressTop.setProgress(Math.max(player.getPosition(), 0));
            }
            // Reposts itself even while the bar is unbound, so the loop keeps running until
            // onPause removes it.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * Downloads the cover off the main thread and hands it to SongThumbTarget, which shows it and
     * has the background blurred from it. A cancelled load shows nothing.
     */
    static class LoadImageThumbAsyncTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Package-private so that SongThumbTask can reach the slider through target.task.slider.
         */
        final Slider slider;
        private final String mCoverUrl;

        LoadImageThumbAsyncTask(Slider slider, String coverUrl) {
            this.slider = slider;
            mCoverUrl = coverUrl;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Picasso's get() loads synchronously, so it must stay on this background thread;
                // a failed load is logged and yields null.
                return Picasso.with(Utils.getContext()).load(mCoverUrl).get();
            } catch (IOException e) {
                LogUtils.LOGE("SLIDER_THUMB", mCoverUrl, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The bitmap is handed straight to the target, as if Picasso had loaded it from
                // the network.
                new SongThumbTarget(this).onBitmapLoaded(bitmap, Picasso.LoadedFrom.NETWORK);
            }
        }
    }
}
