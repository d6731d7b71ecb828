package ro.pelletix.music.busevents;

/**
 * This class is an event that should be announced when the view may have to
 * modify its behaviour because the capabilities of the user changed.
 */

public class UserCapabilitiesEvent {

}
