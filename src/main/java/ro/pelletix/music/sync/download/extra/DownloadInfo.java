/*
 * Describes one song download as a mutable record of public fields plus integer status codes,
 * where two records count as equal when their songId values match.
 */
package ro.pelletix.music.sync.download.extra;

import ro.pelletix.music.player.TagFromEnum;

public class DownloadInfo {
    /**
     * Status codes are 0 for success, 1 to 6 for specific errors and -1 when unknown;
     * DownloadReceiver.onReceive uses -1 when a finished intent carries no status.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR_DOWNLOAD = 1;
    public static final int STATUS_ERROR_NO_RETRY = 2;
    public static final int STATUS_ERROR_NO_INTERNET = 3;
    public static final int STATUS_ERROR_DOWNLOAD_NO_SPACE = 4;
    public static final int STATUS_ERROR_FILE_EXISTS = 5;
    public static final int STATUS_ERROR_DOWNLOAD_ALREADY_STARTED = 6;
    public static final int STATUS_UNKNOWN = -1;
    public String filename;
    public String songId;
    public TagFromEnum entityFrom;
    public String entityId;
    public String offlinePath;
    public int status;
    public String url;
    public long songSize;
    public String songType;
    public String coverUrl;
    public boolean isSongBySong;
    public boolean dataPlanDownload;

    @Override
    public boolean equals(Object obj) {
        DownloadInfo sDownloadInfo = (DownloadInfo) obj;
        return (songId == sDownloadInfo.songId || (songId != null && songId.equals(sDownloadInfo.songId)));
    }

    @Override
    public int hashCode() {
        // Equal objects share a songId, so hashing only that field agrees with equals; songId must
        // not be null when this is called.
        return songId.hashCode();
    }
}
