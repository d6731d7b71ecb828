/*
 * Sends analytics events and user properties to the KISSmetrics SDK, with one static method per
 * user action. Each method builds a fresh String-to-String map, fills it with fixed property names
 * and values converted to text, and passes it to record() on the shared API object; the
 * notification method uses set() instead. Most events also carry the current identity under
 * km_identify, read from the shared API at the moment of the call, but the landing, login,
 * sign-up, sort, filter, follow and logout events do not. Playlist events translate the caller's
 * origin tag into a shorter type label, and the sort events share one helper that turns a sort
 * order into text.
 */
package ro.pelletix.music.util;

import com.kissmetrics.sdk.KISSmetricsAPI;

import java.util.HashMap;

import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.ui.widgets.SortAndFilterController;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and is used
 * through the class name.
 */
public abstract class KissMetricsHelper {

    /**
     * The landing, login and sign-up events carry only constant values and no km_identify entry.
     */
    public static void markVisitedAppLanding() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Visited App Landing Referrer", "");
        properties.put("Visited App Landing Platform", "mobileapp");
        properties.put("Visited App Landing Device Type", "android");

        KISSmetricsAPI.sharedAPI().record("Visited App Landing", properties);
    }

    public static void markVisitedAppLogin() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Visited App Login Platform", "mobileapp");
        properties.put("Visited App Login Device Type", "android");

        KISSmetricsAPI.sharedAPI().record("Visited App Login", properties);
    }

    public static void markVisitedAppSignup() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Visited App Sign Up Platform", "mobileapp");
        properties.put("Visited App Sign Up Device Type", "android");

        KISSmetricsAPI.sharedAPI().record("Visited App Sign Up", properties);
    }

    /**
     * The tablet check is turned into the text "true" or "false" because the map holds only
     * strings; the same conversion is used for every boolean below.
     */
    public static void markAutocompleteSearch(String searchText, String searchVersion) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Autocomplete Searched Android Value", searchText);
        properties.put("Autocomplete Searched Android Version", searchVersion);
        properties.put("Autocomplete Searched Android Is Tablet", Utils.isTablet(PelletixApplication.getAppContext()) ? "true" : "false");

        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("Autocomplete Searched Android", properties);
    }

    public static void markAutocompleteAction(String actionType, String actionTargetType) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Autocomplete Action Android Type", actionType);
        properties.put("Autocomplete Action Android Target Type", actionTargetType);

        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("Autocomplete Action Android", properties);
    }

    /**
     * Carries nothing but the identity; the event name alone says the quick list was clicked.
     */
    public static void markQuickListAction() {
        HashMap<String, String> properties = new HashMap<>();

        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("Quicklist Clicked Android", properties);
    }

    /**
     * Origin tags map as follows: from_descopera to descopera, from_follow to user_followed,
     * from_mine to user_mine, from_share to share, and from_search to search. A null origin skips
     * both the type and the network entries, while an unknown origin still writes the type key
     * with a null value. The id is always written, even when it is null.
     */
    public static void markDownloadedAction(boolean saved, boolean inside, String from, String playlistId, String playlistName) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        properties.put("Playlist Downloaded Android Saved", saved ? "true" : "false");
        properties.put("Playlist Downloaded Android Inside", inside ? "true" : "false");

        if (playlistName != null) {
            properties.put("Playlist Downloaded Android Name", playlistName);
        }
        String plsType = null;
        if (from != null) {
            switch (from) {
                case "from_descopera":
                    plsType = "descopera";
                    break;
                case "from_follow":
                    plsType = "user_followed";
                    break;
                case "from_mine":
                    plsType = "user_mine";
                    break;
                case "from_share":
                    plsType = "share";
                    break;
                case "from_search":
                    plsType = "search";
                    break;
            }

            // The network type is only added while online, and the label depends on
            // Utils.isNetworkGood(): "wifi" when it returns true and "mobile" otherwise, so the
            // value reflects that check rather than a connection type read here.
            if (Utils.isOnline()) {
                if (Utils.isNetworkGood()) {
                    properties.put("Playlist Downloaded Android Network Type", "wifi");
                } else {
                    properties.put("Playlist Downloaded Android Network Type", "mobile");
                }
            }
            properties.put("Playlist Downloaded Android Type", plsType);
        }
        properties.put("Playlist Downloaded Android Id", playlistId);

        KISSmetricsAPI.sharedAPI().record("Playlist Downloaded Android", properties);
    }

    public static void markDiscoverPlaylistClicked(String name, String id, String keyword) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        properties.put("Discover Playlist Clicked Android Name", name);
        properties.put("Discover Playlist Clicked Android ID", id);
        // A null or empty keyword is reported as "recente"; for example,
        // markDiscoverPlaylistClicked("Mix", "42", "") sends Tag Name "recente".
        properties.put("Discover Playlist Clicked Android Tag Name", (keyword == null || keyword.isEmpty()) ? "recente" : keyword);

        KISSmetricsAPI.sharedAPI().record("Discover Playlist Clicked Android", properties);
    }

    public static void markDiscoverTagClicked(String keyword) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        properties.put("Discover Tag Clicked Android Name", keyword);

        KISSmetricsAPI.sharedAPI().record("Discover Tag Clicked Android", properties);
    }

    /**
     * The genre-onboarding events (show, choose, continue and skip) all carry the identity, and
     * the first three also send the hasSkip flag as text.
     */
    public static void markGSGenresShow(boolean hasSkip) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        properties.put("GS Genres Show Android Has Skip", hasSkip ? "true" : "false");

        KISSmetricsAPI.sharedAPI().record("GS Genres Show Android", properties);
    }

    public static void markGSGenresChoose(boolean hasSkip, String genre) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        properties.put("GS Genres Choose Android Has Skip", hasSkip ? "true" : "false");
        properties.put("GS Genres Choose Android Value", genre);

        KISSmetricsAPI.sharedAPI().record("GS Genres Choose Android", properties);
    }

    /**
     * The genres argument is sent as one string value, unchanged.
     */
    public static void markGSGenresContinue(boolean hasSkip, String genres) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        properties.put("GS Genres Continue Android Has Skip", hasSkip ? "true" : "false");
        properties.put("GS Genres Continue Android Value", genres);

        KISSmetricsAPI.sharedAPI().record("GS Genres Continue Android", properties);
    }

    public static void markGSSkip() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("GS Genres SKIP Android", properties);
    }

    public static void markOfflineSwitch(boolean offlineValue) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        properties.put("User Mod Offline Value Android", offlineValue ? "true" : "false");

        KISSmetricsAPI.sharedAPI().record("User Mod Offline Android", properties);
    }

    public static void chromecastConnected() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());
        KISSmetricsAPI.sharedAPI().record("Chromecast Tap Android", properties);
    }

    /**
     * The three favourites-page visits differ only in event name; each sends just the identity.
     */
    public static void markVisitedFavoriteSongs() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("Visited Page Favorite Melodii Android", properties);
    }

    public static void markVisitedFavoriteAlbums() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("Visited Page Favorite Albume Android", properties);
    }

    public static void markVisitedFavoriteArtists() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("Visited Page Favorite Artisti Android", properties);
    }

    /**
     * Uses the same origin mapping as the download event, but mode starts as an empty string, so
     * an unknown origin sends an empty Type rather than null, and a null origin omits the Type
     * key. Id and location are always written; the name is written only when it is non-null.
     */
    public static void markPlaylistPlay(String pid, String name, String from, String loc) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Playlist Play Android Id", pid);
        if (name != null) {
            properties.put("Playlist Play Android Name", name);
        }
        properties.put("Playlist Play Android Location", loc);
        String mode = "";
        if (from != null) {
            switch (from) {
                case "from_descopera":
                    mode = "descopera";
                    break;
                case "from_follow":
                    mode = "user_followed";
                    break;
                case "from_mine":
                    mode = "user_mine";
                    break;
                case "from_share":
                    mode = "share";
                    break;
                case "from_search":
                    mode = "search";
                    break;
            }
            properties.put("Playlist Play Android Type", mode);
        }
        properties.put("km_identify", KISSmetricsAPI.sharedAPI().identity());

        KISSmetricsAPI.sharedAPI().record("Playlist Play Android", properties);
    }

    /**
     * Both sort events go under the same event name and are told apart by the Location value:
     * "Playlist" here and "Favorite" in markFavoriteSort. Only the playlist variant adds an id and
     * a name.
     */
    public static void markPlaylistSort(String pid, String name, SortAndFilterController.SortOrder sortOrder) {
        HashMap<String, String> properties = new HashMap<>();

        String mode = getSortString(sortOrder);

        properties.put("Actions Sort Android Location", "Playlist");
        properties.put("Actions Sort Android Id", pid);
        properties.put("Actions Sort Android Name", name);
        properties.put("Actions Sort Android Type", mode);

        KISSmetricsAPI.sharedAPI().record("Action sort andriod", properties);
    }

    public static void markFavoriteSort(SortAndFilterController.SortOrder sortOrder) {
        HashMap<String, String> properties = new HashMap<>();
        String mode = getSortString(sortOrder);

        properties.put("Actions Sort Android Location", "Favorite");
        properties.put("Actions Sort Android Type", mode);

        KISSmetricsAPI.sharedAPI().record("Action sort andriod", properties);
    }

    /**
     * markFilterFocus and markFilter send identical payloads under the same event name, so the two
     * calls cannot be told apart in the recorded data.
     */
    public static void markFilterFocus(String loc) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Actions Filter Android Location", loc);

        KISSmetricsAPI.sharedAPI().record("Action filter andriod", properties);
    }

    /**
     * TITLE gives "Title", ARTIST gives "Artist", and every other value, null included, falls back
     * to "Default".
     */
    private static String getSortString(SortAndFilterController.SortOrder sortOrder) {
        String mode;
        if (sortOrder == SortAndFilterController.SortOrder.TITLE) {
            mode = "Title";
        } else if (sortOrder == SortAndFilterController.SortOrder.ARTIST) {
            mode = "Artist";
        } else {
            mode = "Default";
        }
        return mode;
    }

    public static void markFilter(String loc) {
        HashMap<String, String> properties = new HashMap<>();

        properties.put("Actions Filter Android Location", loc);

        KISSmetricsAPI.sharedAPI().record("Action filter andriod", properties);
    }

    /**
     * A null id or name is left out, so with both null the event is recorded with an empty map.
     */
    public static void markPlaylistFollowed(String id, String name) {
        HashMap<String, String> properties = new HashMap<>();
        if (id != null) {
            properties.put("Playlist Followed Android Id", id);
        }
        if (name != null) {
            properties.put("Playlist Followed Android Name", name);
        }

        KISSmetricsAPI.sharedAPI().record("Playlist Followed Android", properties);
    }

    /**
     * Writes a user property through set() instead of recording an event; an enabled argument of
     * true becomes "1" and false becomes "0".
     */
    public static void markNotificationDisabled(boolean enabled) {
        HashMap<String, String> properties = new HashMap<>();

        if (enabled) {
            properties.put("Accepts push alerts", "1");
        } else {
            properties.put("Accepts push alerts", "0");
        }

        KISSmetricsAPI.sharedAPI().set(properties);
    }

    /**
     * At most one key is set, chosen by logoutType ("logout", "auth" or "multiple"), and its value
     * is the current identity. A null or any other type still records the event, with no
     * properties.
     */
    public static void markUserLogout(String logoutType) {
        HashMap<String, String> properties = new HashMap<>();
        if (logoutType != null && logoutType.equals("logout")) {
            properties.put("User Logged Out From Android Button", KISSmetricsAPI.sharedAPI().identity());
        }
        if (logoutType != null && logoutType.equals("auth")) {
            properties.put("User Logged Out From Android auth", KISSmetricsAPI.sharedAPI().identity());
        }
        if (logoutType != null && logoutType.equals("multiple")) {
            properties.put("User Logged Out From Android multiple", KISSmetricsAPI.sharedAPI().identity());
        }

        KISSmetricsAPI.sharedAPI().record("User Logged Out From Android", properties);
    }
}
