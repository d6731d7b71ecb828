package ro.pelletix.music.zongaplayer.queueManager;

import com.google.android.exoplayer2.source.ShuffleOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.zongaplayer.player.UrlCreator;

/**
 * Adapts a Quicklist to QueueInterface and adds a repeat-all flag and a shuffle order sized to the
 * queue at construction.
 */
public class QueueManagerBridge implements QueueInterface {
    private final String MEDIANET_PREFIX = "mnts";
    private HashMap<String, String> mRadioAccessMap = new HashMap<>();
    private Quicklist mQuicklist;
    private UrlCreator urlCreator;
    private boolean mRepeatAll;
    private ShuffleOrder mShuffleOrder;
    private int mCurrentIndex = 0;

    public QueueManagerBridge(Quicklist quicklist, int index) {
        mQuicklist = quicklist;
        mQuicklist.setCurrentItem(index);
        // repeat mode 2 means repeat all
        mRepeatAll = mQuicklist.getRepeatMode() == 2;
        // The seed equals the queue size, so queues of equal length always shuffle in the same
        // order. Later enqueues do not resize it.
        mShuffleOrder = new ShuffleOrder.DefaultShuffleOrder(mQuicklist.getSize(), mQuicklist.getSize());
        // mCurrentIndex is the cursor into the shuffle order. The other constructors leave it at
        // 0.
        mCurrentIndex = index;
    }

    public QueueManagerBridge(Quicklist quicklist, String trackId, String carrierId) {
        mQuicklist = quicklist;
        if (mRadioAccessMap != null) {
            // The carrier is stored per track, and every UrlCreator built here receives this map.
            this.mRadioAccessMap.put(trackId, carrierId);
        }
        mQuicklist.open(trackId);
        mShuffleOrder = new ShuffleOrder.DefaultShuffleOrder(mQuicklist.getSize(), mQuicklist.getSize());
    }

    public QueueManagerBridge(Quicklist quicklist, String trackId, boolean isNew) {
        mQuicklist = quicklist;
        // Radio state is cleared first, so the queue opened below starts fresh.
        mQuicklist.clearRadio();
        if (isNew) {
            // isNew opens a radio stream from trackId. Otherwise trackId is opened directly.
            mQuicklist.openRadioStream(trackId);
        } else {
            mQuicklist.open(trackId);
        }
        mShuffleOrder = new ShuffleOrder.DefaultShuffleOrder(mQuicklist.getSize(), mQuicklist.getSize());
    }

    public QueueManagerBridge(Quicklist quicklist, String[] tracks, SongPlayDescriptor songPlayDescriptor) {
        mQuicklist = quicklist;
        mQuicklist.clearRadio();
        mQuicklist.open(tracks, songPlayDescriptor);
        mShuffleOrder = new ShuffleOrder.DefaultShuffleOrder(mQuicklist.getSize(), mQuicklist.getSize());
    }

    @Override
    public SongMin getNextSong(boolean inShuffleMode) {
        SongMin songMin = null;
        //if is radio, mQuicklist.getNextPosition returns -2 as position
        if (mQuicklist.getNextPosition(false) == -1) {
            //repeat all
            if (mRepeatAll) {
                // Wraps to the first track and fills in its playable URL if it has none.
                songMin = mQuicklist.getSongMin(0);
                if (songMin != null && songMin.getNewStreamingUrl() == null)
                    songMin.setNewStreamingUrl(getPlayableUrl(songMin.getId()));
                mQuicklist.setCurrentItem(0);
            }
        } else if (mQuicklist.getNextPosition(inShuffleMode) == -2) {
            // in radio
            mQuicklist.openNextRadio(inShuffleMode);
        } else {

            // Wraps the cursor at the order's last slot, e.g. length 4 and cursor 3 become -1, so
            // the lookup uses 0.
            if (mCurrentIndex + 1 >= mShuffleOrder.getLength()) mCurrentIndex = -1;
            int nextIndex;
            // shuffle mode 1 means shuffle on
            if (mQuicklist.getShuffleMode() == 1)
                nextIndex = mShuffleOrder.getNextIndex(++mCurrentIndex);
            else nextIndex = mQuicklist.getNextPosition(inShuffleMode);

            // A negative index falls back to the order's first index, and the cursor is wrapped,
            // e.g. 5 % 4 = 1.
            if (nextIndex < 0) {
                mCurrentIndex %= mShuffleOrder.getLength();
                nextIndex = mShuffleOrder.getFirstIndex();
            }
            // Moves the quicklist so that peekCurrentSong returns the chosen track with its URL
            // filled in.
            mQuicklist.setCurrentItem(nextIndex);
            songMin = peekCurrentSong();
        }
        return songMin;
    }

    /**
     * Gets the track which is played before the current one
     *
     * @param inShuffleMode passed on to the quicklist when choosing the previous position
     * @return The previous played track or {@code null} at the start of the queue without repeat-all.
     */
    @Override
    public SongMin getPrevSong(boolean inShuffleMode) {
        SongMin songMin = null;
        // At the start of the queue the position wraps to the last index only with repeat-all;
        // otherwise it stays and null is returned.
        if (mQuicklist.getPrevPosition(false) == -1) {
            if (mRepeatAll) {
                mQuicklist.setCurrentItem(Quicklist.getInstance().getSize() - 1);
                songMin = peekCurrentSong();
            }
        } else {
            int nextIndex = mQuicklist.getPrevPosition(inShuffleMode);
            mQuicklist.setCurrentItem(nextIndex);
            songMin = peekCurrentSong();
        }

        return songMin;
    }

    /**
     * Get next track to be played and stay in current position.
     *
     * @return The next track to be played.
     */
    @Override
    public SongMin peekNextSong() {
        SongMin songMin = null;
        // While radio plays no next song is peeked, and null is returned.
        if (!mQuicklist.isRadioPlaying()) {
            if (mQuicklist.getNextPosition(false) == -1) {
                if (mRepeatAll) {
                    songMin = mQuicklist.getSongMin(0);
                    if (songMin != null && songMin.getNewStreamingUrl() == null)
                        songMin.setNewStreamingUrl(getPlayableUrl(songMin.getId()));
                }
            } else {
                int nextIndex;
                // This peek changes mCurrentIndex. At the last slot it becomes -1, so the lookup
                // uses 0, e.g. length 4 and cursor 3 look up 0.
                if (mCurrentIndex + 1 == mShuffleOrder.getLength()) mCurrentIndex = -1;//first next index is - 1
                if (mQuicklist.getShuffleMode() == 1)
                    nextIndex = mShuffleOrder.getNextIndex(mCurrentIndex + 1);
                else
                    nextIndex = mQuicklist.getNextPosition(true);

                // A negative result falls back to the first index of the shuffle order.
                nextIndex = nextIndex < 0 ? mShuffleOrder.getFirstIndex() : nextIndex;
                songMin = mQuicklist.getSongMin(nextIndex);
                if (songMin != null && songMin.getNewStreamingUrl() == null)
                    songMin.setNewStreamingUrl(getPlayableUrl(songMin.getId()));
            }
        }

        return songMin;
    }

    /**
     * Gets the track which is played before the current one.
     *
     * @return The previous track to play.
     */
    @Override
    public SongMin peekPrevSong() {
        SongMin songMin = null;
        // At the start of the queue, the last track is returned only with repeat-all. The position
        // never moves in this method.
        if (mQuicklist.getPrevPosition(false) == -1) {
            if (mRepeatAll) {
                songMin = mQuicklist.getSongMin(mQuicklist.getSize() - 1);
                if (songMin != null && songMin.getNewStreamingUrl() == null)
                    songMin.setNewStreamingUrl(getPlayableUrl(songMin.getId()));
            }
        } else {
            songMin = mQuicklist.getSongMin(mQuicklist.getPrevPosition(true));
            if (songMin != null && songMin.getNewStreamingUrl() == null)
                songMin.setNewStreamingUrl(getPlayableUrl(songMin.getId()));
        }

        return songMin;
    }

    /**
     * Gets the current track, which is played.
     *
     * @return The current track.
     */
    @Override
    public SongMin peekCurrentSong() {
        SongMin songMin;
        // Falls back to the first track when the current position holds no song.
        if (mQuicklist.getSongMin(mQuicklist.getCurrentPosition()) != null)
            songMin = mQuicklist.getSongMin(mQuicklist.getCurrentPosition());
        else songMin = mQuicklist.getSongMin(0);
        if (songMin != null && songMin.getNewStreamingUrl() == null)
            songMin.setNewStreamingUrl(getPlayableUrl(songMin.getId()));
        return songMin;
    }

    /**
     * Gets the quicklist holding the queue.
     *
     * @return The quicklist.
     */
    @Override
    public Quicklist getQuickList() {
        return mQuicklist;
    }

    @Override
    public synchronized List<SongMin> getSongs() {
        List<SongMin> songs = new ArrayList<>();
        UrlCreator urlCreator = new UrlCreator(mRadioAccessMap);
        int length = mQuicklist.getQueue().length;
        for (int i = 0; i < length; i++) {
            SongMin songMin = mQuicklist.getSongMin(i);
            if (songMin != null) {
                String mediaUrl = songMin.getMediaUrl();
                // An id starting with MEDIANET_PREFIX that has a media URL gets a URL derived from
                // that media URL. Every other song gets the playable URL for its id.
                if (songMin.getId().startsWith(MEDIANET_PREFIX) && mediaUrl != null) {
                    songMin.setNewStreamingUrl(urlCreator.getMediaNetURLFromMediaUrl(songMin.getId(), mediaUrl));
                } else {
                    songMin.setNewStreamingUrl(urlCreator.getPlayableURL(songMin.getId()));
                }
                songs.add(songMin);
            }
        }
        return songs;
    }

    /**
     * Appends the specified track id to the end of the player's queue.
     *
     * @param trackId The track id to enqueue as specified in queue manager.
     */
    @Override
    public void addLast(String trackId) {
        int SOURCE_TYPE = 3;
        mQuicklist.enqueue(new String[]{trackId}, SOURCE_TYPE);
    }

    /**
     * Removes the Song from queue.
     *
     * @param trackId The trackId to be deleted in queue manager.
     */
    @Override
    public void removeTrack(String trackId) {
        mQuicklist.removeTrack(trackId);
        mShuffleOrder = new ShuffleOrder.DefaultShuffleOrder(mQuicklist.getSize(), mQuicklist.getSize());
        if (mCurrentIndex >= mShuffleOrder.getLength()) mCurrentIndex = 0;
    }

    /**
     * Changes between shuffle mode (ON/OFF) of the player
     */
    @Override
    public void doShuffleToggle() {
        // Only mode 1 counts as shuffle, so any other mode switches to 1.
        boolean isInShuffle = mQuicklist.getShuffleMode() == 1;
        if (isInShuffle) {
            mQuicklist.setShuffleMode(0);
        } else {
            mQuicklist.setShuffleMode(1);
        }
    }

    @Override
    public void prepareNextPosition(int position) {
        if (mQuicklist != null) {
            if (-1 != position) {
                // Stores the item before the requested one, e.g. 5 becomes 4. -1 resets to 0
                // instead.
                mQuicklist.setCurrentItem(position - 1);
            } else {
                mQuicklist.setCurrentItem(0);
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        return mQuicklist.getCurrentPosition();
    }

    @Override
    public int getNextPosition(boolean inShuffleMode) {
        return mQuicklist.getNextPosition(inShuffleMode);
    }

    @Override
    public int getPrevPosition(boolean inShuffleMode) {
        return mQuicklist.getPrevPosition(inShuffleMode);
    }

    private String getPlayableUrl(String trackId) {
        // Created on first use and kept for later calls.
        if (urlCreator == null) urlCreator = new UrlCreator(mRadioAccessMap);
        return urlCreator.getPlayableURL(trackId);
    }

    @Override
    public int getRepeatMode() {
        // Repeat-all reports 2 whatever the quicklist's own mode is.
        return mRepeatAll ? 2 : mQuicklist.getRepeatMode();
    }

    @Override
    public void setRepeatAll(boolean mRepeatAll) {
        // Affects only this bridge. The quicklist's repeat mode is left unchanged.
        this.mRepeatAll = mRepeatAll;
    }

    public int getQueueLength() {
        return mQuicklist.getSize();
    }

    @Override
    public void setCurrentItem(int index) {
        int queueSize = getQueueLength();
        // An index at or past the end wraps, e.g. size 5 and index 7 become 2. With an empty queue
        // the modulo throws ArithmeticException. Negative indexes pass through unchanged.
        if (queueSize <= index)
            index = index % queueSize;
        mQuicklist.setCurrentItem(index);
    }
}
