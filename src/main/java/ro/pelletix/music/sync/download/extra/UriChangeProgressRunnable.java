/*
 * Posts a PROGRESS event with a fixed value for the download id reached through the owning
 * UriChangeTask's observer, the same event its SelfChangeTask counterpart posts.
 */
package ro.pelletix.music.sync.download.extra;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.SongProgressEvent;

class UriChangeProgressRunnable implements Runnable {
    private final UriChangeTask owner;
    private final int progress;

    UriChangeProgressRunnable(UriChangeTask owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        // DownloadInfo comes from songDownloadHash when this runs, not when it is built, so
        // removals made in between show as null.
        BusProvider
                .getInstance()
                .post(new SongProgressEvent(DownloadEventType.PROGRESS,
                        DownloadServiceHelper.getSongDownloadHash().get(owner.observer.downloadId),
                        progress));
    }
}
