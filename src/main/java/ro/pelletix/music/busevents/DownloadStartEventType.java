/*
 * Kinds of download start that DownloadStartEvent carries, one per case.
 */
package ro.pelletix.music.busevents;

public enum DownloadStartEventType {
	PLAN, MOBILE, SDCARD, COMPLETE
}
