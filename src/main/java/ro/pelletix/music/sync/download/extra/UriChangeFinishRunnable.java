/*
 * Posts a FINISH event with status -3 for the download id reached through the owning
 * UriChangeTask's observer.
 */
package ro.pelletix.music.sync.download.extra;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.SongProgressEvent;

class UriChangeFinishRunnable implements Runnable {
    private final UriChangeTask owner;

    UriChangeFinishRunnable(UriChangeTask owner) {
        this.owner = owner;
    }

    public void run() {
        // The id is looked up in songDownloadHash at run time, so if the download was removed
        // first, the event carries null.
        BusProvider
                .getInstance()
                .post(new SongProgressEvent(DownloadEventType.FINISH,
                        DownloadServiceHelper.getSongDownloadHash().get(owner.observer.downloadId),
                        -3));
    }
}
