/*
 * Columns and matching indexes for a friend's row id, cover and full name.
 */
package ro.pelletix.music.io;

public interface QueryFriend {

    int    _ID          = 0;
    int    COVER        = 1;
    int    NAME         = 2;

    String PROJECTION[] = { "friends._id", "user_cover", "user_full_name" };
}
