/*
 * Empty bus event; receivers can react only to its type.
 */
package ro.pelletix.music.busevents;

public class ReLoginEvent {
}
