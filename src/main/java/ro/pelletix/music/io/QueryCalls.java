/*
 * Columns and matching indexes for reading rows of the calls table.
 */
package ro.pelletix.music.io;

public interface QueryCalls {

    int    _ID        = 0;
    int    HASH       = 1;
    int    TIME       = 2;

    String PROJECTION[]         = { "calls._id", "hash", "time" };
}
