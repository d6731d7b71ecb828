/*
 * Column indexes for reading rows of the radio_recent table through PROJECTION; each of the eight
 * constants is its column's position, from _ID at 0 to STREAM_URL at 7.
 */
package ro.pelletix.music.io;

public interface QueryRecentRadios {
    
    int _ID = 0;
    
    int RADIO_ID = 1;

    int TITLE = 2;

    int COVER = 3;

    int LABEL = 4;
    
    int DESCRIPTION = 5;
    
    int RANK = 6;
    
    int STREAM_URL = 7;

    String[] PROJECTION = {
            "radio_recent._id",
            "radio_recent.identifier",
            "radio_recent.title",
            "radio_recent.cover_url",
            "radio_recent.label",
            "radio_recent.description",
            "radio_recent.rank",
            "radio_recent.stream_url",
    };

}
