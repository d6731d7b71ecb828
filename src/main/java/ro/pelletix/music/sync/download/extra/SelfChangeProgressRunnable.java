/*
 * Posts a PROGRESS song progress event for the owning SelfChangeTask's download id, looking up its
 * DownloadInfo in the shared songDownloadHash.
 */
package ro.pelletix.music.sync.download.extra;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.SongProgressEvent;

class SelfChangeProgressRunnable implements Runnable {
    private final SelfChangeTask owner;
    /**
     * Captured at construction, so each runnable reports the value it was built with, whatever
     * happens to the download afterwards.
     */
    private final int progress;

    SelfChangeProgressRunnable(SelfChangeTask owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.PROGRESS,
                DownloadServiceHelper.getSongDownloadHash().get(owner.finalDownloadId), progress));
    }
}
