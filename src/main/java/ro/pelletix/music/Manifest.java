/*
 * Declares string constants for permission names, grouped in a nested class so callers can refer
 * to them as Manifest.permission constants.
 */
package ro.pelletix.music;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String C2D_MESSAGE="ro.pelletix.music.permission.C2D_MESSAGE";
        public static final String WRITE_PELLETIX="ro.pelletix.music.WRITE_PELLETIX";
        
    }
}
