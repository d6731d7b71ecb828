/*
 * Keeps one lazily built Retrofit service and hands it out through a synchronized singleton that
 * changeBranch can reset. Each public call wraps an ApiMethod, plus params where it has any, in a
 * PelletixRequest, posts it to the URL returned by ApiUtils.getAbsoluteUrl() at call time, and
 * enqueues it, so the result arrives only through the given callback. Headers are added per
 * request by an interceptor rather than once at build time.
 */
package ro.pelletix.music.sync.api;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Url;

import ro.pelletix.music.Config;
import ro.pelletix.music.sync.ApiHelper;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.requests.PelletixRequest;
import ro.pelletix.music.sync.requests.retrofit.DiscoverRadioParams;
import ro.pelletix.music.sync.requests.retrofit.FollowParams;
import ro.pelletix.music.sync.requests.retrofit.GetItemsByKeywordsParams;
import ro.pelletix.music.sync.requests.retrofit.GetOffersParams;
import ro.pelletix.music.sync.requests.retrofit.RadioStartedParams;
import ro.pelletix.music.sync.responses.ApiSyncResponse;
import ro.pelletix.music.sync.responses.ApiSyncResponseTransientData;
import ro.pelletix.music.sync.responses.BaseResponse;
import ro.pelletix.music.sync.responses.GetDiscoverRadiosResponse;
import ro.pelletix.music.sync.responses.GetKeywordsResponse;
import ro.pelletix.music.sync.responses.GetOffersResponse;
import ro.pelletix.music.sync.responses.GetPlaylistsForKeywordResponse;
import ro.pelletix.music.sync.responses.PlaylistFollow;
import ro.pelletix.music.util.ApiUtils;

/**
 * The Retrofit calls. They are JSON-RPC 2.0 too: each one POSTs a PelletixRequest (method =
 * the ApiMethod's description, params = a BaseParams subclass) to the same endpoint as ApiHelper,
 * ApiUtils.getAbsoluteUrl(), with the same headers. Callbacks run on the main thread.
 */
public class PelletixApiHelper {

    /**
     * All methods take the endpoint URL; the JSON-RPC method is in the request body.
     */
    interface PelletixApi {
        @POST
        Call<ApiSyncResponse> apiSync(@Url String url, @Body PelletixRequest request);

        /**
         * Same wire request as apiSync; only the response class Gson fills differs.
         */
        @POST
        Call<ApiSyncResponseTransientData> apiSyncWithTransientData(@Url String url, @Body PelletixRequest request);

        @POST
        Call<GetKeywordsResponse> getKeywords(@Url String url, @Body PelletixRequest request);

        @POST
        Call<GetDiscoverRadiosResponse> getDiscoverRadios(@Url String url, @Body PelletixRequest request);

        @POST
        Call<GetOffersResponse> getOffers(@Url String url, @Body PelletixRequest request);

        @POST
        Call<GetPlaylistsForKeywordResponse> getPlaylistsForKeyword(@Url String url, @Body PelletixRequest request);

        @POST
        Call<BaseResponse> markRadioStarted(@Url String url, @Body PelletixRequest request);

        @POST
        Call<PlaylistFollow> setFollowPlaylist(@Url String url, @Body PelletixRequest request);
    }

    /**
     * Null until the first getInstance and again after changeBranch; both methods are static
     * synchronized, so they share the class lock and cannot race on it.
     */
    private static PelletixApiHelper sInstance;

    private final PelletixApi mApi;

    private PelletixApiHelper() {
        OkHttpClient client = new OkHttpClient();
        // The interceptor runs on every request and calls ApiHelper.addHeaders then, so the
        // session token and cookie reflect the login state at send time, not when this client was
        // built.
        client.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                return chain.proceed(ApiHelper.addHeaders(chain.request().newBuilder()).build());
            }
        });
        // Gson serializes the PelletixRequest bodies and parses each typed response.
        mApi = new Retrofit.Builder()
                .baseUrl(Config.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PelletixApi.class);
    }

    public static synchronized PelletixApiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PelletixApiHelper();
        }
        return sInstance;
    }

    /**
     * The next getInstance() builds a client on the base URL Config then holds.
     */
    public static synchronized void changeBranch() {
        // Instances already handed out keep their old client; only later getInstance calls build a
        // new one.
        sInstance = null;
    }

    public void callApiSync(Callback<ApiSyncResponse> callback) {
        mApi.apiSync(ApiUtils.getAbsoluteUrl(), new PelletixRequest(ApiMethod.API_SYNC)).enqueue(callback);
    }

    public void callApiSyncWithTransientData(Callback<ApiSyncResponseTransientData> callback) {
        mApi.apiSyncWithTransientData(ApiUtils.getAbsoluteUrl(), new PelletixRequest(ApiMethod.API_SYNC))
                .enqueue(callback);
    }

    public void getKeywords(Callback<GetKeywordsResponse> callback) {
        // No params object: the request carries the method alone.
        mApi.getKeywords(ApiUtils.getAbsoluteUrl(), new PelletixRequest(ApiMethod.DISCOVER_KEYWORDS)).enqueue(callback);
    }

    public void getDiscoverRadios(Callback<GetDiscoverRadiosResponse> callback) {
        mApi.getDiscoverRadios(ApiUtils.getAbsoluteUrl(),
                new PelletixRequest(ApiMethod.RADIO_DISCOVER, new DiscoverRadioParams())).enqueue(callback);
    }

    public void getOffers(Callback<GetOffersResponse> callback, String userAction) {
        GetOffersParams params = new GetOffersParams();
        params.setUserAction(userAction);
        // userAction is copied into the params as given, null included.
        mApi.getOffers(ApiUtils.getAbsoluteUrl(), new PelletixRequest(ApiMethod.SUBSCRIPTION_GET_OFFERS, params))
                .enqueue(callback);
    }

    /**
     * The keyword "" asks for the recent playlists.
     */
    public void getPlaylistsForKeyword(String keyword, int offset, int limit,
                                       Callback<GetPlaylistsForKeywordResponse> callback) {
        GetItemsByKeywordsParams params = new GetItemsByKeywordsParams();
        // The single keyword goes out as a one-element array; offset and limit are passed through
        // unchecked.
        params.setKeywords(new String[]{keyword});
        params.setOffset(offset);
        params.setLimit(limit);
        mApi.getPlaylistsForKeyword(ApiUtils.getAbsoluteUrl(),
                new PelletixRequest(ApiMethod.DISCOVER_ITEMS_BY_KEYWORDS, params)).enqueue(callback);
    }

    public void markRadioStarted(Callback<BaseResponse> callback, String radioId) {
        RadioStartedParams params = new RadioStartedParams();
        params.setRadioId(radioId);
        mApi.markRadioStarted(ApiUtils.getAbsoluteUrl(), new PelletixRequest(ApiMethod.RADIO_STARTED, params))
                .enqueue(callback);
    }

    /**
     * Follows the playlist, or unfollows it when unfollow is true.
     */
    public void setFollowPlaylist(Callback<PlaylistFollow> callback, String playlistId, boolean unfollow) {
        FollowParams params = new FollowParams();
        params.setPlaylistId(playlistId);
        // The flag only chooses the method; the params are identical for follow and unfollow.
        mApi.setFollowPlaylist(ApiUtils.getAbsoluteUrl(),
                new PelletixRequest(unfollow ? ApiMethod.PLAYLIST_UNFOLLOW : ApiMethod.PLAYLIST_FOLLOW, params))
                .enqueue(callback);
    }
}
