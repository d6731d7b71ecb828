package ro.pelletix.music.busevents;

/**
 * This event is sent when a song from the search results should be played.
 */
public class SearchSongPlayEvent {
}
