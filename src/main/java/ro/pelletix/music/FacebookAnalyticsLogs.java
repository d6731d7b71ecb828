/*
 * Turns the app's actions on albums, artists, playlists, songs and radio, plus sorting, login and
 * viewed content, into Facebook app events. Each public method picks an event name and passes its
 * values either to one of four shape helpers (album, artist, playlist, song) or straight to log.
 * log packs the key and value pairs into a Bundle and hands it to the shared logger. The only
 * shared state is the static logger that init creates; until init has run, every logging method
 * returns without effect. All values, counts included, travel as strings.
 */
package ro.pelletix.music;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import ro.pelletix.music.util.AppEventsConstants;

import static ro.pelletix.music.util.AppEventsConstants.*;

/**
 * The app's Facebook app events. Each event carries its values under the parameter keys of
 * {@link AppEventsConstants}. Nothing is logged before init.
 */
public final class FacebookAnalyticsLogs {

    /**
     * Shared by every method and replaced by each call to init. It stays null until the first
     * init, and that null is what makes log drop events.
     */
    private static AppEventsLogger sLogger;

    private FacebookAnalyticsLogs() {
    }

    /**
     * The logger is built from the given context. A later call swaps in a new logger for all
     * events after it.
     */
    public static void init(Context context) {
        sLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * keysAndValues alternates parameter keys and values; null values are left out.
     */
    private static void log(String eventName, String... keysAndValues) {
        if (sLogger == null) {
            return;
        }
        Bundle params = new Bundle();
        // The i + 1 bound pairs each key with the slot after it, so a trailing key with no value
        // is ignored. Example: for (a, 1, b, null, c) only a=1 is stored. b is skipped for its
        // null value, and at i = 4 the test 5 < 5 fails, so c is never read.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                // A key given twice keeps the later non-null value, because the Bundle holds one
                // entry per key.
                params.putString(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        // The event is still sent when every value was null, with an empty Bundle.
        sLogger.logEvent(eventName, params);
    }

    /**
     * Album events name the artist under the album-artist key, not under the artist key that
     * artist and song events use.
     */
    private static void logAlbum(String eventName, String album, String artist) {
        log(eventName, EVENT_PARAM_ALBUM_NAME, album, EVENT_PARAM_ALBUM_ARTIST, artist);
    }

    /**
     * The counts arrive as strings chosen by the caller and none is parsed or checked. An empty
     * string is sent as it is, while a null count is left out.
     */
    private static void logArtist(String eventName, String artist, String albums, String songs,
                                  String singles, String compilations) {
        log(eventName, EVENT_PARAM_ARTIST, artist, EVENT_PARAM_ALBUM_COUNT, albums,
                EVENT_PARAM_SONG_COUNT, songs, EVENT_PARAM_SINGLES_COUNT, singles,
                EVENT_PARAM_COMPILATION, compilations);
    }

    private static void logPlaylist(String eventName, String playlist, String songs, String followers) {
        log(eventName, EVENT_PARAM_PLAYLIST_NAME, playlist, EVENT_PARAM_PLAYLIST_SONGS, songs,
                EVENT_PARAM_PLAYLIST_FOLLOWERS, followers);
    }

    /**
     * The artist uses the same key as in artist events, and the location the same key as in sort
     * events, so these values line up across event types.
     */
    private static void logSong(String eventName, String song, String album, String artist,
                                String genre, String duration, String location) {
        log(eventName, EVENT_PARAM_SONG, song, EVENT_PARAM_ALBUM, album, EVENT_PARAM_ARTIST, artist,
                EVENT_PARAM_GENRE, genre, EVENT_PARAM_DURATION, duration, EVENT_PARAM_LOCATION, location);
    }

    public static void logLoginEvent(String loginType) {
        log(EVENT_NAME_LOGIN, EVENT_PARAM_REGISTER_LOGIN_TYPE, loginType);
    }

    public static void logViewedContentEvent(String contentType, String contentData, String contentId) {
        // The SDK's AppEventsConstants has the same simple name as the app's imported class, so
        // the SDK's event name and its content type and content id keys are written fully
        // qualified. Only the content data key comes from the app's constants.
        log(com.facebook.appevents.AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
                com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType,
                EVENT_PARAM_CONTENT_DATA, contentData,
                com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
    }

    public static void logSortEvent(String sortValue, String location) {
        log(EVENT_NAME_SORT, EVENT_PARAM_SORT_VALUE, sortValue, EVENT_PARAM_LOCATION, location);
    }

    /**
     * Play and pause carry the same two keys, so the two radio events differ only by name.
     */
    public static void logRadioPlayEvent(String radio, String type) {
        log(EVENT_NAME_RADIO_PLAY, EVENT_PARAM_RADIO_NAME, radio, EVENT_PARAM_RADIO_TYPE, type);
    }

    public static void logRadioPauseEvent(String radio, String type) {
        log(EVENT_NAME_RADIO_PAUSE, EVENT_PARAM_RADIO_NAME, radio, EVENT_PARAM_RADIO_TYPE, type);
    }

    /**
     * The album methods from here on differ only in the event name they give logAlbum. A null
     * album or artist is left out of the event.
     */
    public static void logAddAlbumToFavoritesEvent(String album, String artist) {
        logAlbum(EVENT_NAME_ALBUM_ADD_TO_FAVORITES, album, artist);
    }

    public static void logRemoveAlbumFromFavoritesEvent(String album, String artist) {
        logAlbum(EVENT_NAME_ALBUM_REMOVE_FROM_FAVORITES, album, artist);
    }

    public static void logAddAlbumToPlaylistEvent(String album, String artist) {
        logAlbum(EVENT_NAME_ALBUM_ADD_TO_PLAYLIST, album, artist);
    }

    public static void logAlbumPlayEvent(String album, String artist) {
        logAlbum(EVENT_NAME_ALBUM_PLAY, album, artist);
    }

    public static void logAlbumShareEvent(String album, String artist) {
        logAlbum(EVENT_NAME_ALBUM_SHARE, album, artist);
    }

    public static void logDownloadAlbumEvent(String album, String artist) {
        logAlbum(EVENT_NAME_ALBUM_DOWNLOAD, album, artist);
    }

    public static void logSaveAlbumAsPlaylistEvent(String album, String artist) {
        logAlbum(EVENT_NAME_ALBUM_SAVE_PLAYLIST, album, artist);
    }

    /**
     * Each artist method forwards all five values unchanged to logArtist; only the event name
     * differs.
     */
    public static void logArtistAddToFavoritesEvent(String artist, String albums, String songs,
                                                    String singles, String compilations) {
        logArtist(EVENT_NAME_ARTIST_ADD_TO_FAVORITES, artist, albums, songs, singles, compilations);
    }

    public static void logArtistRemoveFromFavoritesEvent(String artist, String albums, String songs,
                                                         String singles, String compilations) {
        logArtist(EVENT_NAME_ARTIST_REMOVE_FROM_FAVORITES, artist, albums, songs, singles, compilations);
    }

    public static void logArtistDownloadEvent(String artist, String albums, String songs,
                                              String singles, String compilations) {
        logArtist(EVENT_NAME_ARTIST_DOWNLOAD, artist, albums, songs, singles, compilations);
    }

    public static void logArtistListenEvent(String artist, String albums, String songs,
                                            String singles, String compilations) {
        logArtist(EVENT_NAME_ARTIST_LISTEN, artist, albums, songs, singles, compilations);
    }

    public static void logArtistSaveAsPlaylistEvent(String artist, String albums, String songs,
                                                    String singles, String compilations) {
        logArtist(EVENT_NAME_ARTIST_SAVE_PLAYLIST, artist, albums, songs, singles, compilations);
    }

    public static void logArtistShareEvent(String artist, String albums, String songs,
                                           String singles, String compilations) {
        logArtist(EVENT_NAME_ARTIST_SHARE, artist, albums, songs, singles, compilations);
    }

    /**
     * Playlist events send the name with the song and follower counts as strings. Rename sends the
     * same three values and carries no second name.
     */
    public static void logPlaylistDeleteEvent(String playlist, String songs, String followers) {
        logPlaylist(EVENT_NAME_PLAYLIST_DELETE, playlist, songs, followers);
    }

    public static void logPlaylistDownloadEvent(String playlist, String songs, String followers) {
        logPlaylist(EVENT_NAME_PLAYLIST_DOWNLOAD, playlist, songs, followers);
    }

    public static void logPlaylistFollowEvent(String playlist, String songs, String followers) {
        logPlaylist(EVENT_NAME_PLAYLIST_FOLLOW, playlist, songs, followers);
    }

    public static void logPlaylistUnfollowEvent(String playlist, String songs, String followers) {
        logPlaylist(EVENT_NAME_PLAYLIST_UNFOLLOW, playlist, songs, followers);
    }

    public static void logPlaylistListenEvent(String playlist, String songs, String followers) {
        logPlaylist(EVENT_NAME_PLAYLIST_LISTEN, playlist, songs, followers);
    }

    public static void logPlaylistRenameEvent(String playlist, String songs, String followers) {
        logPlaylist(EVENT_NAME_PLAYLIST_RENAME, playlist, songs, followers);
    }

    public static void logPlaylistShareEvent(String playlist, String songs, String followers) {
        logPlaylist(EVENT_NAME_PLAYLIST_SHARE, playlist, songs, followers);
    }

    /**
     * Each song method passes its six values in the same order to logSong, so every song event
     * carries the same keys.
     */
    public static void logSongPlayEvent(String song, String album, String artist, String genre,
                                        String duration, String location) {
        logSong(EVENT_NAME_SONG_PLAY, song, album, artist, genre, duration, location);
    }

    public static void logSongPauseEvent(String song, String album, String artist, String genre,
                                         String duration, String location) {
        logSong(EVENT_NAME_SONG_PAUSE, song, album, artist, genre, duration, location);
    }

    public static void logSongFavoriteEvent(String song, String album, String artist, String genre,
                                            String duration, String location) {
        logSong(EVENT_NAME_SONG_FAVORITE, song, album, artist, genre, duration, location);
    }

    public static void logSongRemoveFavoriteEvent(String song, String album, String artist,
                                                  String genre, String duration, String location) {
        logSong(EVENT_NAME_SONG_UNFAVORITE, song, album, artist, genre, duration, location);
    }

    public static void logSongAddToPlaylistEvent(String song, String album, String artist,
                                                 String genre, String duration, String location) {
        logSong(EVENT_NAME_SONG_ADD_TO_PLAYLIST, song, album, artist, genre, duration, location);
    }

    public static void logSongRemoveFromPlaylistEvent(String song, String album, String artist,
                                                      String genre, String duration, String location) {
        logSong(EVENT_NAME_SONG_REMOVE_FROM_PLAYLIST, song, album, artist, genre, duration, location);
    }

    public static void logSongAddToQuicklistEvent(String song, String album, String artist,
                                                  String genre, String duration, String location) {
        logSong(EVENT_NAME_SONG_ADD_TO_QUICKLIST, song, album, artist, genre, duration, location);
    }

    public static void logSongRemoveFromQuicklistEvent(String song, String album, String artist,
                                                       String genre, String duration, String location) {
        logSong(EVENT_NAME_SONG_REMOVE_FROM_QUICKLIST, song, album, artist, genre, duration, location);
    }

    public static void logSongDownloadEvent(String song, String album, String artist, String genre,
                                            String duration, String location) {
        logSong(EVENT_NAME_SONG_DOWNLOAD, song, album, artist, genre, duration, location);
    }

    /**
     * Share is the last song event and follows the same pattern as the others.
     */
    public static void logSongShareEvent(String song, String album, String artist, String genre,
                                         String duration, String location) {
        logSong(EVENT_NAME_SONG_SHARE, song, album, artist, genre, duration, location);
    }
}
