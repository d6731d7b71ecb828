/*
 * FAVORITES_POSITION indexes the second column of PROJECTION_FAVORITE.
 */
package ro.pelletix.music.io;

public interface QueryFavorite {

    int    FAVORITES_POSITION             = 1;

    String PROJECTION_FAVORITE[]          = { "favorites._id", "favorites_position" };
}
