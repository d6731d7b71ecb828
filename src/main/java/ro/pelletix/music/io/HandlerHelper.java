/*
 * Converts JSON records describing artists, albums, songs, playlists, genres, friends, radios and
 * moods into ContentProviderOperation inserts and deletes. Each parser appends its operations to
 * an ArrayList batch that the caller owns and later applies. Nested records are handled by calling
 * the other parsers, so a single artist or playlist can append album, song, artist, link and
 * favorite rows. The rank type and rank parameters decide which ranking column, if any, is filled
 * on the main row. Some parsers write a Favorites, Followed or HistorySongs row instead, and that
 * row is appended before the main row. The parsers whose names begin with algolia read records
 * keyed by a two-character `_id` prefix and take availability from the user's state.
 * parseFacebookFriends builds an in-memory sorted list and writes no rows.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.me.JSONArray;
import org.json.me.JSONObject;

import ro.pelletix.music.model.Entry;
import ro.pelletix.music.model.FacebookFriend;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.provider.PelletixContract.AlbumSongs;
import ro.pelletix.music.provider.PelletixContract.Albums;
import ro.pelletix.music.provider.PelletixContract.Artists;
import ro.pelletix.music.provider.PelletixContract.ArtistsAlbums;
import ro.pelletix.music.provider.PelletixContract.ArtistsSongs;
import ro.pelletix.music.provider.PelletixContract.Friends;
import ro.pelletix.music.provider.PelletixContract.FriendsFeed;
import ro.pelletix.music.provider.PelletixContract.GenreAlbums;
import ro.pelletix.music.provider.PelletixContract.GenreArtists;
import ro.pelletix.music.provider.PelletixContract.GenreSongs;
import ro.pelletix.music.provider.PelletixContract.HistorySongs;
import ro.pelletix.music.provider.PelletixContract.Moods;
import ro.pelletix.music.provider.PelletixContract.PlaylistSongs;
import ro.pelletix.music.provider.PelletixContract.PlaylistSongsDownloaded;
import ro.pelletix.music.provider.PelletixContract.Playlists;
import ro.pelletix.music.provider.PelletixContract.Radios;
import ro.pelletix.music.provider.PelletixContract.RadiosMood;
import ro.pelletix.music.provider.PelletixContract.RecentRadios;
import ro.pelletix.music.provider.PelletixContract.SimilarAlbums;
import ro.pelletix.music.provider.PelletixContract.SimilarArtists;
import ro.pelletix.music.provider.PelletixContract.Songs;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class HandlerHelper {
    /**
     * A rank equal to RANK_UNDEFINED makes every parser skip its rank branch completely, so no
     * rank column is set and no favorite, history or followed row is appended. The RANK_TYPE
     * values below select which column or side table receives a defined rank.
     */
    public static int RANK_UNDEFINED = -1;
    /**
     * Each parser handles only some types. Artists honour TOP, RECOMMENDATION, HOME, FAVORITE and
     * SEARCH. Albums also honour ARTIST. Songs from parseSongOverrideArtist honour TOP,
     * RECOMMENDATION, FAVORITE, SEARCH, ARTIST and HISTORY. Playlists honour RECOMMENDATION, HOME
     * and PLAYLISTS_FOLLOWED. Any other pairing of a defined rank and type writes nothing for the
     * rank.
     */
    public static int RANK_TYPE_TOP = 1;
    public static int RANK_TYPE_RECOMMENDATION = 2;
    public static int RANK_TYPE_HOME = 3;
    public static int RANK_TYPE_FAVORITE = 4;
    public static int RANK_TYPE_SEARCH = 5;
    public static int RANK_TYPE_ARTIST = 6;
    public static int RANK_TYPE_HISTORY = 7;
    public static int RANK_TYPE_PLAYLISTS_MINE = 8;
    public static int RANK_TYPE_PLAYLISTS_FOLLOWED = 9;

    /**
     * Builds one artist insert but appends it last. Everything the record nests comes first: the
     * last album, every album under "entries", up to four similar artists and, for the favorite
     * rank type, a Favorites row. Within the batch, operations keep the order in which they were
     * appended. Returns the artist's "identifier" so callers can write link rows against it.
     */
    public static String parseArtist(JSONObject entry, int rankType, int rank, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(PelletixContract.Artists.CONTENT_URI);
        String identifier = entry.getString("identifier");
        // The artist is available only when "available" is present and true. Example: a missing
        // key or false stores 1 (unavailable), and true stores 0.
        artistBuilder.withValue("artists_unavailable", (entry.has("available") && entry.getBoolean("available")) ? 0 : 1);
        artistBuilder.withValue("id_artist", identifier);
        artistBuilder.withValue("artists_title", entry.getString("title"));
        artistBuilder.withValue("artists_cover_url", entry.getString("cover_url"));
        if (entry.has("last_album_on_pelletix")) {
            // The nested album is stored under this artist's identifier rather than its own artist
            // field. Any exception in this block is swallowed. The artist row is still inserted,
            // just without last_album_on_pelletix, and any operations the album parse already
            // appended stay in the batch.
            try {
                JSONObject last_album_on_pelletix = entry.getJSONObject("last_album_on_pelletix");
                artistBuilder.withValue("last_album_on_pelletix", last_album_on_pelletix.get("identifier"));
                parseAlbumOverrideArtist(last_album_on_pelletix, RANK_UNDEFINED, RANK_UNDEFINED, identifier, batch);
            } catch (Exception e) {
            }
        }
        // A count of -1 is treated as "unknown". The column is left out of the insert instead of
        // storing -1, and the same rule applies to count_songs below.
        if (entry.has("count_albums") && entry.getInt("count_albums") != -1) {
            artistBuilder.withValue("artists_count_albums", entry.getInt("count_albums"));
        }
        if (entry.has("count_songs") && entry.getInt("count_songs") != -1) {
            artistBuilder.withValue("artists_count_songs", entry.getInt("count_songs"));
        }
        // Each nested album is parsed with no rank through parseAlbum. Its id_artist therefore
        // comes from the album's own artist_identifier field, not from this artist.
        if (entry.has("entries")) {
            JSONArray albums = entry.getJSONArray("entries");

            for (int i = 0; i < albums.length(); i++) {
                parseAlbum(albums.getJSONObject(i), batch);
            }
        }
        // Only the first four related artists are kept. Example: a related array of 10 appends 4
        // artist rows and 4 similarity rows, while an array of 2 appends 2 of each.
        if (entry.has("related")) {
            JSONArray related = entry.getJSONArray("related");
            for (int i = 0; i < Math.min(related.length(), 4); i++) {
                parseSimilarArtist(related.getJSONObject(i), batch, identifier);
            }
        }
        // For FAVORITE the rank is not stored on the artist row. parseFavorite appends a separate
        // Favorites row of type "artist", and it lands before the artist insert.
        if (rank != RANK_UNDEFINED) {
            if (rankType == RANK_TYPE_TOP) {
                artistBuilder.withValue("artists_top", rank);
            } else if (rankType == RANK_TYPE_RECOMMENDATION) {
                artistBuilder.withValue("artists_recommended", rank);
            } else if (rankType == RANK_TYPE_HOME) {
                artistBuilder.withValue("artists_home", rank);
            } else if (rankType == RANK_TYPE_FAVORITE) {
                parseFavorite(identifier, "artist", rank, batch);
            } else if (rankType == RANK_TYPE_SEARCH) {
                artistBuilder.withValue("artists_search", rank);
            }
        }
        batch.add(artistBuilder.build());

        return identifier;
    }

    /**
     * Uses the record's "name" key as the album id, unlike the "identifier" key the other album
     * parsers read. songs_count is read with getString, so albums_count_songs receives a string
     * value. albums_unavailable is written only when "available" is present.
     */
    public static String parseLastAlbumOnPelletix(JSONObject entry, ArrayList<ContentProviderOperation> batch) {

        String identifier = entry.getString("name");

        ContentProviderOperation.Builder lastAlbumOnPelletixBuilder =
                ContentProviderOperation.newInsert(Albums.CONTENT_URI);
        lastAlbumOnPelletixBuilder.withValue("id_album", identifier);
        lastAlbumOnPelletixBuilder.withValue("albums_title", entry.getString("artist_title"));
        lastAlbumOnPelletixBuilder.withValue("albums_cover_url", entry.getString("cover_url"));
        lastAlbumOnPelletixBuilder.withValue("albums_count_songs", entry.getString("songs_count"));
        if (entry.has("available")) {
            lastAlbumOnPelletixBuilder.withValue("albums_unavailable", (entry.has("available") && entry.getBoolean("available")) ? 0 : 1);
        }
        batch.add(lastAlbumOnPelletixBuilder.build());
        return identifier;
    }

    /**
     * Convenience overload for artists with no rank. It appends no rank column and no favorite
     * row.
     */
    public static String parseArtist(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        return parseArtist(entry, RANK_UNDEFINED, RANK_UNDEFINED, batch);
    }

    /**
     * Reads a related-artist record, which uses the keys "artist_identifier" and "artist" rather
     * than "identifier" and "title". It appends that artist's row and then a SimilarArtists row
     * that pairs artistIdSimilarTo with the related artist's id. The availability rule is the same
     * as in parseArtist: only an explicit true counts as available.
     */
    public static void parseSimilarArtist(JSONObject entry, ArrayList<ContentProviderOperation> batch,
                                          String artistIdSimilarTo) {
        ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(PelletixContract.Artists.CONTENT_URI);
        artistBuilder.withValue("id_artist", entry.getString("artist_identifier"));
        artistBuilder.withValue("artists_title", entry.getString("artist"));
        artistBuilder.withValue("artists_cover_url", entry.getString("cover_url"));
        artistBuilder.withValue("artists_unavailable", (entry.has("available") && entry.getBoolean("available")) ? 0 : 1);

        ContentProviderOperation.Builder similarBuilder = ContentProviderOperation.newInsert(SimilarArtists.CONTENT_URI);
        similarBuilder.withValue("id_artist", artistIdSimilarTo);
        similarBuilder.withValue("id_artist_similar", entry.getString("artist_identifier"));

        batch.add(artistBuilder.build());
        batch.add(similarBuilder.build());
    }

    /**
     * Delegates with a null artist override, so the album's id_artist comes from the record's own
     * artist_identifier.
     */
    public static String parseAlbum(JSONObject entry, int rankType, int rank, ArrayList<ContentProviderOperation> batch) {
        return parseAlbumOverrideArtist(entry, rankType, rank, null, batch);
    }

    /**
     * Appends, in order: the first entry of "artists", if present; a Favorites row, for the
     * favorite rank type; the album row; and an artist row built from artistId and "artist_title".
     * When artistId is non-null it wins over the record's artist_identifier. Returns the album
     * identifier, which may be null.
     */
    public static String parseAlbumOverrideArtist(JSONObject entry, int rankType, int rank,
                                                  String artistId, ArrayList<ContentProviderOperation> batch) {
        // An album with no "identifier" is still inserted, with a null id_album, and null is
        // returned to the caller.
        String identifier = null;
        if (entry.has("identifier")) {
            identifier = entry.getString("identifier");
        }

        // Example: with artistId "a1" passed in and "a2" in the record, "a1" is used. With null
        // passed in and no artist_identifier in the record, both the album's id_artist and the
        // extra artist row get null.
        if (artistId == null && entry.has("artist_identifier")) {
            artistId = entry.getString("artist_identifier");
        }

        ContentProviderOperation.Builder albumBuilder = ContentProviderOperation.newInsert(Albums.CONTENT_URI);
        // The album counts as available only when "available" is present and true. A missing key
        // stores 1, the same as false.
        albumBuilder.withValue("albums_unavailable", (entry.has("available")) ? (entry.getBoolean("available") ? 0 : 1) : 1);
        albumBuilder.withValue("id_album", identifier);
        albumBuilder.withValue("albums_title", entry.getString("title"));
        albumBuilder.withValue("albums_cover_url", entry.getString("cover_url"));
        if (entry.has("songs_count")) {
            albumBuilder.withValue("albums_count_songs", entry.getInt("songs_count"));
        }
        // The raw configuration string is translated to the stored value by
        // Albums.getConfiguration before insertion.
        if (entry.has("configuration")) {
            albumBuilder.withValue("albums_configuration",
                    PelletixContract.Albums.getConfiguration(entry.getString("configuration")));
        }
        albumBuilder.withValue("id_artist", artistId);
        // A missing or JSON-null "time" leaves the release date out. Otherwise the numeric time is
        // stored as its decimal string, for example 1500 becomes "1500".
        if (entry.has("time") && !entry.isNull("time")) {
            albumBuilder.withValue("albums_release_date", Long.toString(entry.getLong("time")));
        }
        // Only the first element of "artists" is used, because of Math.min(length, 1). Its "name"
        // becomes id_artist and its "title" the artist title, and this row is appended before the
        // album row.
        if (entry.has("artists")) {
            JSONArray artists = entry.getJSONArray("artists");
            for (int i = 0; i < Math.min(artists.length(), 1); i++) {
                JSONObject newArtist = artists.getJSONObject(i);
                ContentProviderOperation.Builder newArtistBuilder =
                        ContentProviderOperation.newInsert(Artists.CONTENT_URI);
                newArtistBuilder.withValue("id_artist", newArtist.getString("name"));
                newArtistBuilder.withValue("artists_title", newArtist.getString("title"));
                batch.add(newArtistBuilder.build());
            }
        }
        // This artist row requires "artist_title" in the record, even when an override id was
        // supplied.
        ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(Artists.CONTENT_URI);
        artistBuilder.withValue("id_artist", artistId);
        artistBuilder.withValue("artists_title", entry.getString("artist_title"));

        // ARTIST stores the rank in albums_artist_sort, which appears to be the album's position
        // on an artist page. FAVORITE appends a Favorites row of type "album" using the possibly
        // null identifier. parseFavorite skips the row when that identifier is null.
        if (rank != RANK_UNDEFINED) {
            if (rankType == RANK_TYPE_TOP) {
                albumBuilder.withValue("albums_top", rank);
            } else if (rankType == RANK_TYPE_RECOMMENDATION) {
                albumBuilder.withValue("albums_recommended", rank);
            } else if (rankType == RANK_TYPE_HOME) {
                albumBuilder.withValue("albums_home", rank);
            } else if (rankType == RANK_TYPE_FAVORITE) {
                parseFavorite(identifier, "album", rank, batch);
            } else if (rankType == RANK_TYPE_SEARCH) {
                albumBuilder.withValue("albums_search", rank);
            } else if (rankType == RANK_TYPE_ARTIST) {
                albumBuilder.withValue("albums_artist_sort", rank);
            }
        }

        // The album row precedes its artist row. Both come after any favorite row and after the
        // first-listed artist appended above.
        batch.add(albumBuilder.build());
        batch.add(artistBuilder.build());

        return identifier;
    }

    public static String parseAlbum(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        return parseAlbum(entry, RANK_UNDEFINED, RANK_UNDEFINED, batch);
    }

    /**
     * Parses the similar album in full with no rank, then appends a SimilarAlbums row that pairs
     * albumIdSimilarTo with the parsed id. If the record lacks "identifier", the link row gets a
     * null id_album_similar.
     */
    public static void parseSimilarAlbum(JSONObject entry, ArrayList<ContentProviderOperation> batch,
                                         String albumIdSimilarTo) {

        String identifier = parseAlbum(entry, batch);

        ContentProviderOperation.Builder similarBuilder = ContentProviderOperation.newInsert(SimilarAlbums.CONTENT_URI);
        similarBuilder.withValue("id_album", albumIdSimilarTo);
        similarBuilder.withValue("id_album_similar", identifier);

        batch.add(similarBuilder.build());
    }

    /**
     * Delegates with a null artist override, so the song's artist id is taken from the record or
     * defaults to an empty string.
     */
    public static String parseSong(JSONObject entry, int rankType, int rank,
                                   ArrayList<ContentProviderOperation> batch) {
        return parseSongOverrideArtist(entry, rankType, rank, null, batch);
    }

    /**
     * Appends a HistorySongs row for the user returned by UserUtils.loadUser(), so a user must
     * already be loaded. currentTime is stored as the row's position. parseSongOverrideArtist
     * passes its rank here. A null identifier appends nothing and returns null.
     */
    public static String parseHistory(String identifier, int currentTime,
                                      ArrayList<ContentProviderOperation> batch) {
        String historySong = null;
        if (identifier != null) {
            historySong = identifier;

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(HistorySongs.CONTENT_URI);
            builder.withValue("username", UserUtils.loadUser().getUsername());
            builder.withValue("position", currentTime);
            builder.withValue("id_song", historySong);

            batch.add(builder.build());
        }
        return historySong;
    }

    /**
     * Appends one Favorites row that records the entity id, its type and a position. In this class
     * the callers pass "artist", "album" or "song" as the type and the rank as currentTime. A null
     * identifier appends nothing and returns null, so the favorite rank type is harmless for
     * records that lack an id.
     */
    public static String parseFavorite(String identifier, String type,
                                       int currentTime, ArrayList<ContentProviderOperation> batch) {
        String favoritesItem = null;
        if (identifier != null) {
            favoritesItem = identifier;

            ContentProviderOperation.Builder favoritesBuilder =
                    ContentProviderOperation.newInsert(PelletixContract.Favorites.CONTENT_URI);
            favoritesBuilder.withValue("entity_identifier", favoritesItem);
            favoritesBuilder.withValue("favorited_type", type);
            favoritesBuilder.withValue("favorites_position", currentTime);
            batch.add(favoritesBuilder.build());
        }
        return favoritesItem;
    }

    /**
     * Same null rule as parseFavorite, but the batch comes second in the argument list and the
     * rank is stored in followed_position. parsePlaylistEntry and parsePlaylistWithEntry call it
     * with type "playlist".
     */
    public static String parseFollowed(String identifier, ArrayList<ContentProviderOperation> batch,
                                       String type, int rank) {
        String playlistsItem = null;
        if (identifier != null) {
            playlistsItem = identifier;

            ContentProviderOperation.Builder builder =
                    ContentProviderOperation.newInsert(PelletixContract.Followed.CONTENT_URI);
            builder.withValue("entity_identifier", playlistsItem);
            builder.withValue("followed_position", rank);
            builder.withValue("followed_type", type);

            batch.add(builder.build());
        }
        return playlistsItem;
    }

    /**
     * Builds the song row and its artist row, plus an album row when the record names a non-empty
     * album. A favorite or history row, when the rank type asks for one, is appended before all
     * three. artistId overrides the record's artist_identifier when non-null. The return value is
     * the song identifier, or null when nothing was appended.
     */
    public static String parseSongOverrideArtist(JSONObject entry, int rankType, int rank,
                                                 String artistId, ArrayList<ContentProviderOperation> batch) {
        String identifier = null;
        // A null entry, or a record without "identifier", appends nothing and returns null.
        // Callers that link the result, such as parsePlaylistSongs, then write a link with a null
        // id_song.
        if (entry != null) {
            if (entry.has("identifier")) {
                identifier = entry.getString("identifier");
            }
            if (identifier != null) {
                if (artistId == null) {
                    // The artist id falls back to an empty string when artist_identifier is
                    // missing, JSON null or "". After this block artistId is never null, so
                    // id_artist is always written on the song row and on the artist row.
                    if (entry.has("artist_identifier") && !entry.isNull("artist_identifier") && !"".equals(entry.get("artist_identifier"))) {
                        artistId = entry.getString("artist_identifier");
                    } else {
                        artistId = "";
                    }
                }
                String albumId = null;
                if (entry.has("album_identifier")) {
                    albumId = entry.getString("album_identifier");
                }

                ContentProviderOperation.Builder songBuilder = ContentProviderOperation.newInsert(Songs.CONTENT_URI);
                // enabled is written only when the record carries it, as 1 or 0. When the key is
                // absent the column is left out of the insert.
                if (entry.has("enabled")) {
                    songBuilder.withValue("enabled", entry.getBoolean("enabled") ? 1 : 0);
                }
                songBuilder.withValue("id_song", identifier);
                songBuilder.withValue("songs_title", entry.getString("title"));
                songBuilder.withValue("songs_cover_url", entry.getString("cover_url"));
                if (entry.has("duration")) {
                    songBuilder.withValue("songs_duration", entry.getInt("duration"));
                }
                // A JSON-null "artist" is replaced with "" inside the caller's own JSONObject, so
                // the later getString("artist") yields an empty title. This step requires the
                // "artist" key to exist.
                if (entry.get("artist").equals(JSONObject.NULL)) {
                    entry.put("artist", "");
                }
                if (artistId != null) {
                    songBuilder.withValue("id_artist", artistId);
                }
                if (albumId != null) {
                    songBuilder.withValue("id_album", albumId);
                }
                // Removes a query string that begins with ?zongasess= together with everything
                // after it. Example: "a.mp3?zongasess=abc&x=1" becomes "a.mp3", while
                // "a.mp3?x=1&zongasess=abc" stays unchanged because the pattern needs the literal
                // '?' directly before the name.
                String media_url = entry.getString("media_url").replaceAll("\\?zongasess=.*", "");

                songBuilder.withValue("songs_media_url", media_url);

                // FAVORITE and HISTORY do not set a column on the song. They append a Favorites
                // row of type "song" or a HistorySongs row whose position is the rank, and that
                // row comes ahead of the song row.
                if (rank != RANK_UNDEFINED) {
                    if (rankType == RANK_TYPE_TOP) {
                        songBuilder.withValue("songs_top", rank);
                    } else if (rankType == RANK_TYPE_RECOMMENDATION) {
                        songBuilder.withValue("songs_recommended", rank);
                    } else if (rankType == RANK_TYPE_FAVORITE) {
                        parseFavorite(identifier, "song", rank, batch);
                    } else if (rankType == RANK_TYPE_SEARCH) {
                        songBuilder.withValue("songs_search", rank);
                    } else if (rankType == RANK_TYPE_ARTIST) {
                        songBuilder.withValue("songs_artist_sort", rank);
                    } else if (rankType == RANK_TYPE_HISTORY) {
                        parseHistory(identifier, rank, batch);
                    }
                }

                // The artist row uses the resolved artistId, which may be "", and the artist title
                // from the record.
                ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(Artists.CONTENT_URI);
                artistBuilder.withValue("id_artist", artistId);
                artistBuilder.withValue("artists_title", entry.getString("artist"));

                batch.add(songBuilder.build());
                batch.add(artistBuilder.build());

                // An album row is added only for a non-empty album_identifier. It then needs the
                // "album" key for its title and is tied to the same artistId as the song.
                if (albumId != null && !"".equals(albumId)) {
                    ContentProviderOperation.Builder albumBuilder =
                            ContentProviderOperation.newInsert(Albums.CONTENT_URI);
                    albumBuilder.withValue("id_album", albumId);
                    albumBuilder.withValue("albums_title", entry.getString("album"));
                    albumBuilder.withValue("id_artist", artistId);

                    batch.add(albumBuilder.build());
                }
            }
        }
        return identifier;
    }

    /**
     * Strips the two-character type prefix from "_id" to get the stored id, so "t:42" becomes
     * "42". Availability ignores any "available" field in the record and depends on the user's
     * state instead. "title" is optional and falls back to "".
     */
    public static String algoliaParseArtist(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(PelletixContract.Artists.CONTENT_URI);
        String identifier = entry.getString("_id").substring(2, entry.getString("_id").length());
        boolean availableForLokal = false;
        if (entry.has("available_for_lokal")) {
            availableForLokal = entry.getBoolean("available_for_lokal");
        }
        // Available only when the user has mobile access and either the record is
        // available_for_lokal or UserUtils.isLokal() is false. Example: mobile access true,
        // isLokal true and the flag false give unavailable 1, while the same case with the flag
        // true gives 0.
        boolean isAvailable = (UserUtils.hasMobileAccess() && (availableForLokal || !UserUtils.isLokal())) ? true : false;
        if (isAvailable) {
            artistBuilder.withValue("artists_unavailable", 0);
        } else {
            artistBuilder.withValue("artists_unavailable", 1);
        }
        artistBuilder.withValue("id_artist", identifier);
        artistBuilder.withValue("artists_title", entry.has("title") ? entry.getString("title") : "");
        artistBuilder.withValue("artists_cover_url", entry.getString("cover_url"));
        batch.add(artistBuilder.build());

        return identifier;
    }

    /**
     * Same prefix stripping and user-based availability as algoliaParseArtist. "title",
     * "count_entries" and "cover_url" are required, and "count_followers" is written only when
     * present.
     */
    public static String algoliaParsePlaylist(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder playlistBuilder = ContentProviderOperation.newInsert(PelletixContract.Playlists.CONTENT_URI);
        String identifier = entry.getString("_id").substring(2, entry.getString("_id").length());
        boolean availableForLokal = false;
        if (entry.has("available_for_lokal")) {
            availableForLokal = entry.getBoolean("available_for_lokal");
        }
        boolean isAvailable = (UserUtils.hasMobileAccess() && (availableForLokal || !UserUtils.isLokal())) ? true : false;

        if (isAvailable) {
            playlistBuilder.withValue("unavailable", 0);
        } else {
            playlistBuilder.withValue("unavailable", 1);
        }
        playlistBuilder.withValue("id_playlist", identifier);
        playlistBuilder.withValue("playlists_title", entry.getString("title"));
        playlistBuilder.withValue("playlists_count_songs", entry.getInt("count_entries"));
        playlistBuilder.withValue("playlists_cover_url", entry.getString("cover_url"));
        if (entry.has("count_followers")) {
            playlistBuilder.withValue("count_followers", entry.getInt("count_followers"));
        }
        batch.add(playlistBuilder.build());

        return identifier;
    }

    /**
     * The album's id_artist comes from the optional "artist_id" and is null when that key is
     * absent. An artist row is appended before the album row only when the record has an "artist"
     * title. That row uses the same possibly null artist id.
     */
    public static String algoliaParseAlbum(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder albumBuilder = ContentProviderOperation.newInsert(PelletixContract.Albums.CONTENT_URI);
        String identifier = entry.getString("_id").substring(2, entry.getString("_id").length());
        boolean availableForLokal = false;
        if (entry.has("available_for_lokal")) {
            availableForLokal = entry.getBoolean("available_for_lokal");
        }
        boolean isAvailable = (UserUtils.hasMobileAccess() && (availableForLokal || !UserUtils.isLokal())) ? true : false;
        if (isAvailable) {
            albumBuilder.withValue("albums_unavailable", 0);
        } else {
            albumBuilder.withValue("albums_unavailable", 1);
        }
        String artistId = null;
        if (entry.has("artist_id")) {
            artistId = entry.getString("artist_id");
        }
        albumBuilder.withValue("id_album", identifier);
        albumBuilder.withValue("albums_title", entry.getString("title"));
        albumBuilder.withValue("albums_cover_url", entry.getString("cover_url"));
        albumBuilder.withValue("id_artist", artistId);

        if (entry.has("artist")) {
            ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(Artists.CONTENT_URI);
            artistBuilder.withValue("id_artist", artistId);
            artistBuilder.withValue("artists_title", entry.getString("artist"));
            batch.add(artistBuilder.build());
        }

        batch.add(albumBuilder.build());

        return identifier;
    }

    /**
     * Builds a song from a prefixed-"_id" record. It appends the song row, then an artist row,
     * then an album row when the record names a non-empty album. Availability follows the
     * user-based rule shared by the other algolia parsers, and the media URL comes from a user
     * template rather than from the record.
     */
    public static String algoliaParseSongOverrideArtist(JSONObject entry, int rankType, int rank,
                                                        String artistId, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder songBuilder = ContentProviderOperation.newInsert(Songs.CONTENT_URI);
        String identifier = entry.getString("_id").substring(2, entry.getString("_id").length());
        boolean availableForLokal = false;
        if (entry.has("available_for_lokal")) {
            availableForLokal = entry.getBoolean("available_for_lokal");
        }
        boolean isAvailable = (UserUtils.hasMobileAccess() && (availableForLokal || !UserUtils.isLokal())) ? true : false;
        if (isAvailable) {
            songBuilder.withValue("songs_unavailable", 0);
        } else {
            songBuilder.withValue("songs_unavailable", 1);
        }
        // enabled is always set to 1 here, whereas parseSongOverrideArtist copies it from the
        // record only when the record has it.
        songBuilder.withValue("enabled", 1);
        songBuilder.withValue("id_song", identifier);
        songBuilder.withValue("songs_title", entry.getString("title"));
        if (entry.has("duration")) {
            songBuilder.withValue("songs_duration", entry.getInt("duration"));
        }
        songBuilder.withValue("songs_cover_url", entry.getString("cover_url"));
        if (entry.has("provider")) {
            songBuilder.withValue("songs_provider", entry.getString("provider"));
        }
        // A non-null artistId overrides the record's artist_id on the song row only. The artist
        // row below always uses the record's artist_id, so the record must carry artist_id either
        // way.
        songBuilder.withValue("id_artist", (artistId == null) ? entry.getString("artist_id") : artistId);
        // Every bracketed segment in the user's media URL template is replaced by the song id.
        // Example: the template "x/[id]/y" with id "42" gives "x/42/y". A template containing two
        // bracketed segments gets the id in both places.
        String media_url = UserUtils.getAlgoliaMediaUrl().replaceAll("\\[(.*?)\\]", identifier);
        songBuilder.withValue("songs_media_url", media_url);

        // Only TOP, RECOMMENDATION and SEARCH store the rank here. No favorite or history rows are
        // appended by this parser.
        if (rank != RANK_UNDEFINED) {
            if (rankType == RANK_TYPE_TOP) {
                songBuilder.withValue("songs_top", rank);
            } else if (rankType == RANK_TYPE_RECOMMENDATION) {
                songBuilder.withValue("songs_recommended", rank);
            } else if (rankType == RANK_TYPE_FAVORITE) {
            } else if (rankType == RANK_TYPE_SEARCH) {
                songBuilder.withValue("songs_search", rank);
            } else if (rankType == RANK_TYPE_ARTIST) {
            }
        }

        ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(Artists.CONTENT_URI);
        artistBuilder.withValue("id_artist", entry.getString("artist_id"));
        artistBuilder.withValue("artists_title", entry.getString("artist"));

        batch.add(songBuilder.build());
        batch.add(artistBuilder.build());

        // The album row needs a non-empty, non-null "album" title. "album_id" must then be
        // present, because it becomes the album's id.
        if (entry.has("album") && !entry.isNull("album") && !"".equals(entry.get("album"))) {
            ContentProviderOperation.Builder albumBuilder =
                    ContentProviderOperation.newInsert(Albums.CONTENT_URI);
            albumBuilder.withValue("id_album", entry.getString("album_id"));
            albumBuilder.withValue("albums_title", entry.get("album"));
            albumBuilder.withValue("id_artist", entry.getString("artist_id"));

            batch.add(albumBuilder.build());
        }
        return identifier;
    }

    /**
     * Builds a song within an album track listing. It appends the song row and its artist row,
     * then an album row and the album-song links unless albumId is "". Returns the song
     * identifier, or null when the record has none, in which case nothing is appended.
     */
    public static String parseAlbumSong(JSONObject entry, String albumId, int position, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder songBuilder = ContentProviderOperation.newInsert(Songs.CONTENT_URI);
        // The artist id defaults to "" when "artist_identifier" is missing, and both the song and
        // the artist row use it.
        String artistId = "";
        if (entry.has("artist_identifier")) {
            artistId = entry.getString("artist_identifier");
        }
        String identifier = null;
        if (entry.has("identifier")) {
            identifier = entry.getString("identifier");

            songBuilder.withValue("id_song", identifier);
            songBuilder.withValue("songs_title", entry.getString("title"));
            // Unlike parseSongOverrideArtist, "duration" is required here and availability is
            // always written. A missing "available" is stored as unavailable (1).
            songBuilder.withValue("songs_duration", entry.getInt("duration"));
            songBuilder.withValue("songs_cover_url", entry.getString("cover_url"));
            songBuilder.withValue("songs_unavailable", (entry.has("available") ? (entry.getBoolean("available") ? 0 : 1) : 1));
            if (entry.has("enabled")) {
                songBuilder.withValue("enabled", entry.getBoolean("enabled") ? 1 : 0);
            }
            songBuilder.withValue("id_artist", artistId);
            // Applies the same ?zongasess= query stripping as parseSongOverrideArtist.
            String media_url = entry.getString("media_url").replaceAll("\\?zongasess=.*", "");
            songBuilder.withValue("songs_media_url", media_url);

            ContentProviderOperation.Builder artistBuilder = ContentProviderOperation.newInsert(Artists.CONTENT_URI);
            artistBuilder.withValue("id_artist", artistId);
            artistBuilder.withValue("artists_title", entry.getString("artist"));

            batch.add(songBuilder.build());
            batch.add(artistBuilder.build());

            if (!"".equals(albumId)) {
                ContentProviderOperation.Builder albumBuilder =
                        ContentProviderOperation.newInsert(Albums.CONTENT_URI);
                albumBuilder.withValue("id_album", albumId);
                albumBuilder.withValue("albums_title", entry.getString("album"));
                albumBuilder.withValue("id_artist", artistId);

                batch.add(albumBuilder.build());

                // The delete runs before the new main link is inserted, so after the batch the
                // song keeps exactly one main album link. Example: song s1 marked main in album A
                // and now parsed for album B loses the (s1, A, main) row and gains (s1, B, main).
                ContentProviderOperation.Builder mainRemovingBuilder =
                        ContentProviderOperation.newDelete(AlbumSongs.CONTENT_URI);
                mainRemovingBuilder.withSelection(
                        "id_song = ? AND album_songs_main = ?",
                        new String[]{
                                identifier, "1"
                        });
                batch.add(mainRemovingBuilder.build());

                ContentProviderOperation.Builder albumSongBuilder =
                        ContentProviderOperation.newInsert(AlbumSongs.CONTENT_URI);
                // A string-valued album_track, for example "", leaves the track column out. A
                // numeric value such as 5 is stored as track 5. The key itself must exist.
                if (!(entry.get("album_track") instanceof String)) {
                    albumSongBuilder.withValue("album_songs_track", entry.getInt("album_track"));
                }
                albumSongBuilder.withValue("album_songs_main", true);
                albumSongBuilder.withValue("id_album", albumId);
                albumSongBuilder.withValue("id_song", identifier);

                batch.add(albumSongBuilder.build());
            }

            // Adds a second, non-main link whose track is the caller's position rather than
            // album_track. Example: position 3 stores album_songs_track 3 with album_songs_main
            // false.
            if (albumId != null && !"".equals(albumId)) {
                ContentProviderOperation.Builder albumSongBuilder =
                        ContentProviderOperation.newInsert(AlbumSongs.CONTENT_URI);
                albumSongBuilder.withValue("album_songs_main", false);
                albumSongBuilder.withValue("id_album", albumId);
                albumSongBuilder.withValue("id_song", identifier);
                albumSongBuilder.withValue("album_songs_track", position);

                batch.add(albumSongBuilder.build());
            }
        }
        return identifier;
    }

    public static String parseSong(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        return parseSong(entry, RANK_UNDEFINED, RANK_UNDEFINED, batch);
    }

    /**
     * Builds one playlist insert. Any Followed row is appended before it. Returns the playlist
     * "identifier". The keys "identifier", "title", "count_entries", "cover_url", "privacy" and
     * "username" are required. last_update, size_mb, user_full_name and count_followers are
     * optional.
     */
    public static String parsePlaylistEntry(JSONObject entry, int rankType, int rank,
                                            ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder playlistBuilder =
                ContentProviderOperation.newInsert(Playlists.CONTENT_URI);
        // "time" is parsed as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone and stored
        // as epoch milliseconds. A string that fails to parse only prints a stack trace, and
        // playlists_time is left out.
        if (entry.has("time")) {
            try {
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                playlistBuilder.withValue("playlists_time",
                        simpleDateFormat.parse(entry.getString("time")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The playlist is available only when "available" is present and true, and it is stored as
        // 0 in that case and 1 otherwise.
        playlistBuilder.withValue("unavailable", (entry.has("available") && entry.getBoolean("available")) ? 0 : 1);
        playlistBuilder.withValue("id_playlist", entry.getString("identifier"));
        playlistBuilder.withValue("playlists_title", entry.getString("title"));
        playlistBuilder.withValue("playlists_count_songs", entry.getInt("count_entries"));
        playlistBuilder.withValue("playlists_cover_url", entry.getString("cover_url"));
        // The raw privacy string is converted to its stored form by Playlists.getPrivacy.
        playlistBuilder.withValue("playlists_privacy",
                PelletixContract.Playlists.getPrivacy(entry.getString("privacy")));
        playlistBuilder.withValue("playlists_user_id", entry.getString("username"));
        // A JSON-null last_update is stored as 0. When the key is absent the column is left out.
        if (entry.has("last_update")) {
            if (entry.isNull("last_update")) {
                playlistBuilder.withValue("last_update", 0);
            } else {
                playlistBuilder.withValue("last_update", entry.getInt("last_update"));
            }
        }
        if (entry.has("size_mb")) {
            playlistBuilder.withValue("size_mb", entry.getInt("size_mb"));
        }
        if (entry.has("user_full_name")) {
            playlistBuilder.withValue("full_name", entry.getString("user_full_name"));
        }
        if (entry.has("count_followers")) {
            playlistBuilder.withValue("count_followers", entry.getInt("count_followers"));
        }

        // PLAYLISTS_FOLLOWED appends a Followed row of type "playlist" with the rank.
        // RECOMMENDATION and HOME store the rank on the playlist row itself.
        if (rank != RANK_UNDEFINED) {
            if (rankType == RANK_TYPE_RECOMMENDATION) {
                playlistBuilder.withValue("playlists_recommended", rank);
            } else if (rankType == RANK_TYPE_HOME) {
                playlistBuilder.withValue("playlists_home", rank);
            } else if (rankType == RANK_TYPE_PLAYLISTS_FOLLOWED) {
                parseFollowed(entry.getString("identifier"), batch, "playlist", rank);
            }
        }
        batch.add(playlistBuilder.build());

        return entry.getString("identifier");
    }

    /**
     * Writes exactly the same insert as parsePlaylistEntry, and any Followed row, into the batch.
     * It also returns an Entry filled from the same record.
     */
    public static Entry parsePlaylistWithEntry(JSONObject entry, int rankType, int rank,
                                               ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder playlistBuilder =
                ContentProviderOperation.newInsert(Playlists.CONTENT_URI);
        // The returned Entry carries only the identifier, the title and the songs count. All other
        // fields exist only in the queued insert.
        Entry playlist = new Entry();
        if (entry.has("time")) {
            try {
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                playlistBuilder.withValue("playlists_time",
                        simpleDateFormat.parse(entry.getString("time")).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        playlistBuilder.withValue("unavailable", (entry.has("available") && entry.getBoolean("available")) ? 0 : 1);
        playlistBuilder.withValue("id_playlist", entry.getString("identifier"));
        playlist.setIdentifier(entry.getString("identifier"));

        playlistBuilder.withValue("playlists_title", entry.getString("title"));
        playlist.setTitle(entry.getString("title"));

        playlistBuilder.withValue("playlists_count_songs", entry.getInt("count_entries"));
        playlist.setSongsCount(entry.getInt("count_entries"));

        playlistBuilder.withValue("playlists_cover_url", entry.getString("cover_url"));
        playlistBuilder.withValue("playlists_privacy",
                PelletixContract.Playlists.getPrivacy(entry.getString("privacy")));
        playlistBuilder.withValue("playlists_user_id", entry.getString("username"));
        if (entry.has("last_update")) {
            if (entry.isNull("last_update")) {
                playlistBuilder.withValue("last_update", 0);
            } else {
                playlistBuilder.withValue("last_update", entry.getInt("last_update"));
            }
        }
        if (entry.has("size_mb")) {
            playlistBuilder.withValue("size_mb", entry.getInt("size_mb"));
        }
        if (entry.has("user_full_name")) {
            playlistBuilder.withValue("full_name", entry.getString("user_full_name"));
        }
        if (entry.has("count_followers")) {
            playlistBuilder.withValue("count_followers", entry.getInt("count_followers"));
        }

        if (rank != RANK_UNDEFINED) {
            if (rankType == RANK_TYPE_RECOMMENDATION) {
                playlistBuilder.withValue("playlists_recommended", rank);
            } else if (rankType == RANK_TYPE_HOME) {
                playlistBuilder.withValue("playlists_home", rank);
            } else if (rankType == RANK_TYPE_PLAYLISTS_FOLLOWED) {
                parseFollowed(entry.getString("identifier"), batch, "playlist", rank);
            }
        }
        batch.add(playlistBuilder.build());

        return playlist;
    }

    /**
     * Convenience overload with no rank, so it appends no Followed row and no rank column.
     */
    public static String parsePlaylistEntry(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        return parsePlaylistEntry(entry, RANK_UNDEFINED, RANK_UNDEFINED, batch);
    }

    /**
     * Parses each song and links it to playlistIdentifier at position playlistOffset + i. It also
     * refreshes PlaylistSongsDownloaded when the playlist is marked downloaded. The download state
     * is looked up under the playlist id first and then under the MD5 of its title. A null songs
     * array appends nothing.
     */
    public static void parsePlaylistSongs(int playlistOffset, JSONArray songs,
                                          ArrayList<ContentProviderOperation> batch,
                                          String playlistIdentifier, String playlistTitle) {
        if (songs != null) {
            boolean isDownloaded = DatabaseHelper.isPlaylistDownloaded(playlistIdentifier);
            boolean isMd5Downloaded = DatabaseHelper.isPlaylistDownloaded(Utils.md5(playlistTitle));
            // If the playlist is downloaded under its identifier, only the marks under that key
            // are deleted. Otherwise, if it is downloaded under the MD5 of its title, the marks
            // under that hash key are deleted. Because the branches are else-if, both deletes
            // never happen in one call.
            if (isDownloaded) {
                ContentProviderOperation.Builder playlistSongsDownloadedBuilderDelete =
                        ContentProviderOperation.newDelete(PlaylistSongsDownloaded.CONTENT_URI);
                playlistSongsDownloadedBuilderDelete
                        .withSelection(
                                "id_playlist=?",
                                new String[]{
                                        playlistIdentifier
                                });
                batch.add(playlistSongsDownloadedBuilderDelete.build());
            } else if (isMd5Downloaded) {
                ContentProviderOperation.Builder playlistSongsDownloadedBuilderDelete =
                        ContentProviderOperation.newDelete(PlaylistSongsDownloaded.CONTENT_URI);
                playlistSongsDownloadedBuilderDelete
                        .withSelection(
                                "id_playlist=?",
                                new String[]{
                                        Utils.md5(playlistTitle)
                                });
                batch.add(playlistSongsDownloadedBuilderDelete.build());
            }
            String[] offlineSongsIds = DatabaseHelper.getPlaylistOfflineSongIds(playlistIdentifier);
            if (offlineSongsIds != null) {
                for (String song : offlineSongsIds) {
                    for (int i = 0; i < songs.length(); i++) {
                        String identifier = songs.getJSONObject(i).getString("identifier");
                        if (song.equals(identifier)) {
                        }
                    }
                }
            }

            // Positions continue from the caller's offset. Example: playlistOffset 50 with three
            // songs gives positions 50, 51 and 52. Each song is parsed with no rank, so an entry
            // without "identifier" is linked with a null id_song.
            for (int i = 0; i < songs.length(); i++) {
                String songIdentifier = parseSong(songs.getJSONObject(i), batch);

                ContentProviderOperation.Builder playlistSongsBuilder =
                        ContentProviderOperation.newInsert(PlaylistSongs.CONTENT_URI);
                playlistSongsBuilder.withValue("id_playlist", playlistIdentifier);
                playlistSongsBuilder.withValue("id_song", songIdentifier);
                playlistSongsBuilder.withValue("playlist_songs_position",
                        playlistOffset + i);
                batch.add(playlistSongsBuilder.build());

                // New downloaded marks are always keyed by playlistIdentifier, even when the match
                // came from the MD5 of the title. The hash-keyed marks deleted above are therefore
                // re-created under the identifier.
                if (isDownloaded || isMd5Downloaded) {
                    ContentProviderOperation.Builder playlistSongsDownloadedBuilder =
                            ContentProviderOperation.newInsert(PlaylistSongsDownloaded.CONTENT_URI);
                    playlistSongsDownloadedBuilder
                            .withValue("playlist_songs_downloaded", 1);
                    playlistSongsDownloadedBuilder.withValue("id_song", songIdentifier);
                    playlistSongsDownloadedBuilder
                            .withValue("id_playlist", playlistIdentifier);
                    batch.add(playlistSongsDownloadedBuilder.build());
                }
            }
        }
    }

    /**
     * Parses the song with no rank, then appends an ArtistsSongs link at position i. The song's
     * own id_artist still comes from its record, not from artistId.
     */
    public static void parseArtistSongs(JSONObject song, String artistId, int i,
                                        ArrayList<ContentProviderOperation> batch) {
        String identifier = parseSong(song, batch);

        ContentProviderOperation.Builder artistSongsNewBuilder =
                ContentProviderOperation.newInsert(ArtistsSongs.CONTENT_URI);
        artistSongsNewBuilder.withValue("id_artist", artistId);
        artistSongsNewBuilder.withValue("id_song", identifier);
        artistSongsNewBuilder.withValue("artist_pos", i);
        batch.add(artistSongsNewBuilder.build());
    }

    /**
     * Parses the album with no rank, then appends an ArtistsAlbums link that records albumType and
     * position i. A null album identifier produces a link with a null id_album.
     */
    public static void parseArtistAlbum(JSONObject album, String artistId, int i, String albumType,
                                        ArrayList<ContentProviderOperation> batch) {
        String identifier = parseAlbum(album, batch);

        ContentProviderOperation.Builder artistAlbumsNewBuilder =
                ContentProviderOperation.newInsert(ArtistsAlbums.CONTENT_URI);
        artistAlbumsNewBuilder.withValue("id_artist", artistId);
        artistAlbumsNewBuilder.withValue("id_album", identifier);
        artistAlbumsNewBuilder.withValue("artist_type", albumType);
        artistAlbumsNewBuilder.withValue("artist_pos", i);
        batch.add(artistAlbumsNewBuilder.build());
    }

    /**
     * Dispatches on the record's "class" value, which must be present. Only "song", "album" and
     * "artist" are parsed, all without rank. Any other class appends nothing.
     */
    public static void parseEntryForDatabase(ArrayList<ContentProviderOperation> batch, JSONObject entry) {
        if ("song".equals(entry.getString("class"))) {
            parseSong(entry, batch);
        } else if ("album".equals(entry.getString("class"))) {
            parseAlbum(entry, batch);
        } else if ("artist".equals(entry.getString("class"))) {
            parseArtist(entry, batch);
        }
    }

    /**
     * Dispatches on the two-character "_id" prefix. "s:" goes to the song parser with no override,
     * "b:" to the album parser, "t:" to the artist parser and "p:" to the playlist parser. Any
     * other prefix appends nothing.
     */
    public static void algoliaParseEntryForDatabase(ArrayList<ContentProviderOperation> batch, JSONObject entry) {
        if (entry.getString("_id").startsWith("s:")) {
            algoliaParseSongOverrideArtist(entry, RANK_UNDEFINED, RANK_UNDEFINED, null, batch);
        } else if (entry.getString("_id").startsWith("b:")) {
            algoliaParseAlbum(entry, batch);
        } else if (entry.getString("_id").startsWith("t:")) {
            algoliaParseArtist(entry, batch);
        } else if (entry.getString("_id").startsWith("p:")) {
            algoliaParsePlaylist(entry, batch);
        }
    }

    /**
     * The genre's "name", not an "identifier", becomes id_genre.
     */
    public static void parseGenre(JSONObject entry, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder genreBuilder = ContentProviderOperation.newInsert(PelletixContract.Genres.CONTENT_URI);
        genreBuilder.withValue("id_genre", entry.getString("name"));
        genreBuilder.withValue("genres_title", entry.getString("title"));
        genreBuilder.withValue("genres_cover_url", entry.getString("cover_url"));
        batch.add(genreBuilder.build());
    }

    /**
     * Reads only the first element of the array, so the array must have at least one element. That
     * element's "name" is used as the genre id for every link. Ranks are 1-based after the offset.
     * Example: offset 20 gives ranks 21, 22 and so on, while offset 0 starts at 1.
     */
    public static void parseGenreSongs(JSONArray songs, ArrayList<ContentProviderOperation> batch,
                                       int offset) {
        JSONObject song0 = songs.getJSONObject(0);
        String matchId = song0.getString("name");
        if (song0.has("entries")) {
            JSONArray songEntries = song0.getJSONArray("entries");
            for (int i = 0; i < songEntries.length(); i++) {
                String songId = parseSong(songEntries.getJSONObject(i), batch);
                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(GenreSongs.CONTENT_URI);
                builder.withValue("id_genre", matchId);
                builder.withValue("id_song", songId);
                builder.withValue("rank", offset + i + 1);
                batch.add(builder.build());
            }
        }
    }

    /**
     * Same layout and ranking as parseGenreSongs, applied to albums. Example: offset 0 with two
     * albums gives ranks 1 and 2.
     */
    public static void parseGenreAlbums(JSONArray albums, ArrayList<ContentProviderOperation> batch,
                                        int offset) {
        JSONObject album0 = albums.getJSONObject(0);
        String matchId = album0.getString("name");
        if (album0.has("entries")) {
            JSONArray albumEntries = album0.getJSONArray("entries");
            for (int i = 0; i < albumEntries.length(); i++) {
                String albumId = parseAlbum(albumEntries.getJSONObject(i), batch);
                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(GenreAlbums.CONTENT_URI);
                builder.withValue("id_genre", matchId);
                builder.withValue("id_album", albumId);
                builder.withValue("rank", offset + i + 1);
                batch.add(builder.build());
            }
        }
    }

    /**
     * Same layout and ranking as parseGenreSongs, applied to artists. Each artist is parsed in
     * full through parseArtist, so its nested albums and similar artists are appended as well.
     */
    public static void parseGenreArtists(JSONArray artists, ArrayList<ContentProviderOperation> batch,
                                         int offset) {
        JSONObject artist0 = artists.getJSONObject(0);
        String matchId = artist0.getString("name");
        if (artist0.has("entries")) {
            JSONArray artistEntries = artist0.getJSONArray("entries");
            for (int i = 0; i < artistEntries.length(); i++) {
                String artistId = parseArtist(artistEntries.getJSONObject(i), batch);
                ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newInsert(GenreArtists.CONTENT_URI);
                builder.withValue("id_genre", matchId);
                builder.withValue("id_artist", artistId);
                builder.withValue("rank", offset + i + 1);
                batch.add(builder.build());
            }
        }
    }

    /**
     * Appends a Friends row from the record's username, full name and cover URL. All three keys
     * are required. Returns the username so feed rows can reference it.
     */
    public static String parseFriend(JSONObject friend, ArrayList<ContentProviderOperation> batch) {
        ContentProviderOperation.Builder feedUserBuilder =
                ContentProviderOperation.newInsert(Friends.CONTENT_URI);
        String username = friend.getString("username");
        String fullName = friend.getString("full_name");
        String coverUrl = friend.getString("cover_url");
        feedUserBuilder.withValue("username", username);
        feedUserBuilder.withValue("user_full_name", fullName);
        feedUserBuilder.withValue("user_cover", coverUrl);
        batch.add(feedUserBuilder.build());
        return username;
    }

    /**
     * Walks the "entries" array and skips any item that lacks a "user" or a "songs" field. For
     * each remaining item it appends the friend row, then a song row and a FriendsFeed row for
     * each of the friend's songs.
     */
    public static void parseFriendSongs(JSONObject friendsFeedResultsObject,
                                        ArrayList<ContentProviderOperation> batch) {
        JSONArray friendsFeedObjects = friendsFeedResultsObject.getJSONArray("entries");
        for (int i = 0; i < friendsFeedObjects.length(); i++) {
            if (friendsFeedObjects.getJSONObject(i).has("user") &&
                    friendsFeedObjects.getJSONObject(i).has("songs")) {
                JSONObject feedUserObject = friendsFeedObjects.getJSONObject(i).getJSONObject("user");
                String username = parseFriend(feedUserObject, batch);

                JSONArray feedUserSongsObjects = friendsFeedObjects.getJSONObject(i).getJSONArray("songs");

                for (int j = 0; j < feedUserSongsObjects.length(); j++) {

                    String identifier = parseSong(feedUserSongsObjects.getJSONObject(j), batch);
                    ContentProviderOperation.Builder feedUserSongsBuilder =
                            ContentProviderOperation.newInsert(FriendsFeed.CONTENT_URI);
                    feedUserSongsBuilder.withValue("username", username);
                    feedUserSongsBuilder.withValue("id_song", identifier);
                    // page_id is read from UserUtils.getFriendsNextId() once for every song row,
                    // so all rows in a call share whatever value that returns at the time.
                    feedUserSongsBuilder.withValue("page_id", UserUtils.getFriendsNextId());
                    // Ranks are 1-based within each friend's own song list, for example 1, 2, 3.
                    // The time comes from the feed item itself, not from the song.
                    feedUserSongsBuilder.withValue("rank", j + 1);
                    feedUserSongsBuilder.withValue("time",
                            friendsFeedObjects.getJSONObject(i).getLong("time"));
                    batch.add(feedUserSongsBuilder.build());
                }
            }
        }
    }

    /**
     * Builds a Radios insert from a record whose "class" is stored as the label. The rank and the
     * inPage flag are stored as given.
     */
    public static String parseRadio(JSONObject obj,
                                    ArrayList<ContentProviderOperation> batch,
                                    String filterClass, int rank, boolean inPage) {
        String objectClass = obj.getString("class");
        String identifier = obj.getString("identifier");

        ContentProviderOperation.Builder iBuilder =
                ContentProviderOperation.newInsert(Radios.CONTENT_URI);

        iBuilder.withValue("radios_identifier", identifier);

        iBuilder.withValue("radios_cover_url", obj.getString("cover_url"));

        iBuilder.withValue("radios_label", obj.getString("class"));

        iBuilder.withValue("radios_label_rank", rank);

        iBuilder.withValue("radios_title", obj.getString("title"));

        // The radio is unavailable (1) unless "available" is present and true. is_lokal defaults
        // to 0 when absent. inPage is stored as 1 or 0.
        iBuilder.withValue("radios_unavailable", (obj.has("available") ? obj.getBoolean("available") ?
                0 : 1 : 1));

        iBuilder.withValue("radios_is_lokal", (obj.has("is_lokal") ? obj.getBoolean("is_lokal") ? 1 : 0 : 0));

        iBuilder.withValue("radios_home_page", inPage ? 1 : 0);

        batch.add(iBuilder.build());

        // For "radiostream" the ignore-mobile-access flag and the stream URL are copied only when
        // the record has them. "radionext" gets false and an empty URL. Other classes set neither
        // value.
        if ("radiostream".equals(objectClass)) {
            if (obj.has("ignore_mobile_access")) {
                iBuilder.withValue("radios_ignore_mobile_access", obj.getBoolean("ignore_mobile_access"));
            }

            if (obj.has("stream_url")) {
                iBuilder.withValue("radios_stream_url", obj.getString("stream_url"));
            }

        } else if ("radionext".equals(objectClass)) {
            iBuilder.withValue("radios_ignore_mobile_access", false);
            iBuilder.withValue("radios_stream_url", "");
        }
        batch.add(iBuilder.build());

        return identifier;
    }

    /**
     * Builds a RecentRadios insert. Its column names (identifier, label, title, description, rank)
     * differ from those of the Radios table, and "description" is required.
     */
    public static String parseRecentRadio(JSONObject obj,
                                          ArrayList<ContentProviderOperation> batch,
                                          int rank) {

        String identifier = obj.getString("identifier");
        String objectClass = obj.getString("class");

        ContentProviderOperation.Builder iBuilder =
                ContentProviderOperation.newInsert(RecentRadios.CONTENT_URI);

        iBuilder.withValue("identifier", identifier);
        iBuilder.withValue("cover_url", obj.getString("cover_url"));
        iBuilder.withValue("label", obj.getString("class"));
        iBuilder.withValue("title", obj.getString("title"));
        iBuilder.withValue("description", obj.getString("description"));
        iBuilder.withValue("rank", rank);

        // Only "radiostream" records keep their stream_url, and only when they have one. Every
        // other class stores "" in its place.
        if ("radiostream".equals(objectClass)) {

            if (obj.has("stream_url")) {
                iBuilder.withValue("stream_url", obj.getString("stream_url"));
            }

        } else {
            iBuilder.withValue("stream_url", "");
        }

        batch.add(iBuilder.build());

        return identifier;
    }

    /**
     * Builds a Moods insert from the record. When the record carries radios, it also appends one
     * RadiosMood row per radio through parseRadiosByMood. Returns the mood "identifier".
     */
    public static String parseMood(JSONObject obj,
                                          ArrayList<ContentProviderOperation> batch,
                                          int rank) {

        String identifier = obj.getString("identifier");

        ContentProviderOperation.Builder iBuilder =
                ContentProviderOperation.newInsert(Moods.CONTENT_URI);

        iBuilder.withValue("identifier", identifier);
        iBuilder.withValue("url", obj.getString("cover_url"));
        iBuilder.withValue("rank", rank);
        iBuilder.withValue("title", obj.getString("title"));
        iBuilder.withValue("description", obj.getString("description"));

        batch.add(iBuilder.build());

        // A "radios" key that is absent or JSON null skips the radios. isNull is true in both
        // cases.
        if (!obj.isNull("radios")) {
            JSONArray radios = obj.getJSONArray("radios");
            if (radios != null) {
                parseRadiosByMood(batch, radios, identifier);
            }
        }


        batch.add(iBuilder.build());

        return identifier;
    }

    /**
     * Builds a RadiosMood row linking one radio to its mood. "ignore_mobile_access" is required
     * here, unlike in parseRadio. A missing "available" is stored as unavailable (1).
     */
    private static void parseRadioMood(JSONObject obj,
                                          ArrayList<ContentProviderOperation> batch, int rank,
                                          String moodIdentifier) {

        String identifier = obj.getString("identifier");

        ContentProviderOperation.Builder iBuilder =
                ContentProviderOperation.newInsert(RadiosMood.CONTENT_URI);

        iBuilder.withValue("identifier", identifier);
        iBuilder.withValue("mood_identifier", moodIdentifier);
        iBuilder.withValue("url", obj.getString("cover_url"));
        iBuilder.withValue("title", obj.getString("title"));
        iBuilder.withValue("rank", rank);
        iBuilder.withValue("radios_unavailable", (obj.has("available") ? obj.getBoolean("available") ?
                0 : 1 : 1));
        iBuilder.withValue("radios_ignore_mobile_access", obj.getBoolean("ignore_mobile_access"));

        batch.add(iBuilder.build());
    }

    /**
     * Ranks are 0-based and follow the array order. Example: three radios get ranks 0, 1 and 2.
     */
    private static void parseRadiosByMood(ArrayList<ContentProviderOperation> batch,
                                          JSONArray radios, String moodIdentifier) {

        int rank = 0;
        for (int i = 0; i < radios.length(); i++) {
            JSONObject obj = radios.getJSONObject(i);
            parseRadioMood(obj, batch, rank,
                    moodIdentifier);
            rank++;
        }
    }

    /**
     * Uses the org.json types rather than the org.json.me ones used elsewhere, which is why
     * JSONException is caught here. On the first malformed element the loop stops, and the friends
     * already built are still sorted and returned. The result is ordered by FacebookFriend's
     * natural ordering.
     */
    public static ArrayList<FacebookFriend> parseFacebookFriends(org.json.JSONArray response) {
        ArrayList<FacebookFriend> result = new ArrayList<FacebookFriend>(response.length());

        try {
            for (int i = 0; i < response.length(); i++) {
                org.json.JSONObject current = response.getJSONObject(i);
                FacebookFriend friend = new FacebookFriend(current.getString("id"),
                        current.getString("first_name"),
                        current.getString("last_name"),
                        current.getString("picture")
                );
                result.add(friend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(result);

        return result;
    }
}
