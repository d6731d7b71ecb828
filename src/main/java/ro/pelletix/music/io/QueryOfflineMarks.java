/*
 * Columns and indexes for stored offline marks; the seven indexes, 0 to 6, follow PROJECTION from
 * the row id to "meta".
 */
package ro.pelletix.music.io;

public interface QueryOfflineMarks {

    int    _ID                 = 0;
    int    SONG_ID             = 1;
    int    SECONDS_LISTENED    = 2;
    int    MARK_TYPE           = 3;
    int    TIME                = 4;
    int    HASH                = 5;
    int    META                = 6;

    String PROJECTION[]        = { "offline_marks._id", "id_song", "seconds_listened", "mark_type", "time", "hash", "meta" };

}
