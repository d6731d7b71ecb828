// Stand-in for the app's back end (see StubServer): the catalogue and users of seed.json, held in memory with
// every change made during the run, and the JSON shapes the app parses for each kind of entity.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {

    static final String[] SYNC_KEYS = {"plan", "favorites_song", "favorites_album", "favorites_artist",
            "favorites_playlist", "playlists", "followed_playlists"};

    private static final SecureRandom RANDOM = new SecureRandom();

    public final JsonObject seed;
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, JsonObject> genres = new LinkedHashMap<>();
    public final Map<String, JsonObject> artists = new LinkedHashMap<>();
    public final Map<String, JsonObject> albums = new LinkedHashMap<>();
    public final Map<String, JsonObject> songs = new LinkedHashMap<>();
    public final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    public final Map<String, JsonObject> radios = new LinkedHashMap<>();
    /** Session token to user name, and each session's stream token (jwt). */
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> sessionJwts = new HashMap<>();
    final Map<String, String> jwts = new HashMap<>();
    final Set<String> nonces = new HashSet<>();
    /** Pelletix-Radio-Access value to the song it was given for. */
    final Map<String, String> radioAccess = new HashMap<>();
    /** Push registrations by device id. */
    final Map<String, JsonObject> devices = new HashMap<>();
    final JsonArray pushMarks = new JsonArray();
    private int mNextPlaylist = 100;

    Store(InputStream in) {
        seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        index(users, "users", "username");
        index(genres, "genres", "name");
        index(artists, "artists", "identifier");
        index(albums, "albums", "identifier");
        index(songs, "songs", "identifier");
        index(playlists, "playlists", "identifier");
        index(radios, "radios", "identifier");
        long now = now();
        for (JsonObject user : users.values()) {
            for (String key : new String[]{"history", "favorites_song", "favorites_album", "favorites_artist",
                    "favorites_playlist", "hints_closed", "hints_viewed", "radios_recent", "keywords", "marks"}) {
                if (!user.has(key)) {
                    user.add(key, new JsonArray());
                }
            }
            JsonObject sync = new JsonObject();
            for (String key : SYNC_KEYS) {
                sync.addProperty(key, now);
            }
            user.add("sync", sync);
        }
        for (JsonObject playlist : playlists.values()) {
            playlist.addProperty("created", now);
            playlist.addProperty("last_update", now);
        }
    }

    private void index(Map<String, JsonObject> map, String key, String idKey) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            map.put(e.getAsJsonObject().get(idKey).getAsString(), e.getAsJsonObject());
        }
    }

    // ---- sessions

    String newNonce() {
        String nonce = token();
        nonces.add(nonce);
        return nonce;
    }

    String openSession(String username) {
        String session = token();
        String jwt = token();
        sessions.put(session, username);
        sessionJwts.put(session, jwt);
        jwts.put(jwt, username);
        return session;
    }

    static String token() {
        return new BigInteger(128, RANDOM).toString(16);
    }

    static String md5(String s) {
        try {
            String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                    .toString(16);
            return "00000000000000000000000000000000".substring(hex.length()) + hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    void touch(String username, String syncKey) {
        users.get(username).getAsJsonObject("sync").addProperty(syncKey, now());
    }

    // ---- playlists

    JsonObject newPlaylist(String username, String title, List<String> entries) {
        JsonObject playlist = new JsonObject();
        String id = "p" + mNextPlaylist++;
        playlist.addProperty("identifier", id);
        playlist.addProperty("title", title);
        playlist.addProperty("username", username);
        playlist.addProperty("privacy", "private");
        playlist.add("entries", strings(entries));
        playlist.add("keywords", new JsonArray());
        playlist.add("followers", new JsonArray());
        playlist.addProperty("created", now());
        playlist.addProperty("last_update", now());
        playlists.put(id, playlist);
        touch(username, "playlists");
        return playlist;
    }

    /** The playlist as the user may see it: own, public, or one of the generated "top" and "history_<user>". */
    JsonObject visiblePlaylist(String id, String username) {
        JsonObject playlist = playlists.get(id);
        if (playlist == null && "top".equals(id)) {
            playlist = generated(id, "Top", seed.getAsJsonObject("tops").getAsJsonArray("song"));
        } else if (playlist == null && id != null && id.startsWith("history_") && users.containsKey(id.substring(8))) {
            playlist = generated(id, "History", users.get(id.substring(8)).getAsJsonArray("history"));
            playlist.addProperty("username", id.substring(8));
            playlist.addProperty("privacy", "private");
        }
        if (playlist == null || !"public".equals(str(playlist, "privacy")) && !str(playlist, "username").equals(username)) {
            return null;
        }
        return playlist;
    }

    private JsonObject generated(String id, String title, JsonArray entries) {
        JsonObject playlist = new JsonObject();
        playlist.addProperty("identifier", id);
        playlist.addProperty("title", title);
        playlist.addProperty("username", "pelletix");
        playlist.addProperty("privacy", "public");
        playlist.add("entries", entries);
        playlist.add("followers", new JsonArray());
        playlist.addProperty("created", now());
        playlist.add("last_update", JsonNull.INSTANCE);
        return playlist;
    }

    // ---- catalogue queries

    List<JsonObject> songsOfArtist(String artistId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject song : songs.values()) {
            if (artistId.equals(str(albums.get(str(song, "album")), "artist"))) {
                list.add(song);
            }
        }
        return list;
    }

    List<JsonObject> albumsOfArtist(String artistId, String configuration) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject album : albums.values()) {
            if (artistId.equals(str(album, "artist"))
                    && (configuration == null || configuration.equals(str(album, "configuration")))) {
                list.add(album);
            }
        }
        return list;
    }

    String genreOfSong(String songId) {
        JsonObject song = songs.get(songId);
        return song == null ? null : str(artists.get(str(albums.get(str(song, "album")), "artist")), "genre");
    }

    // ---- the shapes the app parses (io/HandlerHelper and the Gson response classes)

    static String cover(String base, String kind, String id) {
        return base + "cover/" + kind + "/" + id + "/";
    }

    JsonObject song(String id, String base) {
        JsonObject s = songs.get(id);
        if (s == null) {
            return null;
        }
        JsonObject album = albums.get(str(s, "album"));
        JsonObject artist = artists.get(str(album, "artist"));
        return o("class", "song", "identifier", id, "title", str(s, "title"),
                "cover_url", cover(base, "album", str(album, "identifier")),
                "artist", str(artist, "title"), "artist_identifier", str(artist, "identifier"),
                "album", str(album, "title"), "album_identifier", str(album, "identifier"),
                "album_track", s.get("track"), "duration", s.get("duration"),
                "media_url", base + "media/" + id + ".audio.mp3", "available", true, "enabled", true);
    }

    JsonObject album(String id, String base) {
        JsonObject b = albums.get(id);
        if (b == null) {
            return null;
        }
        JsonObject artist = artists.get(str(b, "artist"));
        int count = 0;
        for (JsonObject s : songs.values()) {
            count += id.equals(str(s, "album")) ? 1 : 0;
        }
        return o("class", "album", "identifier", id, "title", str(b, "title"), "cover_url", cover(base, "album", id),
                "artist_title", str(artist, "title"), "artist_identifier", str(artist, "identifier"),
                "available", true, "songs_count", count, "configuration", str(b, "configuration"), "time", b.get("time"),
                "artists", a(o("name", str(artist, "identifier"), "title", str(artist, "title"))));
    }

    JsonObject artist(String id, String base) {
        JsonObject t = artists.get(id);
        if (t == null) {
            return null;
        }
        return o("class", "artist", "identifier", id, "title", str(t, "title"), "cover_url", cover(base, "artist", id),
                "available", true, "count_albums", albumsOfArtist(id, null).size(),
                "count_songs", songsOfArtist(id).size());
    }

    /** The related-artist shape of Artist.page and Artist.summary. */
    JsonArray related(String id, String base) {
        JsonArray list = new JsonArray();
        for (JsonElement e : artists.get(id).getAsJsonArray("related")) {
            JsonObject r = artists.get(e.getAsString());
            list.add(o("artist_identifier", e.getAsString(), "artist", str(r, "title"),
                    "cover_url", cover(base, "artist", e.getAsString()), "available", true));
        }
        return list;
    }

    JsonObject playlist(JsonObject p, String base) {
        JsonObject owner = users.get(str(p, "username"));
        String id = str(p, "identifier");
        int count = p.getAsJsonArray("entries").size();
        int seconds = 0;
        for (JsonElement e : p.getAsJsonArray("entries")) {
            seconds += songs.containsKey(e.getAsString()) ? songs.get(e.getAsString()).get("duration").getAsInt() : 0;
        }
        return o("class", "playlist", "identifier", id, "name", id, "title", str(p, "title"), "count_entries", count,
                "cover_url", cover(base, "playlist", id), "privacy", str(p, "privacy"), "username", str(p, "username"),
                "user_full_name", owner == null ? "" : str(owner, "full_name"),
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(p.get("created").getAsLong() * 1000)),
                "available", true, "last_update", p.get("last_update"), "size_mb", (seconds * 8000 + 524287) / 1048576,
                "count_followers", p.getAsJsonArray("followers").size(), "url", base + "playlist/" + id,
                "playlists_provider", "pelletix".equals(str(p, "username")) ? "pelletix" : "user", "duration", seconds);
    }

    JsonObject radio(String id, String base) {
        JsonObject r = radios.get(id);
        if (r == null) {
            return null;
        }
        JsonObject radio = o("class", str(r, "class"), "identifier", id, "title", str(r, "title"),
                "description", str(r, "description"), "cover_url", cover(base, "radio", id), "available", true,
                "is_lokal", false, "ignore_mobile_access", false);
        if ("radiostream".equals(str(r, "class"))) {
            radio.addProperty("stream_url", base + "live/" + id + ".mp3");
        }
        if (r.has("artist")) {
            radio.add("default_artist", a(o("name", str(r, "artist"), "title", str(artists.get(str(r, "artist")), "title"))));
        }
        return radio;
    }

    /** Renders the entity of a class ("song", "album", "artist", "playlist", "radio"); null when there is none. */
    JsonObject entity(String type, String id, String base) {
        switch (type) {
            case "song":
                return song(id, base);
            case "album":
                return album(id, base);
            case "artist":
                return artist(id, base);
            case "radio":
                return radio(id, base);
            case "playlist":
                return playlists.containsKey(id) ? playlist(playlists.get(id), base) : null;
            default:
                return null;
        }
    }

    JsonArray entities(String type, Iterable<?> ids, String base) {
        JsonArray list = new JsonArray();
        for (Object id : ids) {
            JsonObject e = entity(type, id instanceof JsonElement ? ((JsonElement) id).getAsString() : id.toString(), base);
            if (e != null) {
                list.add(e);
            }
        }
        return list;
    }

    // ---- search (the search index's query call and Search.type)

    List<JsonObject> search(String type, String query, String base) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        Map<String, JsonObject> source = "song".equals(type) ? songs : "album".equals(type) ? albums
                : "artist".equals(type) ? artists : playlists;
        for (String id : source.keySet()) {
            JsonObject e = "playlist".equals(type) ? visiblePlaylist(id, null) != null ? playlist(source.get(id), base) : null
                    : entity(type, id, base);
            if (e != null && (str(e, "title") + " " + (e.has("artist") ? str(e, "artist") : str(e, "artist_title")))
                    .toLowerCase(Locale.ROOT).contains(q)) {
                found.add(e);
            }
        }
        return found;
    }

    /** One hit of the search index: "_id" is the type prefix (s:, b:, t:, p:) and the id. */
    static JsonObject hit(String type, JsonObject e) {
        String id = str(e, "identifier");
        String prefix = "song".equals(type) ? "s:" : "album".equals(type) ? "b:" : "artist".equals(type) ? "t:" : "p:";
        JsonObject hit = o("_id", prefix + id, "objectID", type + "_" + id, "title", str(e, "title"), "cover_url", str(e, "cover_url"),
                "available_for_lokal", true);
        if ("song".equals(type)) {
            hit.add("artist", e.get("artist"));
            hit.add("artist_id", e.get("artist_identifier"));
            hit.add("album", e.get("album"));
            hit.add("album_id", e.get("album_identifier"));
            hit.add("duration", e.get("duration"));
            hit.addProperty("artist_and_title", str(e, "artist") + " - " + str(e, "title"));
        } else if ("album".equals(type)) {
            hit.add("artist", e.get("artist_title"));
            hit.add("artist_id", e.get("artist_identifier"));
        } else if ("playlist".equals(type)) {
            hit.add("count_entries", e.get("count_entries"));
            hit.add("count_followers", e.get("count_followers"));
        }
        return hit;
    }

    // ---- JSON helpers

    static JsonObject o(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            object.add((String) keyValues[i], json(keyValues[i + 1]));
        }
        return object;
    }

    static JsonArray a(Object... values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(json(value));
        }
        return array;
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }

    /** True for true, "true" and "1". */
    static boolean bool(JsonObject object, String key) {
        String value = str(object, key);
        return "true".equals(value) || "1".equals(value);
    }

    static String str(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
