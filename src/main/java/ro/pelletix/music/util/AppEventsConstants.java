/*
 * Holds only compile-time string constants used as analytics vocabulary. The groups are screen
 * labels and paths for navigation locations, event names, event parameter keys and values, login
 * method labels, sort filter suffixes and one search value. Nothing is computed; callers read the
 * fields directly. Because each field is a constant String, javac copies its value into every
 * class that uses it, so a changed value reaches a caller only after that caller is recompiled.
 * Several fields hold equal text, and any code comparing values cannot tell those fields apart.
 */
package ro.pelletix.music.util;

/**
 * The banner comments are the only grouping; names and values follow different styles from group
 * to group, so check the value itself before reusing a field for another purpose.
 */
public class AppEventsConstants {
    /** NAVIGATION LOCATIONS **/

    public static final String NAVIGATION_LOCATION_OVERLAY = "Overlay";
    /**
     * The value "/descopera" is also held by LOCATION_DISCOVER, so the two fields compare equal.
     * By contrast, the "Overlay" label above does not equal LOCATION_OVERLAY's "/overlay", since
     * case and the slash both differ.
     */
    public static final String NAVIGATION_LOCATION_DISCOVER_ID = "/descopera";
    /**
     * Like the overlay label, this is a plain word rather than a slash path, so it never equals
     * any of the *_ID values around it.
     */
    public static final String NAVIGATION_LOCATION_RECOMMENDATIONS = "Recommendations";
    public static final String NAVIGATION_LOCATION_RECOMMENDATIONS_SONGS_ID = "/recommendations/songs";
    public static final String NAVIGATION_LOCATION_RECOMMENDATIONS_ALBUMS_ID = "/recommendations/albums";
    public static final String NAVIGATION_LOCATION_RECOMMENDATIONS_ARTISTS_ID = "/recommendations/artists";
    public static final String NAVIGATION_LOCATION_PLAYLISTS_RECOMMENDED_ID = "/playlist/recommended";
    public static final String NAVIGATION_LOCATION_PLAYLIST_CHOOSE_ID = "/playlist/choose";
    public static final String NAVIGATION_LOCATION_VOUCHER_ACTIVATION_ID = "/voucher-activation";
    /**
     * Ends in a slash, unlike the fixed screen paths, so text appended by concatenation becomes
     * the next path segment: "/radios/" + "5" gives "/radios/5". The same holds for the artist,
     * album and playlist prefixes below and for the login reset path.
     */
    public static final String NAVIGATION_LOCATION_RADIOS_ID = "/radios/";
    public static final String NAVIGATION_LOCATION_ARTIST_ID = "/artist/";
    public static final String NAVIGATION_LOCATION_ALBUM_ID = "/album/";
    public static final String NAVIGATION_LOCATION_PLAYLIST_ID = "/playlist/";
    public static final String NAVIGATION_LOCATION_MY_MUSIC_FAVORITE_ARTISTS_ID = "/my-music/favorite-artists";
    public static final String NAVIGATION_LOCATION_MY_MUSIC_FAVORITE_ALBUMS_ID = "/my-music/favorite-albums";
    public static final String NAVIGATION_LOCATION_MY_MUSIC_FAVORITE_SONGS_ID = "my-music/favorite-songs";
    public static final String NAVIGATION_LOCATION_MY_MUSIC_DOWNLOADED_ID = "/my-music/downloaded";
    public static final String NAVIGATION_LOCATION_MY_MUSIC_MY_PLAYLISTS_ID = "/my-music/my-playlists";
    public static final String NAVIGATION_LOCATION_MY_MUSIC_MY_FOLLOWED_PLAYLISTS_ID = "my-music/followed-playlists";
    public static final String NAVIGATION_LOCATION_MY_MUSIC_HISTORY_ID = "/my-music/history";
    public static final String NAVIGATION_LOCATION_LOGIN_ID = "/login";
    public static final String NAVIGATION_LOCATION_REGISTER_ID = "/register";
    /**
     * Shares the "/login" start with NAVIGATION_LOCATION_LOGIN_ID, so a prefix test for "/login"
     * matches both; only an exact comparison separates them.
     */
    public static final String NAVIGATION_LOCATION_LOGIN_RESET_ID = "/login/reset/";
    public static final String NAVIGATION_LOCATION_RADIOS_LISTING_ID = "radios";
    public static final String NAVIGATION_LOCATION_TOPS_SONGS_ID = "/tops/songs";
    public static final String NAVIGATION_LOCATION_TOPS_ARTISTS_ID = "/tops/artists";
    public static final String NAVIGATION_LOCATION_TOPS_ALBUMS_ID = "/tops/albums";
    public static final String NAVIGATION_LOCATION_NOW_PLAYING_ID = "/now-playing";
    public static final String NAVIGATION_LOCATION_SETTINGS_ID = "/settings";
    public static final String NAVIGATION_LOCATION_SETTINGS_ACCOUNT_ID = "/settings/account";
    public static final String NAVIGATION_LOCATION_SETTINGS_LANGUAGE_ID = "/settings/language";
    public static final String NAVIGATION_LOCATION_SETTINGS_MOBILE_DATA_ID = "/settings/mobile-data";
    public static final String NAVIGATION_LOCATION_SETTINGS_MUSIC_QUALITY_ID = "/settings/music-quality";
    public static final String NAVIGATION_LOCATION_SETTINGS_HELP_ID = "/settings/help";
    public static final String NAVIGATION_LOCATION_SETTINGS_FEEDBACK_ID = "/settings/feedback";
    public static final String NAVIGATION_LOCATION_SETTINGS_POLICY_ID = "/settings/policy";
    public static final String NAVIGATION_LOCATION_SETTINGS_TERMS_ID = "/settings/terms";
    public static final String NAVIGATION_LOCATION_SETTINGS_ABOUT_US_ID = "/settings/about-us";

    /**
     * Sits outside the "/settings/" tree, so it is a different value from
     * NAVIGATION_LOCATION_SETTINGS_FEEDBACK_ID even though both end in "feedback".
     */
    public static final String NAVIGATION_LOCATION_FEEDBACK_ID = "/feedback";

    /** NAVIGATION GRANULAR **/

    public static final String NAVIGATION_LOCATION_HOME = "Home";
    /**
     * Values in this group are human-readable labels with spaces and " - " separators, not paths.
     * They therefore never compare equal to the *_ID paths above, even where both name the same
     * screen.
     */
    public static final String NAVIGATION_LOCATION_TOPS = "Tops";
    public static final String NAVIGATION_LOCATION_PLAYLIST_DETAIL = "Playlist - Detail";
    public static final String NAVIGATION_LOCATION_SETTINGS = "Settings";
    public static final String NAVIGATION_LOCATION_VOUCHER = "Voucher";
    public static final String NAVIGATION_LOCATION_RADIO_LISTING = "Radio - Listing";
    public static final String NAVIGATION_LOCATION_PLAYING_LISTING = "Playlist - Listing";
    public static final String NAVIGATION_LOCATION_ALBUM = "Album";
    public static final String NAVIGATION_LOCATION_ARTIST = "Artist";
    public static final String NAVIGATION_LOCATION_MY_MUSIC = "My music";
    /**
     * The text "Feedback" is also held by CONTENT_DATA_FEEDBACK, and "Account" on the next line by
     * CONTENT_DATA_ACCOUNT.
     */
    public static final String NAVIGATION_LOCATION_FEEDBACK = "Feedback";
    public static final String NAVIGATION_LOCATION_ACCOUNT = "Account";
    /**
     * Holds the same "Radio - Listing" text as NAVIGATION_LOCATION_RADIO_LISTING, so once the
     * value is sent the two cannot be distinguished.
     */
    public static final String NAVIGATION_LOCATION_RADIO_LISTING_CHOOSE = "Radio - Listing";
    public static final String NAVIGATION_LOCATION_PLAYLIST_CHOOSE = "Playlist - Choose";

    /** EVENT NAMES **/

    public static final String EVENT_NAME_LOGIN = "login";
    /**
     * Event names are lower snake_case words; the string value, not the field name, is what gets
     * recorded.
     */
    public static final String EVENT_NAME_REGISTER = "register";
    public static final String EVENT_NAME_ONBOARDING = "onboarding";
    public static final String EVENT_NAME_PLAYLIST_UNFOLLOW = "playlist_unfollow";
    public static final String EVENT_NAME_PLAYLIST_FOLLOW = "playlist_follow";
    public static final String EVENT_NAME_ALBUM_SAVE_PLAYLIST = "album_save_playlist";
    public static final String EVENT_NAME_ARTIST_SAVE_PLAYLIST = "artist_save_playlist";
    public static final String EVENT_NAME_SONG_ADD_TO_QUICKLIST = "song_add_to_quicklist";
    public static final String EVENT_NAME_SONG_REMOVE_FROM_QUICKLIST = "song_remove_from_quicklist";
    public static final String EVENT_NAME_SONG_ADD_TO_PLAYLIST = "song_add_to_playlist";
    public static final String EVENT_NAME_SONG_REMOVE_FROM_PLAYLIST = "song_remove_from_playlist";
    public static final String EVENT_NAME_ARTIST_ADD_TO_FAVORITES = "artist_add_to_favorites";
    public static final String EVENT_NAME_ARTIST_REMOVE_FROM_FAVORITES = "artist_remove_from_favorites";
    public static final String EVENT_NAME_ALBUM_ADD_TO_FAVORITES = "album_add_to_favorites";
    public static final String EVENT_NAME_ALBUM_REMOVE_FROM_FAVORITES = "album_remove_from_favorites";
    public static final String EVENT_NAME_SONG_FAVORITE = "song_favorite";
    /**
     * The value does not follow the field name. SONG_FAVORITE sends "song_favorite", but this
     * sends "song_remove_from_favorites", matching the artist and album removal names above.
     */
    public static final String EVENT_NAME_SONG_UNFAVORITE = "song_remove_from_favorites";
    public static final String EVENT_NAME_SONG_PLAY = "song_play";
    public static final String EVENT_NAME_SONG_PAUSE = "song_pause";
    public static final String EVENT_NAME_SONG_SHARE = "song_share";
    public static final String EVENT_NAME_SONG_DOWNLOAD = "song_download";
    public static final String EVENT_NAME_SONG_DELETE = "song_delete";
    public static final String EVENT_NAME_ALBUM_DOWNLOAD = "album_download";
    public static final String EVENT_NAME_ALBUM_SHARE = "album_share";
    public static final String EVENT_NAME_ALBUM_ADD_TO_PLAYLIST = "album_add_to_playlist";
    /**
     * Separate from EVENT_NAME_ALBUM_ADD_TO_PLAYLIST by value, so the two are recorded as two
     * distinct events.
     */
    public static final String EVENT_NAME_ALBUM_ADD_TO_PLAYLIST_SUCCESS = "album_add_to_playlist_success";
    public static final String EVENT_NAME_ALBUM_PLAY = "album_play";
    public static final String EVENT_NAME_PLAYLIST_CREATE = "playlist_create";
    public static final String EVENT_NAME_PLAYLIST_SHARE = "playlist_share";
    public static final String EVENT_NAME_PLAYLIST_RENAME = "playlist_rename";
    public static final String EVENT_NAME_PLAYLIST_DELETE = "playlist_delete";
    public static final String EVENT_NAME_PLAYLIST_LISTEN = "playlist_listen";
    public static final String EVENT_NAME_PLAYLIST_DOWNLOAD = "playlist_download";
    public static final String EVENT_NAME_ARTIST_DOWNLOAD = "artist_download";
    public static final String EVENT_NAME_ARTIST_SHARE = "artist_share";
    public static final String EVENT_NAME_ARTIST_LISTEN = "artist_listen";
    public static final String EVENT_NAME_RADIO_PLAY = "radio_play";
    public static final String EVENT_NAME_RADIO_PAUSE = "radio_pause";
    public static final String EVENT_NAME_FILTER = "filter";
    public static final String EVENT_NAME_SORT = "sort";
    public static final String EVENT_NAME_SEARCH = "search";
    /**
     * Only the "_history" suffix separates this value from "remove_search" on the next line, so
     * neither is a prefix-safe match for the other.
     */
    public static final String EVENT_NAME_SEARCH_REMOVE_HISTORY = "remove_search_history";
    public static final String EVENT_NAME_SEARCH_REMOVE_QUERY = "remove_search";

    /** EVENT PARAMETERS **/

    public static final String EVENT_PARAM_CONTENT_DATA = "Content Data";

    /**
     * The CONTENT_DATA_* values are title-case labels with spaces. The key
     * EVENT_PARAM_CONTENT_DATA just above is title case too, unlike the lower-case keys starting
     * at EVENT_PARAM_LOCATION.
     */
    public static final String CONTENT_DATA_REGISTER = "Register";
    public static final String CONTENT_DATA_FEEDBACK = "Feedback";
    public static final String CONTENT_DATA_ACCOUNT = "Account";
    public static final String CONTENT_DATA_CHOOSE_PLAYLIST = "Choose Playlist";
    public static final String CONTENT_DATA_LOGIN = "Login";
    public static final String CONTENT_DATA_HISTORY = "History";
    public static final String CONTENT_DATA_ALBUMS = "Albums";
    public static final String CONTENT_DATA_ARTISTS = "Artists";
    public static final String CONTENT_DATA_SONGS = "Songs";

    public static final String CONTENT_DATA_DOWNLOADED = "Downloaded";
    public static final String CONTENT_DATA_FAVORITE_ALBUMS = "Favorite albums";
    public static final String CONTENT_DATA_FAVORITE_ARTISTS = "Favorite artists";
    public static final String CONTENT_DATA_FAVORITE_SONGS = "Favorite songs";
    public static final String CONTENT_DATA_HELP = "Help";
    public static final String CONTENT_DATA_ABOUT_US = "About us";
    public static final String CONTENT_DATA_POLICY = "Policy";
    public static final String CONTENT_DATA_TERMS = "Terms";
    public static final String CONTENT_DATA_MAIN_SCREEN = "Main screen";
    public static final String CONTENT_DATA_MUSIC_QUALITY = "Music quality";
    public static final String CONTENT_DATA_LANGUAGE = "Language";
    public static final String CONTENT_DATA_MOBILE_DATA = "Mobile Data";

    public static final String CONTENT_DATA_EMPTY = "";
    public static final String CONTENT_DATA_MAIN = "Main";
    public static final String CONTENT_DATA_RECOMMENDED = "Recommended";

    /**
     * Keys from here on are lower-case words or snake_case, and several share a value, as noted
     * below.
     */
    public static final String EVENT_PARAM_LOCATION = "location";
    public static final String EVENT_PARAM_ONBOARDING_STEP = "step";
    /**
     * "artist" is also the value of EVENT_PARAM_ARTIST further down, so both fields name one key.
     */
    public static final String EVENT_PARAM_ALBUM_ARTIST = "artist";
    public static final String EVENT_PARAM_SONG = "song";
    /**
     * EVENT_PARAM_DURATION and EVENT_PARAM_ALBUM_DURATION are both "duration", so anything keyed
     * by string treats them as a single key.
     */
    public static final String EVENT_PARAM_DURATION = "duration";
    public static final String EVENT_PARAM_ALBUM_DURATION = "duration";
    /**
     * EVENT_PARAM_ALBUM_NAME, EVENT_PARAM_PLAYLIST_NAME and EVENT_PARAM_RADIO_NAME all hold
     * "name". Putting two of them into one string-keyed map or JSON object leaves only the last
     * value written.
     */
    public static final String EVENT_PARAM_ALBUM_NAME = "name";
    /**
     * The counts use the plural nouns "albums", "songs" and "singles". These are the SORT FILTERS
     * values without their leading slash, and the two kinds never compare equal.
     */
    public static final String EVENT_PARAM_ALBUM_COUNT = "albums";
    public static final String EVENT_PARAM_SONG_COUNT = "songs";
    public static final String EVENT_PARAM_SINGLES_COUNT = "singles";
    public static final String EVENT_PARAM_COMPILATION = "compilation";
    public static final String EVENT_PARAM_ALBUM = "album";
    public static final String EVENT_PARAM_PLAYLIST_NAME = "name";
    public static final String EVENT_PARAM_PLAYLIST_SONGS = "songs";
    public static final String EVENT_PARAM_PLAYLIST_FOLLOWERS = "followers";
    public static final String EVENT_PARAM_RADIO_NAME = "name";
    /**
     * EVENT_PARAM_RADIO_TYPE and EVENT_PARAM_REGISTER_LOGIN_TYPE are both "type", so they are one
     * key wherever values are looked up by string.
     */
    public static final String EVENT_PARAM_RADIO_TYPE = "type";
    public static final String EVENT_PARAM_RADIO_GENRE_TYPE = "genre_radio";
    public static final String EVENT_PARAM_RADIO_MOOD_TYPE = "mood_radio";
    public static final String EVENT_PARAM_REGISTER_LOGIN_TYPE = "type";
    public static final String EVENT_PARAM_FILTER_VALUE = "filter_value";
    public static final String EVENT_PARAM_SORT_VALUE = "sort_value";
    public static final String EVENT_PARAM_SEARCH_QUERY = "search_query";
    public static final String EVENT_PARAM_ARTIST = "artist";
    public static final String EVENT_PARAM_GENRE = "genre";

    /** LOCATIONS **/

    public static final String LOCATION_OVERLAY = "/overlay";
    public static final String LOCATION_DISCOVER = "/descopera";
    /**
     * LOCATION_PLAYLIST, LOCATION_ALBUM and LOCATION_ARTIST repeat the values of the matching
     * NAVIGATION_LOCATION_*_ID prefixes, trailing slash included, so either field may be compared
     * against the other.
     */
    public static final String LOCATION_PLAYLIST = "/playlist/";
    public static final String LOCATION_ALBUM = "/album/";
    public static final String LOCATION_ARTIST = "/artist/";
    /**
     * LOCATION_DOWNLOADED, LOCATION_HISTORY, LOCATION_NOW_PLAYING and LOCATION_TOP_SONGS likewise
     * equal their NAVIGATION_LOCATION_* counterparts.
     */
    public static final String LOCATION_DOWNLOADED = "/my-music/downloaded";
    public static final String LOCATION_HISTORY = "/my-music/history";
    public static final String LOCATION_FAVORITE_SONGS = "/my-music/favorite-songs";
    /**
     * "/downloading" has no counterpart in the navigation group.
     */
    public static final String LOCATION_DOWNLOADING = "/downloading";
    public static final String LOCATION_NOW_PLAYING = "/now-playing";
    public static final String LOCATION_TOP_SONGS = "/tops/songs";
    public static final String LOCATION_QUICKLIST = "quick-list";

    /** LOGIN TYPES **/

    public static final String LOGIN_METHOD_FACEBOOK = "facebook";
    public static final String LOGIN_METHOD_VODAFONE = "vodafone";
    public static final String LOGIN_METHOD_EMAIL = "email";
    public static final String LOGIN_METHOD_TELEPHONE = "telephone";

    /** SORT FILTERS **/

    public static final String ALBUMS = "/albums";
    /**
     * Each sort value begins with a slash, so appending it to a path without a trailing slash adds
     * exactly one segment: "/artist/7" + "/albums" gives "/artist/7/albums".
     */
    public static final String SONGS = "/songs";
    public static final String SINGLES = "/singles";
    public static final String COMPILATIONS = "/compilations";

    /** SEARCH TYPES **/

    public static final String QUERY_DELETE_ALL = "DELETE ALL";
}
