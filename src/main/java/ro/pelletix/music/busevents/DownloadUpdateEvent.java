package ro.pelletix.music.busevents;

/**
 * Used to update listening elements about a change in the downloads.
 */
public class DownloadUpdateEvent {
}
