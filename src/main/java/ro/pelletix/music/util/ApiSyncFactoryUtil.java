/*
 * Decides, for each syncable data set, whether local data is stale by comparing the server's
 * timestamp for that set in a sync response with the time stored locally, and starts the matching
 * sync service calls when it is. processData has two overloads with the same logic, one for the
 * normal response type and one for the transient-data type. Both post an ApiSyncEvent for every
 * item and then hand off to callAction, which routes to SyncServiceHelper or, for the plan, to
 * callForPlanChange. callForPlanChange also re-syncs playlists and all favorites. The timestamps
 * travel to the service calls inside an ApiSyncDescriptor.
 */
package ro.pelletix.music.util;

import ro.pelletix.music.busevents.ApiSyncEvent;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.responses.ApiSyncResponse;
import ro.pelletix.music.sync.responses.ApiSyncResponseTransientData;
import ro.pelletix.music.sync.user.UserServiceHelper;

public class ApiSyncFactoryUtil {

    /**
     * Each constant pairs an API method description with an identifier, and that pair is the key
     * DatabaseHelper uses for the stored sync time. The three favorites entries share one method
     * and differ only by identifier.
     */
    public enum ApiSyncEnum {

        // PLAN
        PLAN(ApiMethod.USER_PLAN.getDescription(), ""),
        // FAVORITES
        FAVORITE_SONGS(ApiMethod.FAVORITE_ENUMERATE_IDS.getDescription(), "song"),
        FAVORITE_ALBUM(ApiMethod.FAVORITE_ENUMERATE_IDS.getDescription(), "album"),
        FAVORITE_ARTIST(ApiMethod.FAVORITE_ENUMERATE_IDS.getDescription(), "artist"),
        // PLAYLISTS
        PLAYLISTS(ApiMethod.PLAYLIST_ENUMERATE.getDescription(), ""),
        PLAYLISTS_FOLLOWED(ApiMethod.PLAYLIST_FOLLOW_ENUMERATE_IDS.getDescription(), "");

        private String description;
        private String identifier;

        ApiSyncEnum(String desc, String ident) {
            description = desc;
            identifier = ident;
        }

        public String getDescription() {
            return description;
        }

        public String getIdentifier() {
            return identifier;
        }
    };


    /**
     * Process the inside data from the API and trigger the necessary calls
     *
     * @param apiSyncResponse The API sync response with the server timestamps
     * @param apiSync         The sync item to process
     */
    public static void processData(ApiSyncResponse apiSyncResponse, ApiSyncEnum apiSync) {

        // Initialize the variables needed to process the data
        long serverTime = apiSyncResponse.getTime();
        long apiSyncTime = 0;
        // Last stored sync time for this method and identifier pair; a 0 here together with a 0
        // from the server still triggers a sync below.
        long localSyncTime = DatabaseHelper.getSyncCallTime(apiSync.getDescription(), apiSync.getIdentifier());
        boolean syncIsForced = false;

        // Populate each field according to the case
        switch (apiSync) {
            case PLAN:
                apiSyncTime = apiSyncResponse.getPlanTime();
                // The plan sync is forced whenever the listen-on-demand permission is empty or
                // UserUtils.shouldGetPlan is true, so the plan is fetched even when the timestamps
                // match.
                if (!"".equals(UserUtils.getListenOnDemandPermission()) && !UserUtils.shouldGetPlan())
                    syncIsForced = false;
                else
                    syncIsForced = true;
                break;
            case FAVORITE_SONGS:
                apiSyncTime = apiSyncResponse.getFavoritesSongTime();
                break;
            case FAVORITE_ALBUM:
                apiSyncTime = apiSyncResponse.getFavoritesAlbumTime();
                break;
            case FAVORITE_ARTIST:
                apiSyncTime = apiSyncResponse.getFavoritesArtistTime();
                break;
            case PLAYLISTS:
                apiSyncTime = apiSyncResponse.getPlaylistsTime();
                break;
            case PLAYLISTS_FOLLOWED:
                apiSyncTime = apiSyncResponse.getFollowedTime();
                break;
        }

        // The event is posted for every item before the staleness check, so subscribers see the
        // server time even when no sync follows.
        BusProvider.getInstance().post(new ApiSyncEvent(apiSync, apiSyncTime));

        // A sync runs when both times are 0, or when the server time is newer (local 100, server
        // 200). It also runs when the server sends API_SYNC_REFRESH_VALUE and local does not
        // already hold it (server -1, local 100), or when forced. Server -1 with local -1 and no
        // force skips the call.
        boolean shouldCallServiceMethod = (localSyncTime == 0 && apiSyncTime == 0) || localSyncTime < apiSyncTime || (apiSyncTime == ApiUtils.API_SYNC_REFRESH_VALUE && localSyncTime != ApiUtils.API_SYNC_REFRESH_VALUE) || syncIsForced;
        if (shouldCallServiceMethod) {
            // The descriptor carries the method description, the response time and this item's
            // server time into the service call.
            ApiSyncDescriptor apiSyncDescriptor = new ApiSyncDescriptor(apiSync.getDescription(), serverTime, apiSyncTime);
            callAction(apiSync, apiSyncDescriptor);
        }
    }

    /**
     * Process the inside data from the API and trigger the necessary calls
     *
     * @param apiSyncResponse The API sync response with the server timestamps
     * @param apiSync         The sync item to process
     */
    public static void processData(ApiSyncResponseTransientData apiSyncResponse, ApiSyncEnum apiSync) {

        // Initialize the variables needed to process the data
        long serverTime = apiSyncResponse.getTime();
        long apiSyncTime = 0;
        long localSyncTime = DatabaseHelper.getSyncCallTime(apiSync.getDescription(), apiSync.getIdentifier());
        boolean syncIsForced = false;

        // Populate each field according to the case
        switch (apiSync) {
            case PLAN:
                apiSyncTime = apiSyncResponse.getPlanTime();
                if (!"".equals(UserUtils.getListenOnDemandPermission()) && !UserUtils.shouldGetPlan())
                    syncIsForced = false;
                else
                    syncIsForced = true;
                break;
            case FAVORITE_SONGS:
                apiSyncTime = apiSyncResponse.getFavoritesSongTime();
                break;
            case FAVORITE_ALBUM:
                apiSyncTime = apiSyncResponse.getFavoritesAlbumTime();
                break;
            case FAVORITE_ARTIST:
                apiSyncTime = apiSyncResponse.getFavoritesArtistTime();
                break;
            case PLAYLISTS:
                apiSyncTime = apiSyncResponse.getPlaylistsTime();
                break;
            case PLAYLISTS_FOLLOWED:
                apiSyncTime = apiSyncResponse.getFollowedTime();
                break;
        }

        BusProvider.getInstance().post(new ApiSyncEvent(apiSync, apiSyncTime));

        // Same rule as the other overload, where only the response type differs, so a change to
        // either decision must be made in both.
        boolean shouldCallServiceMethod = (localSyncTime == 0 && apiSyncTime == 0) || localSyncTime < apiSyncTime || (apiSyncTime == ApiUtils.API_SYNC_REFRESH_VALUE && localSyncTime != ApiUtils.API_SYNC_REFRESH_VALUE) || syncIsForced;
        if (shouldCallServiceMethod) {
            ApiSyncDescriptor apiSyncDescriptor = new ApiSyncDescriptor(apiSync.getDescription(), serverTime, apiSyncTime);
            callAction(apiSync, apiSyncDescriptor);
        }
    }

    /**
     * Trigger a certain API service method
     *
     * @param apiSync     The possible service method to call
     * @param apiSyncDesc The object which contains the timestamps
     */
    private static void callAction(ApiSyncEnum apiSync, ApiSyncDescriptor apiSyncDesc) {

        // Every sync starts at offset 0 and asks for Constants.ITEMS_TO_LOAD items. The three
        // favorites cases make the same call and pass the enum's identifier to pick songs, albums
        // or artists.
        switch (apiSync) {
            case PLAN:
                callForPlanChange(apiSyncDesc);
                break;
            case PLAYLISTS:
                SyncServiceHelper.trySyncPlaylistsMine(0, Constants.ITEMS_TO_LOAD, apiSyncDesc);
                break;
            case PLAYLISTS_FOLLOWED:
                SyncServiceHelper.trySyncFollowedIds(0, Constants.ITEMS_TO_LOAD, apiSyncDesc);
                break;
            case FAVORITE_SONGS:
                SyncServiceHelper.trySyncFavoritesIds(apiSync.getIdentifier(), 0, Constants.ITEMS_TO_LOAD, apiSyncDesc);
                break;
            case FAVORITE_ALBUM:
                SyncServiceHelper.trySyncFavoritesIds(apiSync.getIdentifier(), 0, Constants.ITEMS_TO_LOAD, apiSyncDesc);
                break;
            case FAVORITE_ARTIST:
                SyncServiceHelper.trySyncFavoritesIds(apiSync.getIdentifier(), 0, Constants.ITEMS_TO_LOAD, apiSyncDesc);
                break;

        }
    }

    /**
     * Update the plan of the user and trigger all the sync methods based on timestamps
     *
     * @param apiSyncDesc The object which contains the timestamps
     */
    private static void callForPlanChange(ApiSyncDescriptor apiSyncDesc) {

        // After the plan is requested, every playlist and favorites set is re-synced with the
        // plan's server and sync times, regardless of that set's own timestamp.
        UserServiceHelper.tryGetPlan(apiSyncDesc);
        // Re-sync the user's playlists and favorites
        ApiSyncDescriptor plyalistsMine = new ApiSyncDescriptor(ApiSyncEnum.PLAYLISTS.getDescription(), apiSyncDesc.getServerTime(), apiSyncDesc.getApiSyncTime());
        SyncServiceHelper.trySyncPlaylistsMine(0, Constants.ITEMS_TO_LOAD, plyalistsMine);
        ApiSyncDescriptor playlistsFollowed = new ApiSyncDescriptor(ApiSyncEnum.PLAYLISTS_FOLLOWED.getDescription(), apiSyncDesc.getServerTime(), apiSyncDesc.getApiSyncTime());
        SyncServiceHelper.trySyncFollowedIds(0, Constants.ITEMS_TO_LOAD, playlistsFollowed);

        // Each favorites descriptor takes the identifier as its method description, and that same
        // value is passed as the favorites type. This gives songs, artists and albums a separate
        // call each.
        ApiSyncDescriptor trackApiSynDescriptor = new ApiSyncDescriptor(ApiSyncEnum.FAVORITE_SONGS.getIdentifier(), apiSyncDesc.getServerTime(), apiSyncDesc.getApiSyncTime());
        SyncServiceHelper.trySyncFavoritesIds(trackApiSynDescriptor.getApiMethodDesc(), 0, Constants.ITEMS_TO_LOAD, trackApiSynDescriptor);
        ApiSyncDescriptor artistApiSyncDescriptor = new ApiSyncDescriptor(ApiSyncEnum.FAVORITE_ARTIST.getIdentifier(), apiSyncDesc.getServerTime(), apiSyncDesc.getApiSyncTime());
        SyncServiceHelper.trySyncFavoritesIds(artistApiSyncDescriptor.getApiMethodDesc(), 0, Constants.ITEMS_TO_LOAD, artistApiSyncDescriptor);
        ApiSyncDescriptor albumApiSyncDescriptor = new ApiSyncDescriptor(ApiSyncEnum.FAVORITE_ALBUM.getIdentifier(), apiSyncDesc.getServerTime(), apiSyncDesc.getApiSyncTime());
        SyncServiceHelper.trySyncFavoritesIds(albumApiSyncDescriptor.getApiMethodDesc(), 0, Constants.ITEMS_TO_LOAD, albumApiSyncDescriptor);
    }


}
