/*
 * Columns and indexes for mood queries; every column is qualified with the moods table, and
 * indexes 0 to 4 follow that order.
 */
package ro.pelletix.music.io;

public interface QueryMoods {

    int    _ID                    = 0;
    int    MOOD_ID                = 1;
    int    TITLE                  = 2;
    int    COVER                  = 3;
    int    DESCRIPTION            = 4;

    String PROJECTION[]           = { "moods._id", "moods.identifier", "moods.title", "moods.url", "moods.description" };

}
