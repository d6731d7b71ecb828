/*
 * Column indexes 0 to 3 for reading sync_calls rows through PROJECTION.
 */
package ro.pelletix.music.io;

public interface QuerySyncCalls {

    int _ID = 0;
    int METHOD = 1;
    int IDENTIFIER = 2;
    int LAST_UPDATE = 3;

    String[] PROJECTION = {
       "sync_calls._id",
       "method",
       "identifier",
       "last_update"
    };
}
