// Stand-in for the app's back end (see StubServer): the JSON-RPC 2.0 methods, by the wire names of
// ro.pelletix.music.sync.ApiMethod, answered from the Store.
package server;

import static server.Store.a;
import static server.Store.o;
import static server.Store.str;
import static server.Store.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class Rpc {

    /** Methods that work without a session; every other one needs one. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("Session.generate_nonce", "Session.login",
            "Session.login_facebook", "Session.login_myvodafone_auth", "Top.enumerate", "Home.links", "Home.items",
            "Artist.page", "Artist.songs", "Artist.shuffle_songs", "Artist.summary", "Artist.summary_page_albums",
            "Artist.filter", "Album.get", "Song.get", "Genre.get_all", "Genre.page", "Search.type", "Discover.keywords",
            "Discover.items_by_keywords", "Playlist.get", "Playlist.get_entries", "Radio.homepage", "Radio.genres",
            "Radio.lives", "Radio.artist", "Radio.mood", "Radio.discover", "Subscription.get_offers", "Push.register",
            "Push.unregister", "Push.mark"));

    private static final List<String> CLASSES = Arrays.asList("song", "album", "artist", "playlist");

    static class Error extends RuntimeException {
        final String id;

        Error(String id, String human) {
            super(human);
            this.id = id;
        }
    }

    private final Store mStore;

    Rpc(Store store) {
        mStore = store;
    }

    /** Answers one request envelope: "error": null on success, else an error with code, message (the id) and human. */
    JsonObject handle(JsonObject request, String session, String base) {
        // Every reply here carries both result and error, one of them JSON null. JSON-RPC 2.0 has
        // a reply carry exactly one of the two.
        JsonObject response = o("jsonrpc", "2.0", "id", request.get("id"));
        try {
            // Params sent as a string holding a JSON array or object are parsed here. JSON-RPC 2.0
            // defines params only as a structured array or object.
            JsonElement params = decoded(request.get("params"));
            Object result;
            synchronized (mStore) {
                // By-position params (an array), which JSON-RPC 2.0 allows, reach the method as an
                // empty object here, so every parameter reads as absent.
                result = call(str(request, "method"), params != null && params.isJsonObject() ? params.getAsJsonObject()
                        : new JsonObject(), session, base);
            }
            response.add("result", Store.json(result));
            response.add("error", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            String id = e instanceof Error ? ((Error) e).id : "invalid_params";
            response.add("result", JsonNull.INSTANCE);
            // The code here is a string, the same id as message, and a human text is added.
            // JSON-RPC 2.0 wants an integer code, such as -32601 for an unknown method, a message,
            // and optional data.
            response.add("error", o("code", id, "message", id, "human", e instanceof Error ? e.getMessage() : "Bad request."));
        }
        return response;
    }

    private Object call(String method, JsonObject p, String session, String base) {
        String user = session == null ? null : mStore.sessions.get(session);
        if (method == null || user == null && !PUBLIC.contains(method)) {
            throw method == null ? new Error("invalid_request", "No method.") : new Error("not_logged_in", "Please log in.");
        }
        JsonObject u = user == null ? null : mStore.users.get(user);
        String cls = str(p, "class");
        switch (method) {
            // Session / user
            case "Session.generate_nonce":
                return mStore.newNonce();
            case "Session.login":
                return login(p);
            case "Session.login_facebook":
                throw new Error("facebook_login_unavailable", "Facebook sign-in is not available here.");
            case "Session.login_myvodafone_auth":
                return o("error", o("id", "myvdf_auth_failed", "message", "MyVodafone sign-in is not available here."));
            case "User.get":
                return o("username", user, "full_name", str(u, "full_name"), "cover_url", Store.cover(base, "user", user),
                        "brand", str(u, "brand"), "email", str(u, "email"), "phone_number", str(u, "phone_number"));
            case "User.get_plan": {
                JsonObject plan = plan(u).deepCopy();
                plan.addProperty("jwt", mStore.sessionJwts.get(session));
                return plan;
            }
            case "User.get_capabilities": {
                JsonObject plan = plan(u);
                return o("plan_name", str(plan, "type"), "mobile_access", plan.get("mobile_access"),
                        "is_vodafone", plan.get("is_vodafone"), "is_indygen", false,
                        "recurring_payment", plan.get("recurring"), "is_lokal", plan.get("is_lokal"),
                        "show_ads", plan.get("show_ads"), "seconds_listened", secondsListened(u));
            }
            case "User.change_password":
                if (!user.equals(str(p, "username"))) {
                    throw new Error("not_allowed", "You can only change your own password.");
                }
                if (!str(u, "password_md5").equals(str(p, "md5ed_old_password")) || str(p, "md5ed_new_password") == null) {
                    throw new Error("wrong_password", "The current password is wrong.");
                }
                u.addProperty("password_md5", str(p, "md5ed_new_password"));
                return true;
            case "User.hints_enumerate": {
                JsonArray hints = new JsonArray();
                for (JsonElement hint : mStore.seed.getAsJsonArray("hints")) {
                    if (!u.getAsJsonArray("hints_closed").contains(hint.getAsJsonObject().get("id"))) {
                        hints.add(hint);
                    }
                }
                return hints;
            }
            case "User.hint_set_action":
                need(str(p, "hint_id"), "hint");
                addFirst(u, "close".equals(str(p, "action")) ? "hints_closed" : "hints_viewed", str(p, "hint_id"), 100);
                return true;

            // Catalogue
            case "Top.enumerate":
                return listed(mStore.entities(cls, ids(seedList("tops", cls)), base), p);
            case "Recommendation.enumerate": {
                List<String> ids = ids(seedList("recommendations", cls));
                if (CLASSES.contains(cls)) {
                    ids.removeAll(ids(u.get("favorites_" + cls)));
                }
                return listed(mStore.entities(cls, ids, base), p);
            }
            case "Recommendation.artists_for_genre": {
                JsonObject result = new JsonObject();
                for (String genre : ids(p.get("genres"))) {
                    JsonArray list = new JsonArray();
                    for (String artist : mStore.artists.keySet()) {
                        if (genre.equals(str(mStore.artists.get(artist), "genre")) && !mStore.songsOfArtist(artist).isEmpty()) {
                            list.add(o("artist", mStore.artist(artist, base),
                                    "song", mStore.song(str(mStore.songsOfArtist(artist).get(0), "identifier"), base)));
                        }
                    }
                    result.add(genre, page(list, p));
                }
                return result;
            }
            case "Home.links": {
                JsonArray links = new JsonArray();
                for (JsonElement e : mStore.seed.getAsJsonArray("home_links")) {
                    JsonObject link = e.getAsJsonObject();
                    JsonObject object = mStore.entity(str(link, "class"), str(link, "id"), base);
                    links.add(o("class", str(link, "class"), "description", str(link, "description"),
                            "src", str(object, "cover_url") + "600", "object", object));
                }
                return links;
            }
            case "Home.items":
                return page(mStore.entities(cls, ids(seedList("home_items", cls)), base), p);
            case "Artist.page": {
                String name = str(p, "name");
                JsonObject artist = need(mStore.artist(name, base), "artist");
                JsonObject latest = null;
                JsonArray albums = new JsonArray();
                for (JsonObject album : mStore.albumsOfArtist(name, null)) {
                    albums.add(mStore.album(str(album, "identifier"), base));
                    latest = latest == null || album.get("time").getAsLong() > latest.get("time").getAsLong() ? album : latest;
                }
                artist.add("entries", albums);
                artist.add("related", mStore.related(name, base));
                if (latest != null) {
                    artist.add("last_album_on_pelletix", mStore.album(str(latest, "identifier"), base));
                }
                return artist;
            }
            case "Artist.songs":
            case "Artist.shuffle_songs":
                return artistSongs(p, "Artist.shuffle_songs".equals(method), base);
            case "Artist.summary": {
                String name = str(p, "name");
                JsonObject artist = need(mStore.artist(name, base), "artist");
                List<String> top = new ArrayList<>(ids(seedList("tops", "song")));
                List<String> own = ids(mStore.songsOfArtist(name));
                top.retainAll(own);
                own.removeAll(top);
                top.addAll(own);
                return o("artist", artist, "top_artist_songs", mStore.entities("song", top.subList(0, Math.min(5, top.size())), base),
                        "albums", albums(name, "album", base), "singles", albums(name, "single", base),
                        "compilations", albums(name, "compilation", base), "related", mStore.related(name, base));
            }
            case "Artist.summary_page_albums": {
                String configuration = str(p, "configuration");
                configuration = configuration == null || configuration.isEmpty() ? null : configuration.replaceAll("s$", "");
                return listed(albums(need(str(p, "name"), "artist"), configuration, base), p);
            }
            case "Artist.filter": {
                String query = str(p, "query") == null ? "" : str(p, "query").toLowerCase(Locale.ROOT);
                JsonArray songs = new JsonArray();
                for (JsonElement song : mStore.entities("song", ids(mStore.songsOfArtist(need(str(p, "name"), "artist"))), base)) {
                    if (str(song.getAsJsonObject(), "title").toLowerCase(Locale.ROOT).contains(query)) {
                        songs.add(song);
                    }
                }
                return o("songs", songs);
            }
            case "Album.get": {
                String id = str(p, "identifier");
                JsonObject album = need(mStore.album(id, base), "album");
                String only = str(p, "only") == null ? "" : str(p, "only");
                if (!"related".equals(only)) {
                    JsonArray entries = new JsonArray();
                    for (String song : mStore.songs.keySet()) {
                        if (id.equals(str(mStore.songs.get(song), "album"))) {
                            entries.add(mStore.song(song, base));
                        }
                    }
                    album.add("entries", entries);
                }
                if (!"entries".equals(only)) {
                    JsonArray related = new JsonArray();
                    String genre = str(mStore.artists.get(str(mStore.albums.get(id), "artist")), "genre");
                    for (JsonObject other : mStore.albums.values()) {
                        if (!id.equals(str(other, "identifier"))
                                && genre.equals(str(mStore.artists.get(str(other, "artist")), "genre"))) {
                            related.add(mStore.album(str(other, "identifier"), base));
                        }
                    }
                    album.add("related", related);
                }
                return album;
            }
            case "Song.get":
                return need(mStore.song(str(p, "name"), base), "song");
            case "Genre.get_all": {
                JsonArray genres = new JsonArray();
                for (JsonObject genre : mStore.genres.values()) {
                    genres.add(o("name", str(genre, "name"), "title", str(genre, "title"),
                            "cover_url", Store.cover(base, "genre", str(genre, "name"))));
                }
                return page(genres, p);
            }
            case "Genre.page": {
                String genre = need(mStore.genres.containsKey(str(p, "genre")) ? str(p, "genre") : null, "genre");
                List<String> ids = new ArrayList<>();
                for (String id : "song".equals(cls) ? mStore.songs.keySet() : "album".equals(cls) ? mStore.albums.keySet()
                        : mStore.artists.keySet()) {
                    String of = "song".equals(cls) ? mStore.genreOfSong(id) : "album".equals(cls)
                            ? str(mStore.artists.get(str(mStore.albums.get(id), "artist")), "genre")
                            : str(mStore.artists.get(id), "genre");
                    if (genre.equals(of)) {
                        ids.add(id);
                    }
                }
                return a(o("name", genre, "entries", page(mStore.entities(cls == null ? "artist" : cls, ids, base), p),
                        "count_entries", ids.size()));
            }
            case "History.get":
                return o("entries", mStore.entities("song", u.getAsJsonArray("history"), base));
            case "Feed.enumerate": {
                JsonArray entries = new JsonArray();
                for (JsonObject friend : mStore.users.values()) {
                    JsonArray history = friend.getAsJsonArray("history");
                    if (!user.equals(str(friend, "username")) && history.size() > 0) {
                        entries.add(o("user", o("username", str(friend, "username"), "full_name", str(friend, "full_name"),
                                        "cover_url", Store.cover(base, "user", str(friend, "username"))),
                                "songs", mStore.entities("song", ids(history).subList(0, Math.min(5, history.size())), base),
                                "time", friend.has("history_time") ? friend.get("history_time") : Store.now()));
                    }
                }
                return o("entries", entries, "is_facebook_connected", false, "next_id", "");
            }
            case "Discover.add_getting_started_keywords":
                for (String keyword : ids(p.get("keywords"))) {
                    addFirst(u, "keywords", keyword, 100);
                }
                return true;
            case "Discover.keywords":
                return mStore.seed.getAsJsonArray("keywords");
            case "Discover.items_by_keywords":
                return page(keywordPlaylists(cls, ids(p.get("keywords")), base), p);
            case "Search.type":
                return listed(toArray(mStore.search(cls, str(p, "query"), base)), p);

            // Favourites / follow
            case "Favorite.enumerate":
                return listed(mStore.entities(favoriteClass(cls), u.getAsJsonArray("favorites_" + cls), base), p);
            case "Favorite.enumerate_ids":
                return listed(u.getAsJsonArray("favorites_" + favoriteClass(cls)), p);
            case "Favorite.add": {
                String id = str(p, "identifier");
                need("playlist".equals(favoriteClass(cls)) ? mStore.visiblePlaylist(id, user) : mStore.entity(cls, id, base), cls);
                addFirst(u, "favorites_" + cls, id, Integer.MAX_VALUE);
                mStore.touch(user, "favorites_" + cls);
                return true;
            }
            case "Favorite.remove": {
                List<String> favorites = ids(u.get("favorites_" + favoriteClass(cls)));
                favorites.remove(str(p, "identifier"));
                u.add("favorites_" + cls, strings(favorites));
                mStore.touch(user, "favorites_" + cls);
                return true;
            }
            case "Playlist.follow_enumerate_ids":
                return listed(strings(followed(user)), p);
            case "Playlist.enumerate_followed":
                return listed(mStore.entities("playlist", followed(user), base), p);
            case "Playlist.follow":
            case "Playlist.unfollow": {
                JsonObject playlist = mStore.visiblePlaylist(str(p, "playlist_id"), user);
                if (playlist == null || !mStore.playlists.containsValue(playlist) || user.equals(str(playlist, "username"))) {
                    return false;
                }
                List<String> followers = ids(playlist.get("followers"));
                followers.remove(user);
                if ("Playlist.follow".equals(method)) {
                    followers.add(user);
                }
                playlist.add("followers", strings(followers));
                mStore.touch(user, "followed_playlists");
                return true;
            }

            // Playlists
            case "Playlist.enumerate": {
                JsonArray own = new JsonArray();
                for (JsonObject playlist : mStore.playlists.values()) {
                    if (user.equals(str(playlist, "username"))) {
                        own.add(mStore.playlist(playlist, base));
                    }
                }
                return listed(own, p);
            }
            case "Playlist.get": {
                JsonObject playlist = mStore.visiblePlaylist(str(p, "identifier"), user);
                return playlist == null ? null : mStore.playlist(playlist, base);
            }
            case "Playlist.get_entries":
                return page(mStore.entities("song", need(mStore.visiblePlaylist(str(p, "identifier"), user), "playlist")
                        .getAsJsonArray("entries"), base), p);
            case "Playlist.save": {
                List<String> entries = songIds(p.get("entries"));
                JsonObject playlist = Store.bool(p, "overwrite_if_exists") ? own(user, str(p, "title"), true) : null;
                if (playlist == null) {
                    playlist = mStore.newPlaylist(user, need(str(p, "title"), "playlist"), entries);
                } else {
                    playlist.add("entries", strings(entries));
                    modified(playlist);
                }
                return o("identifier", str(playlist, "identifier"));
            }
            case "Playlist.append": {
                List<String> songs = songIds(p.get("identifier"));
                JsonObject playlist = own(user, need(str(p, "name"), "playlist"), true);
                if (playlist == null) {
                    playlist = mStore.newPlaylist(user, str(p, "name"), songs);
                } else {
                    List<String> entries = ids(playlist.get("entries"));
                    entries.addAll(songs);
                    playlist.add("entries", strings(entries));
                    modified(playlist);
                }
                return str(playlist, "identifier");
            }
            case "Playlist.remove": {
                JsonObject playlist = need(own(user, str(p, "name"), true), "playlist");
                List<String> entries = ids(playlist.get("entries"));
                for (String song : ids(p.get("identifier"))) {
                    entries.remove(song);
                }
                playlist.add("entries", strings(entries));
                modified(playlist);
                return str(playlist, "identifier");
            }
            case "Playlist.delete": {
                JsonObject playlist = need(own(user, str(p, "name"), false), "playlist");
                modified(playlist);
                mStore.playlists.remove(str(playlist, "identifier"));
                return true;
            }
            case "Playlist.rename": {
                JsonObject playlist = need(own(user, str(p, "name"), false), "playlist");
                playlist.addProperty("title", need(str(p, "new_title"), "title"));
                modified(playlist);
                return true;
            }
            case "Playlist.duplicate": {
                JsonObject source = need(mStore.visiblePlaylist(str(p, "playlist_id"), user), "playlist");
                JsonObject copy = mStore.newPlaylist(user, str(source, "title"), ids(source.get("entries")));
                return o("name", str(copy, "identifier"), "cover_url", Store.cover(base, "playlist", str(copy, "identifier")),
                        "provider", "user");
            }
            case "Playlist.set_privacy": {
                JsonObject playlist = need(own(user, str(p, "name"), false), "playlist");
                String privacy = need(Arrays.asList("public", "private").contains(str(p, "privacy")) ? str(p, "privacy") : null,
                        "privacy");
                playlist.addProperty("privacy", privacy);
                modified(playlist);
                return privacy;
            }

            // Radios
            case "Radio.homepage": {
                JsonArray list = new JsonArray();
                int label = 0;
                for (JsonElement e : mStore.seed.getAsJsonArray("radio_homepage")) {
                    String id = "label" + ++label;
                    list.add(o("class", "label", "identifier", id, "title", str(e.getAsJsonObject(), "title"),
                            "cover_url", Store.cover(base, "label", id)));
                    for (JsonElement radio : mStore.entities("radio", e.getAsJsonObject().getAsJsonArray("radios"), base)) {
                        list.add(radio);
                    }
                }
                return list;
            }
            case "Radio.genres":
                return radios("radionext", base);
            case "Radio.lives":
                return radios("radiostream", base);
            case "Radio.artist":
                return radios("radioartist", base);
            case "Radio.recent":
                return mStore.entities("radio", u.getAsJsonArray("radios_recent"), base);
            case "Radio.personalized":
                return radios("radiosmart", base).get(0);
            case "Radio.mood": {
                JsonArray moods = new JsonArray();
                for (JsonElement e : mStore.seed.getAsJsonArray("moods")) {
                    JsonObject mood = e.getAsJsonObject();
                    moods.add(o("identifier", str(mood, "identifier"), "title", str(mood, "title"),
                            "description", str(mood, "description"), "cover_url", Store.cover(base, "mood", str(mood, "identifier")),
                            "radios", mStore.entities("radio", mood.getAsJsonArray("radios"), base)));
                }
                return moods;
            }
            case "Radio.next":
                return radioNext(u, str(p, "genre"), str(p, "song_id"), base);
            case "Radio.discover": {
                List<String> ids = new ArrayList<>();
                for (JsonObject radio : mStore.radios.values()) {
                    if (Store.bool(radio, "discover")) {
                        ids.add(str(radio, "identifier"));
                    }
                }
                return o("entries", mStore.entities("radio", ids, base));
            }
            case "Radio.started":
                addFirst(u, "radios_recent", need(mStore.radios.containsKey(str(p, "radio")) ? str(p, "radio") : null, "radio"), 10);
                return true;

            // Offers / subscriptions: no payment can be taken here
            case "Subscription.get_offers": {
                JsonArray offers = new JsonArray();
                for (JsonElement e : mStore.seed.getAsJsonArray("offers")) {
                    JsonObject offer = e.getAsJsonObject().deepCopy();
                    offer.addProperty("payload", Base64.getEncoder().encodeToString(o("username", user == null ? "" : user,
                            "offer", str(offer, "id")).toString().getBytes(StandardCharsets.UTF_8)));
                    offers.add(offer);
                }
                return offers;
            }
            case "Subscription.validate":
            case "Subscription.log_purchase":
            case "Subscription.init_vodafone":
                throw new Error("billing_unavailable", "Payments can't be made here.");

            // Sync, marks, push
            case "Api.sync":
                return o("time", Store.now(), "data", u.getAsJsonObject("sync"));
            case "Song.mark":
                mark(u, need(mStore.songs.containsKey(str(p, "name")) ? p : null, "song"));
                return true;
            case "Song.offline_mark": {
                JsonElement inner = decoded(p.get("params"));
                JsonElement marks = inner != null && inner.isJsonObject() ? decoded(inner.getAsJsonObject().get("marks")) : null;
                for (JsonElement e : marks != null && marks.isJsonArray() ? marks.getAsJsonArray() : new JsonArray()) {
                    JsonElement m = decoded(e);
                    JsonObject mark = m.isJsonObject() && m.getAsJsonObject().has("params")
                            ? decoded(m.getAsJsonObject().get("params")).getAsJsonObject() : m.getAsJsonObject();
                    if (mStore.songs.containsKey(str(mark, "name"))) {
                        mark(u, mark);
                    }
                }
                return true;
            }
            case "Push.register":
                mStore.devices.put(need(str(p, "device_id"), "device"), o("token", str(p, "token"),
                        "player_id", str(p, "player_id"), "username", user, "time", Store.now()));
                return true;
            case "Push.unregister":
                mStore.devices.remove(str(p, "device_id"));
                return true;
            case "Push.mark":
                mStore.pushMarks.add(o("push_id", need(str(p, "push_id"), "push"), "username", user, "time", Store.now()));
                return true;
            default:
                throw new Error("method_not_found", "Unknown method " + method + ".");
        }
    }

    private JsonObject login(JsonObject p) {
        String username = str(p, "username");
        String nonce = str(p, "nonce");
        if (nonce == null || !mStore.nonces.remove(nonce)) {
            throw new Error("nonce_invalid", "The login took too long. Please try again.");
        }
        String md5 = username == null ? null : str(mStore.users.get(username), "password_md5");
        if (md5 == null || !Store.md5(username + nonce + md5).equals(str(p, "pa55word"))) {
            throw new Error("wrong_credentials", "Wrong user name or password.");
        }
        // a user seeded as just created is told so on the first login only
        JsonObject account = mStore.users.get(username);
        boolean justCreated = Store.bool(account, "just_created");
        account.addProperty("just_created", false);
        return o("zongasess", mStore.openSession(username), "just_created", justCreated);
    }

    private JsonObject plan(JsonObject user) {
        return mStore.seed.getAsJsonObject("plans").getAsJsonObject(str(user, "plan"));
    }

    private static long secondsListened(JsonObject user) {
        long seconds = 0;
        for (JsonElement mark : user.getAsJsonArray("marks")) {
            seconds += mark.getAsJsonObject().get("seconds").getAsLong();
        }
        return seconds;
    }

    private void mark(JsonObject user, JsonObject mark) {
        int seconds;
        try {
            seconds = mark.get("seconds_listened").getAsInt();
        } catch (RuntimeException e) {
            seconds = 0;
        }
        JsonArray marks = user.getAsJsonArray("marks");
        marks.add(o("name", str(mark, "name"), "seconds", seconds, "mark_type", str(mark, "mark_type"),
                "media_type", str(mark, "media_type"), "time", Store.now()));
        addFirst(user, "history", str(mark, "name"), 50);
        user.addProperty("history_time", Store.now());
    }

    private JsonObject artistSongs(JsonObject p, boolean shuffle, String base) {
        String name = need(mStore.artists.containsKey(str(p, "name")) ? str(p, "name") : null, "artist");
        JsonArray entries = new JsonArray();
        if (!shuffle) {
            for (JsonObject album : mStore.albumsOfArtist(name, null)) {
                entries.add(mStore.album(str(album, "identifier"), base));
            }
        }
        if (shuffle || !Store.bool(p, "exclude_songs")) {
            List<String> songs = ids(mStore.songsOfArtist(name));
            if (shuffle) {
                Collections.shuffle(songs);
            }
            for (JsonElement song : mStore.entities("song", songs, base)) {
                entries.add(song);
            }
        }
        int limit = shuffle ? num(p, "limit", Integer.MAX_VALUE)
                : Store.bool(p, "just_a_summary") ? 5 : num(p, "number_of_entries", Integer.MAX_VALUE);
        return o("identifier", name, "entries", page(entries, 0, limit));
    }

    private JsonArray albums(String artist, String configuration, String base) {
        return mStore.entities("album", ids(mStore.albumsOfArtist(artist, configuration)), base);
    }

    private JsonArray radios(String radioClass, String base) {
        List<String> ids = new ArrayList<>();
        for (JsonObject radio : mStore.radios.values()) {
            if (radioClass.equals(str(radio, "class"))) {
                ids.add(str(radio, "identifier"));
            }
        }
        return mStore.entities("radio", ids, base);
    }

    /**
     * The next song of a radio: after the one it gave this user last, the first time after songId. Genre radios play their genre, artist radios the artist and related
     * artists, the personal radio (and a radio started from a song) the genres of the user's favourites and history.
     */
    private JsonObject radioNext(JsonObject user, String radioId, String songId, String base) {
        JsonObject radio = radioId == null ? null : need(mStore.radios.get(radioId), "radio");
        if (radio != null && "radiostream".equals(str(radio, "class"))) {
            throw new Error("not_a_song_radio", "This radio is a live stream.");
        }
        List<String> pool = new ArrayList<>();
        if (radio != null && "radioartist".equals(str(radio, "class"))) {
            pool.addAll(ids(mStore.songsOfArtist(str(radio, "artist"))));
            for (JsonElement related : mStore.artists.get(str(radio, "artist")).getAsJsonArray("related")) {
                pool.addAll(ids(mStore.songsOfArtist(related.getAsString())));
            }
        } else {
            Set<String> genres = new HashSet<>();
            if (radio != null && radio.has("genre")) {
                genres.add(str(radio, "genre"));
            } else {
                for (String song : ids(user.get("favorites_song"))) {
                    genres.add(mStore.genreOfSong(song));
                }
                for (String song : ids(user.get("history"))) {
                    genres.add(mStore.genreOfSong(song));
                }
                genres.add(mStore.genreOfSong(songId));
            }
            for (String song : mStore.songs.keySet()) {
                if (genres.contains(mStore.genreOfSong(song)) || genres.size() == 1 && genres.contains(null)) {
                    pool.add(song);
                }
            }
        }
        need(pool.isEmpty() ? null : pool, "song");
        // Each user's radio goes on after the song it gave last (a song radio starts after its song).
        String key = radioId != null ? radioId : "song_" + songId;
        if (!user.has("radio_positions")) {
            user.add("radio_positions", new JsonObject());
        }
        JsonObject positions = user.getAsJsonObject("radio_positions");
        String last = positions.has(key) ? str(positions, key) : songId;
        String next = pool.get((pool.indexOf(last) + 1) % pool.size());
        positions.addProperty(key, next);
        String access = Store.token();
        mStore.radioAccess.put(access, next);
        if (radioId != null) {
            addFirst(user, "radios_recent", radioId, 10);
        }
        JsonObject song = mStore.song(next, base);
        song.addProperty("Pelletix-Radio-Access", access);
        song.add("meta", o("radio", radioId != null ? radioId : "song_" + songId));
        return song;
    }

    private JsonArray keywordPlaylists(String cls, List<String> keywords, String base) {
        keywords.removeAll(Collections.singleton(""));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject playlist : mStore.playlists.values()) {
            if (!"public".equals(str(playlist, "privacy")) || cls != null && !"playlist".equals(cls)) {
                continue;
            }
            boolean match = keywords.isEmpty();
            for (JsonElement id : playlist.getAsJsonArray("keywords")) {
                for (JsonElement keyword : mStore.seed.getAsJsonArray("keywords")) {
                    JsonObject k = keyword.getAsJsonObject();
                    match |= id.getAsString().equals(str(k, "id"))
                            && (keywords.contains(str(k, "id")) || keywords.contains(str(k, "title")));
                }
            }
            if (match) {
                found.add(playlist);
            }
        }
        found.sort((x, y) -> Long.compare(y.get("last_update").getAsLong(), x.get("last_update").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject playlist : found) {
            list.add(mStore.playlist(playlist, base));
        }
        return list;
    }

    /** The playlists the user follows, in catalogue order. */
    private List<String> followed(String user) {
        List<String> ids = new ArrayList<>();
        for (JsonObject playlist : mStore.playlists.values()) {
            if (ids(playlist.get("followers")).contains(user)) {
                ids.add(str(playlist, "identifier"));
            }
        }
        return ids;
    }

    /** The user's playlist by id or (byTitle) by title; another user's playlist may not be changed. */
    private JsonObject own(String user, String name, boolean byTitle) {
        JsonObject playlist = mStore.playlists.get(name);
        if (playlist != null && !user.equals(str(playlist, "username"))) {
            throw new Error("not_allowed_to_manage_playlists", "You can only change your own playlists.");
        }
        for (JsonObject p : byTitle && playlist == null ? mStore.playlists.values() : Collections.<JsonObject>emptyList()) {
            if (user.equals(str(p, "username")) && str(p, "title").equals(name)) {
                return p;
            }
        }
        return playlist;
    }

    private void modified(JsonObject playlist) {
        playlist.addProperty("last_update", Store.now());
        mStore.touch(str(playlist, "username"), "playlists");
        for (String follower : ids(playlist.get("followers"))) {
            mStore.touch(follower, "followed_playlists");
        }
    }

    private List<String> songIds(JsonElement e) {
        List<String> ids = ids(e);
        ids.retainAll(mStore.songs.keySet());
        return ids;
    }

    private JsonArray seedList(String key, String cls) {
        JsonElement list = cls == null ? null : mStore.seed.getAsJsonObject(key).get(cls);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    private static String favoriteClass(String cls) {
        return need(CLASSES.contains(cls) ? cls : null, "class");
    }

    private static void addFirst(JsonObject user, String key, String id, int max) {
        List<String> list = ids(user.get(key));
        list.remove(id);
        list.add(0, id);
        user.add(key, strings(list.subList(0, Math.min(max, list.size()))));
    }

    static <T> T need(T value, String what) {
        if (value == null) {
            throw new Error("not_found", "No such " + what + ".");
        }
        return value;
    }

    // ---- params: string-encoded arrays and objects are decoded; ids come as strings, objects or {entries}

    static JsonElement decoded(JsonElement e) {
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[") || s.startsWith("{")) {
                try {
                    return new JsonParser().parse(s);
                } catch (RuntimeException ignored) {
                    return e;
                }
            }
        }
        return e;
    }

    static List<String> ids(Object value) {
        List<String> ids = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                ids.add(str((JsonObject) o, "identifier"));
            }
            return ids;
        }
        JsonElement e = decoded((JsonElement) value);
        if (e == null || e.isJsonNull()) {
            return ids;
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            return o.has("entries") ? ids(o.get("entries")) : new ArrayList<>(Collections.singletonList(str(o, "identifier")));
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                ids.addAll(ids(item));
            }
            return ids;
        }
        ids.add(e.getAsString());
        return ids;
    }

    private static int num(JsonObject p, String key, int fallback) {
        try {
            return p.get(key).getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    /** {entries: the page of offset/limit, count_entries: the true total}. */
    private static JsonObject listed(JsonArray all, JsonObject p) {
        return o("entries", page(all, p), "count_entries", all.size());
    }

    private static JsonArray page(JsonArray all, JsonObject p) {
        return page(all, num(p, "offset", 0), num(p, "limit", Integer.MAX_VALUE));
    }

    private static JsonArray page(JsonArray all, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && i - Math.max(offset, 0) < limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
