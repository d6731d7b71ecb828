/*
 * Column indexes for reading radio rows through PROJECTION, whose eleven columns are all qualified
 * with the radios table. Each constant equals its column's position, so reordering the array means
 * renumbering the constants; for example, IS_FREE reads radios_ignore_mobile_access.
 */
package ro.pelletix.music.io;

public interface QueryRadios {
    
    int _ID = 0;
    
    int RADIO_ID = 1;

    int TITLE = 2;

    int LABEL = 3;

    int IS_FREE = 4;

    int COVER = 5;

    int LABEL_RANK = 6;
    
    int STREAM_URL = 7;
    
    int UNAVAILABLE = 8;
    
    int HOME_PAGE = 9;
    
    int IS_LOKAL = 10;

    String[] PROJECTION = {
            "radios._id",
            "radios.radios_identifier",
            "radios.radios_title",
            "radios.radios_label",
            "radios.radios_ignore_mobile_access",
            "radios.radios_cover_url",
            "radios.radios_label_rank",
            "radios.radios_stream_url",
            "radios.radios_unavailable",
            "radios.radios_home_page",
            "radios.radios_is_lokal",
    };
}
