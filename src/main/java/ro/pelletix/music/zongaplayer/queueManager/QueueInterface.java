/*
 * Declares queue navigation for the player: stepping to the next or previous song, peeking at the
 * current, previous and next songs without moving, editing the queue by stream id, and controlling
 * shuffle, repeat-all and the current position.
 */
package ro.pelletix.music.zongaplayer.queueManager;

import java.util.List;

import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongMin;

/**
 * Responsible for interacting with the queue.
 */
public interface QueueInterface {
    SongMin getNextSong(boolean onDemand);
    SongMin getPrevSong(boolean onDemand);
    SongMin peekCurrentSong();
    SongMin peekPrevSong();
    SongMin peekNextSong();
    Quicklist getQuickList();
    List<SongMin> getSongs();
    void addLast(String streamID);
    void removeTrack(String streamID);
    void doShuffleToggle();
    void prepareNextPosition(int position);
    int getCurrentPosition();
    int getNextPosition(boolean onDemand);
    int getPrevPosition(boolean onDemand);
    int getRepeatMode();
    void setRepeatAll(boolean repeatAll);
    void setCurrentItem(int position);

}
