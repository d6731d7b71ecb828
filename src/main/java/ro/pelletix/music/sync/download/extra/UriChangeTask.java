package ro.pelletix.music.sync.download.extra;

/**
 * SelfChangeTask for a change reported with the download's URI: the same check, reported through
 * the observer's runnables.
 */
class UriChangeTask extends SelfChangeTask {

    final DownloadServiceHelper.DownloadContentObserver observer;

    UriChangeTask(DownloadServiceHelper.DownloadContentObserver observer) {
        super(observer.downloadId);
        this.observer = observer;
    }

    @Override
    Runnable createProgressRunnable(int progress) {
        return new UriChangeProgressRunnable(this, progress);
    }

    @Override
    Runnable createFinishRunnable() {
        return new UriChangeFinishRunnable(this);
    }
}
