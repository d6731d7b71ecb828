/*
 * Column indexes for reading rows of the radios_recommended table through PROJECTION. That
 * projection has no _id column, so RADIO_ID is position 0. It also has no home page column, so
 * IS_LOKAL is 8, and RECOMMENDED, which appears only here, is 9.
 */
package ro.pelletix.music.io;

public interface QueryRadiosRecommended {
    
    int RADIO_ID = 0;

    int TITLE = 1;

    int LABEL = 2;

    int IS_FREE = 3;

    int COVER = 4;

    int LABEL_RANK = 5;
    
    int STREAM_URL = 6;
    
    int UNAVAILABLE = 7;
    
    int IS_LOKAL = 8;
    
    int RECOMMENDED = 9;

    String[] PROJECTION = {
            "radios_recommended.radios_identifier",
            "radios_recommended.radios_title",
            "radios_recommended.radios_label",
            "radios_recommended.radios_ignore_mobile_access",
            "radios_recommended.radios_cover_url",
            "radios_recommended.radios_label_rank",
            "radios_recommended.radios_stream_url",
            "radios_recommended.radios_unavailable",
            "radios_recommended.radios_is_lokal",
            "radios_recommended.recommended",
    };
}
