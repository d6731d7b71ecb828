package ro.pelletix.music.util;

import de.keyboardsurfer.android.widget.crouton.Style;

import ro.pelletix.music.io.QueryPlaylists;

/**
 * App-wide constants.
 */
public final class Constants {

    /** Page size of the paged list calls. */
    public static final int ITEMS_TO_LOAD = 50;

    /** Crouton styles for errors and for plain confirmations. */
    public static final Style CROUTON_STYLE_ALERT = Style.ALERT;
    public static final Style CROUTON_STYLE_NORMAL = Style.INFO;

    /** Cookie header sent with song and cover downloads. */
    public static final String COOKIE_VALUE = "YOUR_DOWNLOAD_COOKIE";

    /** Column of the playlist cover URL in {@link QueryPlaylists#PROJECTION}. */
    public static final int INDEX_PLAYLIST_ARTWORK_URL = QueryPlaylists.COVER;

    private Constants() {
    }
}
