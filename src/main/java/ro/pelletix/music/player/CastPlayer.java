/*
 * Declares a class with no fields or methods beyond the implicit default constructor.
 */
package ro.pelletix.music.player;

public class CastPlayer {
}
