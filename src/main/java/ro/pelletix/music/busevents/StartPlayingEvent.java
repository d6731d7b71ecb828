package ro.pelletix.music.busevents;

/**
 * This class is an event that should be announced to the fragment that waits
 * for playing.
 */

public class StartPlayingEvent {

}
