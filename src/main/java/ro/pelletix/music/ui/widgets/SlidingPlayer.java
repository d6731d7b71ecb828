/*
 * Opening and closing move the whole panel with translationY, between 0 and the closed offset (the
 * height below the handle); onLayout reapplies the offset while closed, since it depends on
 * laid-out sizes. When sp_pager exists, setUpFullPlayer wires the controls. While attached, a
 * receiver for queue, meta and play-state broadcasts runs update(), and mProgressUpdater polls the
 * player every second. update() raises mPagerUpdating around its own page moves so that
 * onPageSelected plays a song only after a swipe; mSongs mirrors the songs of the pager's current
 * adapter.
 */
package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.ui.PlayerPagerAdapter;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * The player panel at the bottom of the screen. Closed, only its handle shows (the view with id
 * player_background_container, else the first child); open, it covers its whole height. A tap on
 * the handle opens or closes it.
 * <p>
 * When the layout holds the full player (the views with sp_* ids, as in activity_main), the panel
 * drives it itself: cover pager over the queue, titles, seek bar, transport buttons, the song's
 * menu and, on the title, the way back to where the song was started. A panel with only a handle
 * (activity_radio) leaves its views to whoever binds them.
 */
public class SlidingPlayer extends FrameLayout {

    /**
     * Polling period of the seek bar, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * Set before the animation runs, so a tap during the animation reverses it.
     */
    private boolean mOpened;
    private View mHandle;

    private ViewPager mPager;
    /**
     * Songs of the pager's current adapter, in page order; onPageSelected maps a page index to a
     * song id through it.
     */
    private SongMin[] mSongs = new SongMin[0];
    /**
     * True only while update() runs, to tell its own page changes from swipes.
     */
    private boolean mPagerUpdating;
    private TextView mTitle;
    private TextView mArtist;
    private SeekBar mSeekBar;
    private ImageButton mPlay;
    private TextView mHandleTitle;
    private TextView mHandleArtist;
    private ImageView mHandleThumb;
    private ImageButton mHandlePlay;

    public SlidingPlayer(Context context) {
        super(context);
    }

    public SlidingPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(R.id.player_background_container);
        // Without a player_background_container, the first child serves as the handle.
        if (mHandle == null && getChildCount() > 0) {
            mHandle = getChildAt(0);
        }
        if (mHandle != null) {
            mHandle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOpened) {
                        close();
                    } else {
                        open();
                    }
                }
            });
        }
        // Only sp_pager decides whether the full player is wired. setUpFullPlayer looks up the
        // other sp_* views without null checks, so the layout must contain them all.
        mPager = (ViewPager) findViewById(R.id.sp_pager);
        if (mPager != null) {
            setUpFullPlayer();
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * A panel that is all handle has nothing more to show and stays closed.
     */
    public void open() {
        // The offset is zero without a handle or when the handle reaches the bottom. For example,
        // a height of 600 with the handle's bottom at 600 gives 0, and the panel stays closed.
        if (getClosedOffset() > 0) {
            mOpened = true;
            animate().translationY(0);
        }
    }

    public void close() {
        mOpened = false;
        // A panel 800px tall whose handle ends at 120 moves down 680, leaving only the top 120 on
        // screen.
        animate().translationY(getClosedOffset());
    }

    private int getClosedOffset() {
        // This uses laid-out sizes, so before the first layout it can be wrong. onLayout corrects
        // it.
        return mHandle == null ? 0 : getHeight() - mHandle.getBottom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Reapplied on each layout so a closed panel follows size changes; an open panel keeps
        // translation 0.
        if (!mOpened) {
            setTranslationY(getClosedOffset());
        }
    }

    private void setUpFullPlayer() {
        mTitle = (TextView) findViewById(R.id.sp_title);
        mArtist = (TextView) findViewById(R.id.sp_artist);
        mSeekBar = (SeekBar) findViewById(R.id.sp_seek);
        mPlay = (ImageButton) findViewById(R.id.sp_play);
        mHandleTitle = (TextView) findViewById(R.id.sp_handle_title);
        mHandleArtist = (TextView) findViewById(R.id.sp_handle_artist);
        mHandleThumb = (ImageView) findViewById(R.id.sp_handle_thumb);
        mHandlePlay = (ImageButton) findViewById(R.id.sp_handle_play);

        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.getInstance().togglePause();
            }
        };
        OnClickListener next = new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.getInstance().next();
            }
        };
        // The big and the handle play buttons share one toggle, and both next buttons share one
        // listener.
        mPlay.setOnClickListener(toggle);
        mHandlePlay.setOnClickListener(toggle);
        findViewById(R.id.sp_next).setOnClickListener(next);
        findViewById(R.id.sp_handle_next).setOnClickListener(next);
        findViewById(R.id.sp_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.getInstance().previous();
            }
        });
        findViewById(R.id.sp_overflow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No menu opens when the current track is not found in the queue.
                SongMin song = getCurrentSong();
                if (song != null) {
                    new PopupMenuWindow(getContext()).showPlayerSong(v, song.getId(), song.getAlbumId(),
                            song.getArtistId());
                }
            }
        });
        // The title leads back to the page the song was started from.
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside MainActivity a tap on the title does nothing. Otherwise the panel closes
                // first, then navigation starts.
                if (getContext() instanceof MainActivity) {
                    close();
                    NavigationUtils.goToSongPlayDescriptor((MainActivity) getContext(),
                            Quicklist.getInstance().getCurrentSongPlayDescriptor());
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the thumb is dragged, so the updater does not move it under
                // the finger.
                removeCallbacks(mProgressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's max and progress come from getDuration and getPosition, so the
                // progress goes to seekTo in the player's own units.
                PlayerController.getInstance().seekTo(seekBar.getProgress());
                post(mProgressUpdater);
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a swipe plays another song; moves made by update() do not.
                if (!mPagerUpdating && position < mSongs.length) {
                    // The page's song id is turned into its queue position, and the player opens
                    // it there.
                    PlayerController.getInstance().openPosition(
                            Quicklist.getInstance().getSongPositionById(mSongs[position].getId()), true);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver and polling exist only for the full player, matching the guard in
        // onDetachedFromWindow.
        if (mPager != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PlayerStateReceiver.QUEUE_CHANGED);
            filter.addAction(PlayerStateReceiver.META_CHANGED);
            filter.addAction(PlayerStateReceiver.PLAYSTATE_CHANGED);
            getContext().registerReceiver(mPlayerReceiver, filter);
            // Broadcasts sent before registration are missed, so the panel syncs once at attach.
            update();
            post(mProgressUpdater);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPager != null) {
            getContext().unregisterReceiver(mPlayerReceiver);
            removeCallbacks(mProgressUpdater);
        }
        super.onDetachedFromWindow();
    }

    private SongMin getCurrentSong() {
        // Null when the current track id is not in the queue.
        return Quicklist.getInstance().getSongMinById(Quicklist.getInstance().getCurrentTrack());
    }

    /**
     * Brings the full player in line with the queue and the playing song. A hidden panel shows
     * again once the queue has songs.
     */
    private void update() {
        SongMin[] songs = Quicklist.getInstance().getSongMinQueue();
        // update() only ever shows the panel, never hides it.
        if (songs.length > 0 && getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        // Raised before the page moves below, because setCurrentItem dispatches onPageSelected at
        // once.
        mPagerUpdating = true;
        // Arrays.equals compares song by song, so an unchanged queue keeps its adapter and pages.
        if (mPager.getAdapter() == null || !Arrays.equals(songs, mSongs)) {
            // A new adapter, so that every page shows the cover of the new queue.
            mSongs = songs;
            // The context must be a FragmentActivity for the pager's fragment manager.
            mPager.setAdapter(new PlayerPagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), songs));
        }
        SongMin song = getCurrentSong();
        String title = song != null ? song.getTitle() : "";
        String artist = song != null ? song.getArtistTitle() : "";
        mTitle.setText(title);
        mArtist.setText(artist);
        mHandleTitle.setText(title);
        mHandleArtist.setText(artist);
        ImageUtils.loadPicasso(mHandleThumb, song != null ? song.getCoverUrl() : null, R.drawable.song_placeholder,
                getResources().getDimensionPixelSize(R.dimen.cover_small));
        boolean playing = PlayerController.getInstance().isPlaying();
        mPlay.setImageResource(playing ? R.drawable.ic_pause_big : R.drawable.button_play_big);
        mHandlePlay.setImageResource(playing ? R.drawable.mini_player_pause : R.drawable.mini_player_play);
        // Moves to the current song's page. For queue ids a, b, c with b playing, page 1 is shown;
        // a song not in the queue leaves the page as it is.
        for (int i = 0; song != null && i < mSongs.length; i++) {
            if (song.getId().equals(mSongs[i].getId())) {
                mPager.setCurrentItem(i, false);
                break;
            }
        }
        // Lowered again, so later swipes play songs.
        mPagerUpdating = false;
    }

    /**
     * All three broadcasts lead to the same full refresh in update().
     */
    private final PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
        @Override
        protected void onQueueChanged() {
            update();
        }

        @Override
        protected void onMetaChanged() {
            update();
        }

        @Override
        protected void onPlayStateChanged() {
            update();
        }
    };

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            PlayerController player = PlayerController.getInstance();
            // Negative values from the player are clamped to 0, so the bar never gets a negative
            // max or progress.
            mSeekBar.setMax(Math.max(player.getDuration(), 0));
            mSeekBar.setProgress(Math.max(player.getPosition(), 0));
            // The runnable reposts itself, and the chain ends only through removeCallbacks, on
            // detach or while the thumb is dragged.
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };
}
