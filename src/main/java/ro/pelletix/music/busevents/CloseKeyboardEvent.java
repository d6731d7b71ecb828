package ro.pelletix.music.busevents;

/**
 * This class serves as a bus event to close the keyboard of a device.
 */
public class CloseKeyboardEvent {
	
}
