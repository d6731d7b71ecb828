/*
 * Keeps up to three ExoPlayer sources, previous, current and next, in one
 * DynamicConcatenatingMediaSource that the player plays, and moves this window along as the
 * wrapped queue moves. Forward and backward moves go to the queue first, shift mPrev, mCurrent and
 * mNext at once, and raise a flag; onPlayerReady then builds the missing neighbour, adds it to the
 * window and trims the window back to three, resetting mIndex in the trim callback. onPlayerReady
 * also starts a thread that pre-downloads the first segments of a DASH next song. Other queue
 * methods mostly pass straight to the queue.
 */
package ro.pelletix.music.zongaplayer.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.source.DynamicConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.List;

import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.player.PelletixDashDownloader;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.player.datasource.PelletixHttpDataSourceFactory;
import ro.pelletix.music.zongaplayer.queueManager.QueueInterface;

public class PlayerCache implements QueueInterface {

    /**
     * Number of segments the pre-download thread asks the DASH downloader for.
     */
    private static final int SEGMENTS_CACHED = 2;
    private PlayerItem mNext;
    private PlayerItem mPrev;
    private PlayerItem mCurrent;
    /**
     * The queue decides order, shuffle and repeat; this class only mirrors its current, next and
     * previous songs.
     */
    private QueueInterface mQueue;
    private Context mContext;
    /**
     * Starts true when the Quicklist shuffle mode is 1 and is flipped by doShuffleToggle even when
     * there is no queue.
     */
    private boolean mIsShuffle;
    /**
     * The one pre-download thread kept; startCacheNext replaces it and clearCache interrupts it.
     */
    private DashDownloaderThread mCacheNextThread;
    private DynamicConcatenatingMediaSource mDynamicConcatenatingMediaSource;
    /**
     * Set by a forward or backward move and cleared when onPlayerReady rebuilds that neighbour.
     */
    private boolean mShouldInitNextSong;
    private boolean mShouldInitPrevSong;
    /**
     * Filled by the first getSongs call that finds a queue, then returned as is.
     */
    private List<SongMin> mSongs;
    /**
     * Index of the current song in the concatenated source. It is 1 in the steady [prev, current,
     * next] window, 2 right after moving forward and 0 right after moving back (from the last song,
     * the place before the last).
     */
    private int mIndex = 1;

    /**
     * mQueue and mContext must be set before init, which reads the queue and builds sources with
     * the context.
     */
    public PlayerCache(QueueInterface queue, Context context) {
        this.mQueue = queue;
        this.mContext = context;
        this.mIsShuffle = Quicklist.getInstance().getShuffleMode() == 1;
        init();
    }

    /**
     * The queue moves first and its returned song is not used. The old next becomes current and
     * sits at window index 2, and mNext keeps pointing at it until onPlayerReady builds the new
     * next.
     */
    @Override
    public PlayerItem getNextSong(boolean override) {
        mQueue.getNextSong(override);
        mPrev = mCurrent;
        mCurrent = mNext;
        mShouldInitNextSong = true;
         mIndex = 2;


        return mCurrent;
    }

    /**
     * The queue moves back first. mPrev keeps the song now current until onPlayerReady runs
     * initPrevSong, which builds the new previous and prepends it.
     */
    @Override
    public PlayerItem getPrevSong(boolean override) {
        mQueue.getPrevSong(override);
        // On the last song the sources hold no next entry, [.., previous, current], so the
        // previous song is the one before the last.
        mIndex = mNext == null ? mDynamicConcatenatingMediaSource.getSize() - 2 : 0;
        mNext = mCurrent;
        mCurrent = mPrev;
        mShouldInitPrevSong = true;

        return mCurrent;
    }

    @Override
    public PlayerItem peekNextSong() {
        return mNext;
    }

    @Override
    public int getRepeatMode() {
        return mQueue != null ? mQueue.getRepeatMode() : 0;
    }

    @Override
    public PlayerItem peekPrevSong() {
        return mPrev;
    }

    @Override
    public PlayerItem peekCurrentSong() {
        // The returned item carries the whole window as its source, not mCurrent's own source, so
        // the player prepares all of [prev, current, next].
        return mCurrent == null ? null : new PlayerItem(mDynamicConcatenatingMediaSource, mCurrent.getSong());
    }

    /**
     * The queue is told first so initNextSong peeks the new next. initNextSong appends, so a full
     * window [p, c, n] becomes [p, c, n, x] and its first entry is then dropped.
     */
    @Override
    public void prepareNextPosition(int position) {
        //set position
        if (mQueue != null) {
            mQueue.prepareNextPosition(position);
        }
        initNextSong();
    }

    @Override
    public Quicklist getQuickList() {
        return mQueue.getQuickList();
    }

    @Override
    public void setCurrentItem(int item) {
        mQueue.setCurrentItem(item);
    }

    @Override
    public int getNextPosition(boolean override) {
        return mQueue.getNextPosition(override);
    }

    @Override
    public int getPrevPosition(boolean override) {
        return mQueue.getPrevPosition(override);
    }

    @Override
    public void setRepeatAll(boolean repeatAll) {
        mQueue.setRepeatAll(repeatAll);
    }

    @Override
    public void addLast(String id) {
        // Read before addLast changes the size: at position 4 of 5 songs this is 1, and after the
        // add initNextSong also builds mNext from the queue's new next.
        int queueListPosition = mQueue.getQuickList().getCurrentPosition() == mQueue.getQuickList().getSize() -1 ? 1 : 0;


        mQueue.addLast(id);

        addSongInConcatenatingMediaSource();

        if (queueListPosition == 1) {
            initNextSong();
        }
    }

    @Override
    public void removeTrack(String id) {
        // The window entry goes first, while the queue still lists the song, since its window
        // place is worked out from its queue position; a removed neighbour is then rebuilt from
        // the queue.
        removeSongFromConcatenatingMediaSource(id);

        mQueue.removeTrack(id);
      if (mNext != null && mNext.getId().equals(id)) {
           initNextSong();
          }
      if (mPrev != null && mPrev.getId().equals(id)) {
          initPrevSong();
      }
    }


    @Override
    public void doShuffleToggle() {
        mIsShuffle = !mIsShuffle;
        if (mQueue != null) {
            // The queue reorders, so the song that follows changes; resetNext swaps the next entry
            // instead of appending one.
            mQueue.doShuffleToggle();
            //rebuilding
            resetNext();

        }
    }

    /**
     * Rebuilds mNext from the queue and swaps its source into the window through
     * updateNextMediaSource; with no next song the window is left as is.
     */
    private void resetNext() {
        initNextPlayerItem();

        if (mNext != null) {
            MediaSource source = mNext.getMediaSource();
            if (source != null) {
                updateNextMediaSource(source);
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return mQueue != null ? mQueue.getCurrentPosition() : -1;
    }

    /**
     * Synchronized on this, like getPositionInQueueBySongId. A null list from the queue leaves
     * mSongs null, so a later call asks again.
     */
    @Override
    public synchronized List<SongMin> getSongs() {
        if (mQueue != null && mSongs == null) {
            mSongs = mQueue.getSongs();
        }

        return mSongs;
    }

    /**
     * Rebuilds mNext from the song the queue would play next; it does not touch the window.
     */
    private void initNextPlayerItem() {
        String url;
        SongMin song = mQueue.peekNextSong();
        if (song != null) {
        url = song.getNewStreamingUrl();

            // A song without a URL clears mNext. mShouldInitNextSong is cleared either
            // way.
            if (url != null) {
                // A new visitor for each song chooses the factory from the URL.
                MediaSource mediaSource = new MediaSourceFactoryVisitor(mContext).getMediaSource(Uri.parse(url));
                mNext = new PlayerItem(mediaSource, song);
            } else {
                mNext = null;
            }
        } else {
            mNext = null;
        }
        mShouldInitNextSong = false;
    }

    /**
     * Appends the rebuilt next to the window; with no next song nothing is added and the window
     * keeps its old entries.
     */
    private void initNextSong() {
        initNextPlayerItem();

        if (mNext != null) {
            MediaSource source = mNext.getMediaSource();
            if (mNext != null && source != null) {
                addNextMediasource(source);
            }
        }
    }

    /**
     * E.g. after a forward move, [p, c, n] with mIndex 2 becomes [p, c, n, nn]; size 4 is over 3,
     * so index 0 goes, leaving [c, n, nn], and mIndex returns to 1 once that removal is done. The
     * size is checked in the callback, after the add has taken effect.
     */
    private void addNextMediasource(MediaSource source) {
            mDynamicConcatenatingMediaSource.addMediaSource(source, new Runnable() {
                @Override
                public void run() {
                    if (mDynamicConcatenatingMediaSource.getSize() > 3) {
                        mDynamicConcatenatingMediaSource.removeMediaSource(0, new Runnable() {
                            @Override
                            public void run() {
                                mIndex = 1;
                            }
                        });
                    }
                }
            });
    }

    /**
     * Replaces the next entry instead of adding one. Size 2: [c, n] becomes [c, n, x], then index
     * 1 is removed, giving [c, x]. Size 3: [p, c, n] loses index 2, then x is appended, giving [p,
     * c, x]. Any other size, such as 1, just appends.
     */
    private void updateNextMediaSource(MediaSource source) {
        if (mDynamicConcatenatingMediaSource.getSize() == 2 ) {
            mDynamicConcatenatingMediaSource.addMediaSource(source, new Runnable() {
                @Override
                public void run() {
                    LogUtils.LOGD("shuffle", "Dynamic size after add: " + mDynamicConcatenatingMediaSource.getSize());
                    mDynamicConcatenatingMediaSource.removeMediaSource(1);
                    LogUtils.LOGD("shuffle", "Dynamic size after remove: " + mDynamicConcatenatingMediaSource.getSize());

                }
            });
    }
        else if (mDynamicConcatenatingMediaSource.getSize() == 3 ) {
            mDynamicConcatenatingMediaSource.removeMediaSource(2, new Runnable() {
                @Override
                public void run() {
                    mDynamicConcatenatingMediaSource.addMediaSource(source);
                }
            });
        } else {
            mDynamicConcatenatingMediaSource.addMediaSource(source);
        }
    }

    /**
     * Rebuilds mPrev from the queue's previous song and prepends its source; a previous song
     * without a URL leaves mPrev and the window as they were.
     */
    private void initPrevSong() {
        SongMin prevSong = mQueue.peekPrevSong();
        if (prevSong != null) {
        String prevUrl = prevSong.getNewStreamingUrl();

            if (prevUrl != null) {
                MediaSource source = new MediaSourceFactoryVisitor(mContext).getMediaSource(Uri.parse(prevUrl));
                mPrev = new PlayerItem(source, prevSong);
                addPrevMediasource(source);
            }
        } else {
            mPrev = null;

            // Right after moving back to the first song there is no previous entry to add: the
            // window [current, next, after next] drops the entry after next, which the next forward
            // move appends again.
            if (mIndex == 0 && mDynamicConcatenatingMediaSource.getSize() > 2) {
                mDynamicConcatenatingMediaSource.removeMediaSource(2);
            }
        }

        mShouldInitPrevSong = false;
    }

    private void addPrevMediasource(MediaSource source) {
        // Inserted at the front. With four entries, index 3 goes. E.g. after a backward move, [p,
        // c, n] becomes [pp, p, c, n], then [pp, p, c], with the current song p at index 1. After a
        // backward move from the last song, [pp, p, c] becomes [pp, pp, p, c] and index 0 goes.
        mDynamicConcatenatingMediaSource.addMediaSource(0 , source, new Runnable() {
            @Override
            public void run() {
                if (mDynamicConcatenatingMediaSource.getSize() > 3) {
                    mDynamicConcatenatingMediaSource.removeMediaSource(mIndex == 0 ? 3 : 0, new Runnable() {
                        @Override
                        public void run() {
                            mIndex = 1;
                        }
                    });
                }
            }
        });
    }

    /**
     * mCurrent stays as it was when the queue has no current song or that song has no URL.
     */
    private void initCurrentSong() {
        SongMin current = mQueue.peekCurrentSong();
        if (current != null) {
        String currentUrl = current.getNewStreamingUrl();

            if (currentUrl != null) {
                MediaSource source = new MediaSourceFactoryVisitor(mContext).getMediaSource(Uri.parse(currentUrl));
                mCurrent = new PlayerItem(source, current);
            }
        }
    }

    /**
     * The window starts with just the current song's source, or empty when there is no queue,
     * current song or URL; init adds the neighbours afterwards.
     */
    private void initConcatenatedMediaSource() {
        MediaSourceFactoryVisitor visitor;
        mDynamicConcatenatingMediaSource = new DynamicConcatenatingMediaSource();
        visitor = new MediaSourceFactoryVisitor(mContext);
        if (mQueue != null) {
            SongMin current = mQueue.peekCurrentSong();
            if (current != null) {
            String currentUrl = current.getNewStreamingUrl();
                if (currentUrl != null) {
                    MediaSource source = visitor.getMediaSource(Uri.parse(currentUrl));
                    mDynamicConcatenatingMediaSource.addMediaSource(source);
                }

            }
        }
    }

    /**
     * Index of the first song with this id in the queue's list, or -1 for a null id, no queue, no
     * list or no match.
     */
    private synchronized int getPositionInQueueBySongId(String songId) {
        if (songId != null && mQueue != null) {
            List<SongMin> songs;
            // The queue as it is now: getSongs() keeps the list of the first call.
            songs = mQueue.getSongs();
            if (songs != null) {
                for (int i = 0; i < songs.size(); i++) {
                    SongMin song = songs.get(i);
                    if (song != null) {
                        if (songId.equals(song.getId())) {
                            return i;
                        }
                    }
                }
            }
        }

        return -1;
    }


    private void removeSongFromConcatenatingMediaSource(String songId) {
        if (mDynamicConcatenatingMediaSource != null) {
            if (songId != null) {
                int position = getPositionInQueueBySongId(songId);
                // The place in the window: the queue position taken from the current song's.
                int windowPosition = position - getCurrentPosition() + getIndex();

                // E.g. queue position 6 with current 5 and getIndex 1 gives 2, the next entry,
                // which is removed; position 8 gives 4, outside a window of 3, so nothing is
                // removed.
                if (position != -1 && windowPosition >= 0 && windowPosition < mDynamicConcatenatingMediaSource.getSize()){
                    mDynamicConcatenatingMediaSource.removeMediaSource(windowPosition);
                }
            }
        }
    }

    public PlayerItem getCurrent() {
        return mCurrent;
    }

    /**
     * The window must exist before the neighbours are added to it. From [c], initNextSong makes
     * [c, n] and initPrevSong prepends p, giving [p, c, n] with the current song at index 1, the
     * starting mIndex.
     */
    private void init() {
        initConcatenatedMediaSource();
        initCurrentSong();
        initNextSong();
        initPrevSong();
    }

    /**
     * Only stops the pre-download thread; the window and the items stay.
     */
    public void clearCache() {
        if (mCacheNextThread != null) {
            mCacheNextThread.interrupt();
        }
    }

    public boolean isShuffle() {
        return mIsShuffle;
    }

    /**
     * Pre-downloads only when the next URL contains "dash": a first thread starts, or a running
     * one is interrupted and replaced when it holds another URL. This runs before the pending
     * rebuilds below, so it sees mNext as set before this call rebuilds it.
     */
    public void onPlayerReady() {
        if (mNext != null) {
            if (mNext.getNewStreamingUrl() != null && mNext.getNewStreamingUrl().contains("dash")) {
                if (mCacheNextThread == null) {
                    startCacheNext();
                } else if (canStartCaching()) {
                    mCacheNextThread.interrupt();
                    startCacheNext();
                }
            }
        }

        if (mShouldInitNextSong) initNextSong();
        if (mShouldInitPrevSong) initPrevSong();
    }

    /**
     * True only when both URLs are known and differ; a thread made with a null URL is never
     * replaced here.
     */
    private boolean canStartCaching() {
        return mNext != null && mNext.getNewStreamingUrl() != null && mCacheNextThread.getSongUrl() != null &&
                !mCacheNextThread.getSongUrl().equals(mNext.getNewStreamingUrl());
    }

    /**
     * Needs a non-null mNext; the caller has already interrupted any earlier thread.
     */
    private void startCacheNext() {
        mCacheNextThread = new DashDownloaderThread(mNext.getNewStreamingUrl());
        mCacheNextThread.start();
    }

    public String getCurrentPlayable() {
        return mCurrent != null ? mCurrent.getId() : null;
    }

    /**
     * Appends the queue list's last song at the window's end, whatever the window holds; a song
     * without a URL is skipped.
     */
    private void addSongInConcatenatingMediaSource() {
        if (mQueue != null && mDynamicConcatenatingMediaSource != null) {
            SongMin song = getLastItemFromQueue();
            if (song != null && song.getNewStreamingUrl() != null) {
                MediaSource source = new MediaSourceFactoryVisitor(mContext).getMediaSource(Uri.parse(song.getNewStreamingUrl()));
                mDynamicConcatenatingMediaSource.addMediaSource(source);
            }
        }
    }

    /**
     * Reads through getSongs, so the last item comes from the list cached there.
     */
    private SongMin getLastItemFromQueue() {
        return mQueue != null && getSongs() != null ? getSongs().get(getSongs().size() - 1) : null;
    }

    /**
     * E.g. right after a forward move, [p, c, n] with mIndex 2 gives 2; at the first song, with no
     * previous, it gives 0.
     */
    public int getIndex() {
        // Returns 0 with no neighbours or no previous item. Otherwise returns mIndex, or 1
        // when mIndex is not below the source size.
        return mNext == null && mPrev == null ? 0 :
                mPrev == null ? 0 : mDynamicConcatenatingMediaSource.getSize() > mIndex ? mIndex : 1;
    }

    /**
     * Downloads the first segments of the next DASH stream into the player cache ahead of playback.
     */
    private class DashDownloaderThread extends Thread {

        private String mUrl;

        private DashDownloaderThread(String url) {
            mUrl = url;
        }

        @Override
        public void run() {
            // A thread made with a null URL ends at once.
            if (mUrl != null) {
                // Segments go into the shared PelletixPlayer.CACHE, fetched through the app's HTTP
                // data source with the player's bandwidth meter.
                PelletixHttpDataSourceFactory dataSourceFactory = new PelletixHttpDataSourceFactory(Util.getUserAgent(Utils.getContext(), "PelletixPlayer"),
                        PelletixPlayer.BANDWIDTH_METER);
                DownloaderConstructorHelper downloadConstructor = new DownloaderConstructorHelper(PelletixPlayer.CACHE, dataSourceFactory);
                PelletixDashDownloader dashDownloader = new PelletixDashDownloader(Uri.parse(mUrl), downloadConstructor);
                try {
                    // An IOException or InterruptedException is only logged, and the thread then
                    // ends.
                    dashDownloader.downloadSegments(SEGMENTS_CACHED);
                } catch (IOException | InterruptedException e) {
                    LogUtils.LOGE("DashDownloaderThread", e.getMessage());
                }
            }
        }

        private String getSongUrl() {
            return mUrl;
        }
    }
}
