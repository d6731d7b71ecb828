package ro.pelletix.music.busevents;

/**
 * This class serves as a bus event to announce that a duplicate sync has
 * occurred.
 */
public class DuplicateSyncEvent {

}
