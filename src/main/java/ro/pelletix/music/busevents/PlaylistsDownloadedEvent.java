package ro.pelletix.music.busevents;

/**
 * This event is fired when the playlists have been downloaded, so that other
 * parties can reload their data.
 */

public class PlaylistsDownloadedEvent {

}
