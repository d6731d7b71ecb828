/*
 * Bus event pairing a DownloadStartEventType with the DownloadInfo it concerns; with no setters,
 * code outside this package cannot change either after construction.
 */
package ro.pelletix.music.busevents;

import ro.pelletix.music.sync.download.extra.DownloadInfo;

public class DownloadStartEvent {
	DownloadStartEventType eventType;
	DownloadInfo info;

	public DownloadStartEvent(final DownloadStartEventType event,
			final DownloadInfo info) {
		this.eventType = event;
		this.info = info;
	}

	public DownloadStartEventType getEventType() {
		return eventType;
	}

	public DownloadInfo getInfo() {
		return info;
	}

}
