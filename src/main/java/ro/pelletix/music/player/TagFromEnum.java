package ro.pelletix.music.player;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

/**
 * The page origin from where the song was played; {@link #toString()} gives its name.
 */
public enum TagFromEnum {
    /**
     * The playlist
     */
    FROM_PLAYLIST("Playlist"),

    /**
     * The list of playlists
     */
    FROM_PLAYLISTS(Utils.getContext().getString(R.string.playlists)),

    /**
     * The artist
     */
    FROM_ARTIST("Artist"),

    /**
     * The album
     */
    FROM_ALBUM("Album"),

    /**
     * The tops
     */
    FROM_TOP(Utils.getContext().getString(R.string.tops)),

    /**
     * The list of albums
     */
    FROM_ALBUMS(Utils.getContext().getString(R.string.new_albums)),

    /**
     * The keyword playlists
     */
    FROM_KEYWORD_PLAYLISTS(Utils.getContext().getString(R.string.discover_playlists_title)),

    /**
     * The player
     */
    FROM_PLAYER(""),

    /**
     * The recommended
     */
    FROM_RECOMMENDED(Utils.getContext().getString(R.string.recommended)),

    /**
     * Whats new
     */
    FROM_WHATSNEW(Utils.getContext().getString(R.string.discover)),

    /**
     * The quick list
     */
    FROM_QUICKLIST(Utils.getContext().getString(R.string.quicklist)),

    /**
     * From favorite
     */
    FROM_FAVORITE(Utils.getContext().getString(R.string.favorites)),

    /**
     * From downloading
     */
    FROM_DOWNLOADING(Utils.getContext().getString(R.string.downloading_section)),

    /**
     * From downloaded
     */
    FROM_DOWNLOADED(Utils.getContext().getString(R.string.downloaded_section)),

    /**
     * From search
     */
    FROM_SEARCH(Utils.getContext().getString(R.string.search_song_from)),

    /**
     * From top results
     */
    FROM_SEARCH_TOP_RESULTS(Utils.getContext().getString(R.string.search_top_results_title)),

    /**
     * From history
     */
    FROM_HISTORY(Utils.getContext().getString(R.string.history)),

    /**
     * From radio
     */
    FROM_RADIO(Utils.getContext().getString(R.string.radio)),

    /**
     * From radio mood
     */
    FROM_MOOD_RADIO("Radio mood"),

    /**
     * From artists
     */
    FROM_ARTISTS_DETAILS(Utils.getContext().getString(R.string.artist_page)),

    /**
     * My music
     */
    FROM_MY_MUSIC(Utils.getContext().getString(R.string.my_music)),

    /**
     * From undefined
     */
    FROM_UNDEFINED("");

    /**
     * The given name
     */
    private final String name;

    /**
     * Creates a new instance of TagFromEnum
     * 
     * @param label the name of the item
     */
    TagFromEnum(String label) {
        name = label;
    }

    /**
     * Gives back the name of the TagFromEnum
     * 
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return name;
    }
}
