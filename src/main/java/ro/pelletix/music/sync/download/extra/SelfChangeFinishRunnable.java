/*
 * Posts a FINISH song progress event with status -3 on the event bus for the download id held by
 * the owning SelfChangeTask.
 */
package ro.pelletix.music.sync.download.extra;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.SongProgressEvent;

class SelfChangeFinishRunnable implements Runnable {
    private final SelfChangeTask owner;

    SelfChangeFinishRunnable(SelfChangeTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The DownloadInfo is read from songDownloadHash when this runs, so an entry removed
        // before then yields a null payload.
        BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.FINISH,
                DownloadServiceHelper.getSongDownloadHash().get(owner.finalDownloadId),
                -3));
    }
}
