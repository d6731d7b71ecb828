package ro.pelletix.music.busevents;

import ro.pelletix.music.sync.download.extra.DownloadInfo;

/**
 * This class serves as a bus event to announce the state of a song download
 * and its progress.
 */

public class SongProgressEvent {

	DownloadEventType eventType;
	/**
	 * Progress is stored as given, with no range check, and no scale is fixed here.
	 */
	int progress;

	DownloadInfo info;

	/**
	 * Type, info and progress can all be replaced through setters after construction.
	 */
	public SongProgressEvent(final DownloadEventType type,
			final DownloadInfo info, final int progress) {
		this.eventType = type;
		this.info = info;
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(final int progress) {
		this.progress = progress;
	}

	public DownloadEventType getEventType() {
		return eventType;
	}

	public DownloadInfo getInfo() {
		return info;
	}

	public void setInfo(final DownloadInfo info) {
		this.info = info;
	}

	public void setEventType(final DownloadEventType eventType) {
		this.eventType = eventType;
	}

}
