/*
 * Download states that SongProgressEvent carries alongside its progress value.
 */
package ro.pelletix.music.busevents;

public enum DownloadEventType {
	START, PROGRESS, FINISH, DELETED, NO_SPACE;
}
