package ro.pelletix.music.busevents;

/**
 * Used to notify the connectivity monitoring on the network availability.
 */
public class RadioReceiverEvent {
}
