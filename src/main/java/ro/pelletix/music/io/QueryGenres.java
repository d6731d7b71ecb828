/*
 * Columns and matching indexes for genre queries, from "genres._id" at 0 to "genres_cover_url" at
 * 3.
 */
package ro.pelletix.music.io;

public interface QueryGenres {

    int    _ID                   = 0;
    int    GENRE_ID              = 1;
    int    TITLE                 = 2;
    int    COVER                 = 3;

    String PROJECTION[]          = { "genres._id", "id_genre", "genres_title", "genres_cover_url" };
}
