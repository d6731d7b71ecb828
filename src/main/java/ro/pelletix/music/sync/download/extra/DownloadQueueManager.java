/*
 * Keeps two process-wide lists in static fields: a queue of playlist requests with a priority, and
 * a list of per-song DownloadInfo entries. addToQueue appends a playlist request and re-sorts the
 * queue with DownloadQueueModel.compareTo, while songs are added only when no entry with an equal
 * songId is present. Removal by playlist or song id finds a match, looks up its index by a second
 * linear scan and removes at that index. downloadManagerContainsPlaylist also drops a queued
 * playlist that has no songs left in the song list and then calls
 * DownloadServiceHelper.startDownloadNextSong.
 */
package ro.pelletix.music.sync.download.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.pelletix.music.player.TagFromEnum;

public class DownloadQueueManager {

    /**
     * A single add, remove or clear call locks the wrapped list on its own, while
     * addToDownloadManagerQueue holds the list's lock so that its contains check and its add
     * happen as one step.
     */
    private static List<DownloadQueueModel> downloadQueue = Collections.synchronizedList(new ArrayList<DownloadQueueModel>());
    private static List<DownloadInfo> downloadManagerQueue = Collections.synchronizedList(new ArrayList<DownloadInfo>());

    /**
     * Returns the shared list itself, so changes made by the caller affect the queue.
     */
    public static List<DownloadInfo> getDownloadManagerQueue() {
        return downloadManagerQueue;
    }

    public static List<DownloadQueueModel> getDownloadQueue() {
        return downloadQueue;
    }

    public static void addToQueue(DownloadQueueModel downloadQueueModel) {
        downloadQueue.add(downloadQueueModel);
        // Collections.sort is stable, so entries that compareTo reports as equal keep their
        // insertion order.
        Collections.sort(downloadQueue);
    }

    public static void addToDownloadManagerQueue(DownloadInfo downloadInfo) {
        synchronized (downloadManagerQueue) {
            // contains relies on DownloadInfo.equals, so a second entry with the same songId is
            // ignored, and two entries with null songId also count as equal.
            if (!downloadManagerQueue.contains(downloadInfo)) {
                downloadManagerQueue.add(downloadInfo);
            }
        }
    }

    public static void removeFromDownloadManagerQueue(DownloadInfo downloadInfo) {
        DownloadInfo sCurrentDownload = null;
        if (downloadManagerQueue != null) {
            for (DownloadInfo currentDownloadInfo : downloadManagerQueue) {
                if (hasDownloadInfoAvailable(downloadInfo, currentDownloadInfo)) {
                    sCurrentDownload = downloadInfo;
                    break;
                }
            }

            if (sCurrentDownload != null) {
                // getIndexOfSongInQueue returns an int, so this calls remove(int) and drops the
                // first entry with that songId.
                downloadManagerQueue.remove(getIndexOfSongInQueue(sCurrentDownload.songId));
            }
        }
    }

    private static boolean hasDownloadInfoAvailable(DownloadInfo downloadInfo, DownloadInfo currentDownloadInfo) {
        // Returns false if either object or either songId is null, so entries without a songId
        // never match.
        return currentDownloadInfo != null && currentDownloadInfo.songId != null && downloadInfo != null && downloadInfo.songId != null && currentDownloadInfo.songId.equals(downloadInfo.songId);
    }

    public static void removePlaylistFromDownloadManagerQueue(String playlistId) {
        List<DownloadInfo> sLstSongs2Remove = new ArrayList<>();
        for (DownloadInfo currentSong : downloadManagerQueue) {
            // Entries without an entityId never match.
            if (currentSong.entityId != null && currentSong.entityId.equals(playlistId)) {
                sLstSongs2Remove.add(currentSong);
            }
        }
        // removeAll matches through DownloadInfo.equals, so an entry from another playlist that
        // shares a songId with a matched entry is removed as well.
        downloadManagerQueue.removeAll(sLstSongs2Remove);
    }

    public static void removeFromQueue(String playlistId) {
        DownloadQueueModel sCurrentPlaylist = null;

        for (DownloadQueueModel currentPlaylist : downloadQueue) {
            if (currentPlaylist.getId().equals(playlistId)) {
                sCurrentPlaylist = currentPlaylist;
                break;
            }
        }
        if (sCurrentPlaylist != null) {
            downloadQueue.remove(getIndexOfPlaylistInQueue(sCurrentPlaylist.getId()));
        }

    }

    public static void removeAllHighFromQueue() {
        List<DownloadQueueModel> sLstPLaylists2Delete = new ArrayList<>();

        for (DownloadQueueModel currentDownloadQueueModel : downloadQueue) {
            if (currentDownloadQueueModel.getPriority().equals(DownloadPriority.DOWNLOAD_PRIORITY_HIGH)) {
                sLstPLaylists2Delete.add(currentDownloadQueueModel);
            }
        }

        // DownloadQueueModel does not override equals, so removeAll here drops exactly the
        // collected objects.
        downloadQueue.removeAll(sLstPLaylists2Delete);
    }

    public static boolean downloadManagerContainsValue(String songId) {
        boolean sDownloadManagerContains = false;
        if (downloadManagerQueue != null && !downloadManagerQueue.isEmpty()) {
            try {
                for (DownloadInfo currentDownload : downloadManagerQueue) {
                    // An exception during the scan, such as from an entry with a null songId, ends
                    // the loop and the method returns false.
                    if (currentDownload.songId.equals(songId)) {
                        sDownloadManagerContains = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return sDownloadManagerContains;
    }

    public static boolean downloadManagerContainsPlaylist(String playlistId) {
        boolean sDownloadManagerContains = false;
        if (playlistId != null) {
            if (downloadManagerQueue != null && !downloadManagerQueue.isEmpty()) {
                for (DownloadInfo currentDownload : downloadManagerQueue) {
                    // Only entries whose entityFrom is FROM_PLAYLIST count, and a match returns at
                    // once.
                    if (currentDownload.entityFrom.equals(TagFromEnum.FROM_PLAYLIST) && currentDownload.entityId != null && currentDownload.entityId.equals(playlistId)) {
                        return true;
                    }
                }
            }

            // a playlist still waiting in the queue but without songs in the download manager is dropped
            if (contains(playlistId)) {
                removeFromQueue(playlistId);
                DownloadServiceHelper.startDownloadNextSong();
            }
        }

        // Reaching this point always yields false, because a match has already returned true.
        return sDownloadManagerContains;
    }

    /**
     * Gives the zero-based position of the first entry with that songId, or -1 when none matches.
     */
    public static int getIndexOfSongInQueue(String songId) {
        int currentIndex = 0;
        for (DownloadInfo currentSong : downloadManagerQueue) {
            if (currentSong.songId.equals(songId)) {
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    public static int getIndexOfPlaylistInQueue(String playlistId) {
        int currentIndex = 0;
        for (DownloadQueueModel currentPlaylist : downloadQueue) {
            if (currentPlaylist.getId().equals(playlistId)) {
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    /**
     * An empty queue counts as having no high-priority entries and returns true.
     */
    public static boolean isPriorityEmpty() {
        for (DownloadQueueModel downloadQueueModel : downloadQueue) {
            if (downloadQueueModel.getPriority().equals(DownloadPriority.DOWNLOAD_PRIORITY_HIGH)) {
                return false;
            }
        }
        return true;
    }

    public static void removeAllFromQueue() {
        downloadQueue.clear();
    }

    public static boolean contains(String playlistId) {
        for (DownloadQueueModel downloadQueueModel : downloadQueue) {
            if (playlistId != null && downloadQueueModel != null && playlistId.equals(downloadQueueModel.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The entry at index 0 is skipped: for the queue [A, B, A] a query for A returns true, but for
     * [A, B] it returns false.
     */
    public static boolean otherContains(String playlistId) {
        int currentIndex = 0;
        for (DownloadQueueModel downloadQueueModel : downloadQueue) {
            if (currentIndex != 0 && downloadQueueModel.getId().equals(playlistId)) {
                return true;
            }
            currentIndex++;
        }

        return false;
    }

    /**
     * Being a non-static inner class, it can only be created through an enclosing
     * DownloadQueueManager instance.
     */
    public class DownloadQueueModel implements Comparable {
        private String id;
        private DownloadPriority priority;

        public DownloadQueueModel(String id, DownloadPriority priority) {
            this.id = id;
            this.priority = priority;
        }

        public DownloadPriority getPriority() {
            return priority;
        }

        public void setPriority(DownloadPriority priority) {
            this.priority = priority;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int compareTo(Object other) {
            DownloadQueueModel otherObj = (DownloadQueueModel) other;

            // Returns -1 only when this entry is HIGH and the other is not; every other pair gives
            // 0, so NORMAL compared with HIGH also gives 0.
            if (this.priority == DownloadPriority.DOWNLOAD_PRIORITY_HIGH && otherObj.getPriority() != DownloadPriority.DOWNLOAD_PRIORITY_HIGH) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Package-private, so only classes in this package can name these priorities.
     */
    enum DownloadPriority {
        DOWNLOAD_PRIORITY_HIGH, DOWNLOAD_PRIORITY_NORMAL
    }
}
