/*
 * Turns a song or radio id into the URL or local path the player should open, and builds the query
 * strings that authenticate stream requests. getPlayableURL tries sources in a fixed order: a
 * radio URL from the database for public streams, an offline file, a cached "<id>.mpd" manifest, a
 * signed MediaNet URL for "mnts" ids, then a DASH song or radio URL carrying the JWT. The JWT,
 * auth token, device id and encoded device names are kept in fields after first use. The radio
 * access map passed in is shared state that the MediaNet builders empty entry by entry.
 */
package ro.pelletix.music.zongaplayer.player;

import android.os.Build;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.kissmetrics.sdk.KISSmetricsAPI;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.me.JSONObject;

import ro.pelletix.music.Config;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.domain.UseCaseHandler;
import ro.pelletix.music.domain.usecase.GetPlanUseCase;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.Radio;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.utils.StringUtils;
import ro.pelletix.music.util.Injection;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class UrlCreator {
	public static final String DASH_IDENTIFIER = "dash";
    private static final String MEDIANET_PREFIX = "mnts";

    /**
     * Final URLs are this base followed directly by the id, so the trailing slash separates them.
     */
    private String mRadioBaseUrl = Config.onBranch("https://stream.example/streaming/dash/radio/");
    private String mDashBaseUrl = Config.onBranch("https://stream.example/streaming/dash/song/");
    private GetPlanUseCase mGetPlanUseCase;
    private UseCaseHandler mUseCaseHandler;
    /**
     * Maps an id to the value sent as Pelletix-Radio-Access; null means no id has radio access.
     */
    private HashMap<String, String> mRadioAccessMap;
    private File mManifestCacheDirectory;
    private String jwt;
    private String encodedModel;
    private String encodedManufacturer;
    private String uuid;
    private String authToken;

    public UrlCreator(HashMap<String, String> radioAccessMap) {
        this.mRadioAccessMap = radioAccessMap;
        // Captured once; getDashUrl and getRadioUrl refresh it only while it is null or empty.
        jwt = UserUtils.getJwt();

        // Manifests cached here as "<id>.mpd" win over remote DASH URLs in getPlayableURL and
        // getManifestURL.
        mManifestCacheDirectory = new File(Utils.getContext().getCacheDir().getAbsolutePath(), "manifest_cache");

        if (!mManifestCacheDirectory.exists()) {
            mManifestCacheDirectory.mkdir();
        }
    }

    /**
     * Returns null for a non-public stream whose song is missing from the database or has no media
     * URL; an unknown public radio id gives an empty string instead.
     */
    public String getPlayableURL(String id) {
        String url = null;
        File finder = new File(mManifestCacheDirectory, id + ".mpd");

        if (Quicklist.getInstance().isPublicStream()) {
            url = getRadioURL(id);
        } else {
            JSONObject song = DatabaseHelper.getSongById(id);
            if (song != null && song.getString("songs_media_url") != null) {

                String offlinePath = song.getString("songs_offline_path");
                // Offline playback is chosen only while nothing is being cast, the file exists and
                // is named, offline permission is held and the plan is unexpired; failing any
                // check falls through to the streaming sources.
                if (PelletixApplication.getCastingDevice() == null && offlinePath != null && offlinePath.length() > 0
                        && new File(offlinePath).exists() && UserUtils.getOfflinePermission() && !UserUtils.isPlanExpired()) {
                    url = offlinePath;
                } else {
                    if (finder.exists()) {
                        url = finder.getAbsolutePath();
                    } else if (id.startsWith(MEDIANET_PREFIX)) {
                        url = getMediaNetURL(id);
                    } else if (mRadioAccessMap == null || !mRadioAccessMap.containsKey(id)) {
                        url = getDashUrl(id);
                    } else {
                        url = getRadioUrl(id);
                    }
                }
            }
        }

        return url;
    }

    @NonNull
    private String getDashUrl(String id) {
        if (StringUtils.isNullOrEmpty(jwt)) {
            syncUser();
            jwt = UserUtils.getJwt();
        }

        return mDashBaseUrl + id + "?auth=" + jwt;
    }

    @NonNull
    private String getRadioUrl(String id) {
    	if (StringUtils.isNullOrEmpty(jwt)) {
			syncUser();
			jwt = UserUtils.getJwt();
		}
        
        return mRadioBaseUrl + id + "?auth=" + jwt + "&Pelletix-Radio-Access=" + mRadioAccessMap.get(id);
    }

    /**
     * Gives a manifest only for cached or plain DASH songs; public streams, MediaNet ids, ids with
     * radio access and unknown ids get null.
     */
    public String getManifestURL(String id) {
        File finder = new File(mManifestCacheDirectory, id + ".mpd");
        String url = null;

        if (Quicklist.getInstance().isPublicStream()) {
            return url;
        }

        if (finder.exists()) {
			url = finder.getAbsolutePath();
        } else if (songIsInDatabase(id) && !id.startsWith(MEDIANET_PREFIX)) {
			if (mRadioAccessMap == null ||
					(mRadioAccessMap != null && !mRadioAccessMap.containsKey(id))) {

				// A local, not the field, so a token refreshed here does not update the jwt that
				// getDashUrl reuses.
				String jwt = UserUtils.getJwt();
				if (StringUtils.isNullOrEmpty(jwt)) {
		            syncUser();
		            jwt = UserUtils.getJwt();
		        }

		        url = mDashBaseUrl + id + "?auth=" + jwt;
			}
		}

        return url;
    }

    private String getRadioURL(String id) {
        Radio radio = DatabaseHelper.getRadioById(id);
        return radio != null ? radio.getUrl() : "";
    }

    /**
     * Reuses the handler and use case once obtained; the callbacks only log, so the caller learns
     * nothing of the outcome.
     */
    private void syncUser() {
        if (mUseCaseHandler == null) {
            mUseCaseHandler = Injection.provideUseCaseHandler();
        }

        if (mGetPlanUseCase == null) {
            mGetPlanUseCase = Injection.provideGetPlanUseCase();
        }

        mUseCaseHandler.execute(mGetPlanUseCase, new GetPlanUseCase.RequestValues(), new UseCase.UseCaseCallback<GetPlanUseCase.ResponseValue>() {
            @Override
            public void onSuccess(GetPlanUseCase.ResponseValue responseValue) {
                LogUtils.LOGI("Sync User.get_plan", "User updated successfully");
            }

            @Override
            public void onError() {
                LogUtils.LOGE("Sync User.get_plan", "Error on syncing user plan");
            }
        });
    }

    private String getMediaNetURL(String id) {
        String url = null;

        JSONObject song = DatabaseHelper.getSongById(id);
        if (song != null && song.getString("songs_media_url") != null) {

            String mediaUrl = song.getString("songs_media_url");

            StringBuilder songUrlBuilder = new StringBuilder(mediaUrl);
            // construct the url
            boolean state = Utils.isNetworkGood();
            // ".lo" goes on the media path, before the query, only when the network is not good
            // and the quality setting is NORMAL.
            if (!state && UserUtils.getAudioQuality() == UserUtils.AudioQuality.NORMAL) {
                songUrlBuilder.append(".lo");
            }
            String authToken = "";
            if (UserUtils.getAuthToken() != null) {
                authToken = UserUtils.getAuthToken();
            }

            songUrlBuilder.append("?zongasess=").append(authToken);
            songUrlBuilder.append("&device_id=").append(Utils.getUUID());
            songUrlBuilder.append("&Pelletix-Api-Version=").append("1.5");
            songUrlBuilder.append("&km_identify=").append(KISSmetricsAPI.sharedAPI().identity());
            if (mRadioAccessMap != null && mRadioAccessMap.containsKey(id)) {
                songUrlBuilder.append("&Pelletix-Radio-Access=").append(mRadioAccessMap.get(id));
                // The radio access value is consumed. A second URL for the same id carries no
                // Pelletix-Radio-Access parameter.
                mRadioAccessMap.remove(id);
            }
            // On an encoding failure only the value is lost; the parameter name has already been
            // appended.
            try {
                songUrlBuilder.append("&device_model=").append(URLEncoder.encode(Build.MODEL, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            try {
                songUrlBuilder.append("&device_manufacturer=").append(URLEncoder.encode(Build.MANUFACTURER, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            url = songUrlBuilder.toString();
        }

        return url;
    }

    /**
     * Adds the same parameters as getMediaNetURL to a caller-supplied media URL without a database
     * read, but omits km_identify. The auth token and device id are cached on first call, so a
     * token stored later is not picked up by this instance.
     */
    public String getMediaNetURLFromMediaUrl(String id, String mediaUrl) {
        StringBuilder songUrlBuilder = new StringBuilder(mediaUrl);
        if (authToken == null) {
            authToken = "";
            if (UserUtils.getAuthToken() != null) {
                authToken = UserUtils.getAuthToken();
            }
        }

        if (uuid == null) {
            uuid = Utils.getUUID();
        }

        boolean state = Utils.isNetworkGood();
        if (!state && UserUtils.getAudioQuality() == UserUtils.AudioQuality.NORMAL) {
            songUrlBuilder.append(".lo");
        }

        songUrlBuilder.append("?zongasess=").append(authToken);
        songUrlBuilder.append("&device_id=").append(uuid);
        songUrlBuilder.append("&Pelletix-Api-Version=").append("1.5");

        if (mRadioAccessMap != null && mRadioAccessMap.containsKey(id)) {
            songUrlBuilder.append("&Pelletix-Radio-Access=").append(mRadioAccessMap.get(id));
            mRadioAccessMap.remove(id);
        }

        songUrlBuilder.append("&device_model=").append(getEncodedModel());
        songUrlBuilder.append("&device_manufacturer=").append(getEncodedManufacturer());

        return songUrlBuilder.toString();
    }

    private boolean songIsInDatabase(String id) {
        JSONObject song = DatabaseHelper.getSongById(id);
        return song != null && song.getString("songs_media_url") != null;
    }

    /**
     * Caches only on success; after an encoding failure it returns an empty string and tries again
     * on the next call.
     */
    public String getEncodedModel() {
        if (encodedModel != null) {
            return encodedModel;
        }

        try {
            encodedModel = URLEncoder.encode(Build.MODEL, "utf-8");
            return encodedModel;
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Same caching as getEncodedModel, but a failure is only printed, not sent to Crashlytics.
     */
    public String getEncodedManufacturer() {
        if (encodedManufacturer != null) {
            return encodedManufacturer;
        }

        try {
            encodedManufacturer = URLEncoder.encode(Build.MANUFACTURER, "utf-8");
            return encodedManufacturer;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

}
