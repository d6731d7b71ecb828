/*
 * Column indexes for reading rows of the radios_mood table through PROJECTION; each of the six
 * constants is its column's position in that array.
 */
package ro.pelletix.music.io;

public interface QueryRadiosMood {
    int _ID = 0;
    
    int RADIO_ID = 1;

    int TITLE = 2;

    int COVER = 3;
    
    int IGNORE_ABONAMENT = 4;

    int UNAVAILABLE = 5;
    
    String[] PROJECTION = {
            "radios_mood._id",
            "radios_mood.identifier",
            "radios_mood.title",
            "radios_mood.url",
            "radios_mood.radios_ignore_mobile_access",
            "radios_mood.radios_unavailable",
    };

}
