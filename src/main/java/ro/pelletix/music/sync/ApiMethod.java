/*
 * Each constant fixes one method string at construction, and getDescription hands it back
 * unchanged, so the constant's Java name never reaches the server. Several constants are sent by
 * PelletixApiHelper: API_SYNC by both sync calls, DISCOVER_KEYWORDS, DISCOVER_ITEMS_BY_KEYWORDS,
 * RADIO_DISCOVER, RADIO_STARTED, SUBSCRIPTION_GET_OFFERS and the follow pair.
 */
package ro.pelletix.music.sync;

/**
 * The JSON-RPC methods of the api. The description is the method name sent on the wire (the
 * "method" of the request body) and, md5-hashed, the key of the locally stored call times.
 */
public enum ApiMethod {

    // Session / user
    SESSION_GENERATE_NONCE("Session.generate_nonce"),
    SESSION_LOGIN("Session.login"),
    SESSION_LOGIN_FACEBOOK("Session.login_facebook"),
    SESSION_LOGIN_MYVODAFONE_AUTH("Session.login_myvodafone_auth"),
    USER_GET("User.get"),
    USER_PLAN("User.get_plan"),
    USER_CAPABILITIES("User.get_capabilities"),
    USER_CHANGE_PASSWORD("User.change_password"),
    USER_HINTS_ENUMERATE("User.hints_enumerate"),
    USER_HINT_SET_ACTION("User.hint_set_action"),

    // Catalogue
    TOP_ENUMERATE("Top.enumerate"),
    RECOMMENDATION_ENUMERATE("Recommendation.enumerate"),
    RECOMMENDATION_ARTISTS_FOR_GENRE("Recommendation.artists_for_genre"),
    HOME_LINKS("Home.links"),
    HOME_ITEMS("Home.items"),
    ARTIST_PAGE("Artist.page"),
    ARTIST_SONGS("Artist.songs"),
    ARTIST_SHUFFLE_SONGS("Artist.shuffle_songs"),
    ARTIST_SUMMARY("Artist.summary"),
    ARTIST_SUMMARY_PAGE_ALBUMS("Artist.summary_page_albums"),
    ARTIST_FILTER("Artist.filter"),
    ALBUM_GET_ALBUM("Album.get"),
    SONG_GET("Song.get"),
    GENRE_GET_ALL("Genre.get_all"),
    GENRE_PAGE("Genre.page"),
    HISTORY_GET("History.get"),
    FEED_ENUMERATE("Feed.enumerate"),
    DISCOVER_ADD_GETTING_STARTED_KEYWORDS("Discover.add_getting_started_keywords"),
    DISCOVER_KEYWORDS("Discover.keywords"),
    DISCOVER_ITEMS_BY_KEYWORDS("Discover.items_by_keywords"),
    SEARCH_TYPE("Search.type"),

    // Favorites / follow
    FAVORITE_ENUMERATE("Favorite.enumerate"),
    FAVORITE_ENUMERATE_IDS("Favorite.enumerate_ids"),
    FAVORITE_ADD("Favorite.add"),
    FAVORITE_REMOVE("Favorite.remove"),
    PLAYLIST_FOLLOW_ENUMERATE_IDS("Playlist.follow_enumerate_ids"),
    PLAYLIST_ENUMERATE_FOLLOWED("Playlist.enumerate_followed"),
    /**
     * PelletixApiHelper.setFollowPlaylist picks this or PLAYLIST_UNFOLLOW by its unfollow flag,
     * and both are sent with the same FollowParams holding only the playlist id.
     */
    PLAYLIST_FOLLOW("Playlist.follow"),
    PLAYLIST_UNFOLLOW("Playlist.unfollow"),

    // Playlists
    PLAYLIST_ENUMERATE("Playlist.enumerate"),
    PLAYLIST_GET("Playlist.get"),
    PLAYLIST_GET_ENTRIES("Playlist.get_entries"),
    PLAYLIST_SAVE("Playlist.save"),
    PLAYLIST_APPEND("Playlist.append"),
    PLAYLIST_REMOVE("Playlist.remove"),
    PLAYLIST_DELETE("Playlist.delete"),
    PLAYLIST_RENAME("Playlist.rename"),
    PLAYLIST_DUPLICATE("Playlist.duplicate"),
    PLAYLIST_SET_PRIVACY("Playlist.set_privacy"),

    // Radios
    RADIO_HOMEPAGE("Radio.homepage"),
    RADIO_GENRES("Radio.genres"),
    RADIO_LIVES("Radio.lives"),
    RADIO_ARTIST("Radio.artist"),
    RADIO_RECENT("Radio.recent"),
    RADIO_PERSONALIZED("Radio.personalized"),
    RADIO_MOOD("Radio.mood"),
    RADIO_NEXT("Radio.next"),
    /**
     * Sent with an empty DiscoverRadioParams rather than with no params.
     */
    RADIO_DISCOVER("Radio.discover"),
    RADIO_STARTED("Radio.started"),

    // Offers / subscriptions
    SUBSCRIPTION_GET_OFFERS("Subscription.get_offers"),
    SUBSCRIPTION_VALIDATE("Subscription.validate"),
    SUBSCRIPTION_LOG_PURCHASE("Subscription.log_purchase"),
    SUBSCRIPTION_INIT_VODAFONE("Subscription.init_vodafone"),

    // Sync, marks, push
    API_SYNC("Api.sync"),
    SONG_MARK("Song.mark"),
    SONG_OFFLINE_MARK("Song.offline_mark"),
    PUSH_REGISTER("Push.register"),
    PUSH_UNREGISTER("Push.unregister"),
    PUSH_MARK("Push.mark");

    /**
     * Renaming a string breaks the link to rows already stored for it: ApiHelper.parseCall deletes
     * call records by this exact text, and stored call times are keyed by its hash, so old records
     * would no longer match.
     */
    private final String description;

    ApiMethod(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
