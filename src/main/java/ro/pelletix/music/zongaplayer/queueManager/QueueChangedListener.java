package ro.pelletix.music.zongaplayer.queueManager;

/**
 * Implementations learn only that the queue changed, not what changed.
 */
public interface QueueChangedListener {
    /**
     * Notifies a listener on queue changes
     */
    void onQueueChanged();
}
