/*
 * Drives the user session calls against the API: each public method builds a JSON parameter
 * object, wraps it with ApiUtils.computeParams for an ApiMethod and posts it through ApiHelper
 * with a handler that processes the reply. The two password logins take two steps. generateNonce
 * is posted first, and only its handler's onSuccess calls the private overload that folds the
 * returned nonce into the credential request. getUserPlan, and getUserCapabilities when a flag
 * changes, follow the request with a batch delete on the content provider so cached calls and
 * genre data are fetched again. The only shared state is the static retry counter used by the
 * regular login.
 */
package ro.pelletix.music.sync.user;

import static android.content.ContentProviderOperation.newDelete;
import static ro.pelletix.music.util.LogUtils.LOGD;
import static ro.pelletix.music.util.LogUtils.LOGI;
import static ro.pelletix.music.util.LogUtils.makeLogTag;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusEvent;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.LoginFailedEvent;
import ro.pelletix.music.io.GetUserCapabilitiesHandler;
import ro.pelletix.music.io.GetUserHandler;
import ro.pelletix.music.io.GetUserPlanHandler;
import ro.pelletix.music.io.JsonHandler;
import ro.pelletix.music.io.LoginHandler;
import ro.pelletix.music.io.LoginHandlerVodafone;
import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.provider.PelletixContract.Calls;
import ro.pelletix.music.provider.PelletixContract.GenreAlbums;
import ro.pelletix.music.provider.PelletixContract.GenreArtists;
import ro.pelletix.music.provider.PelletixContract.GenreSongs;
import ro.pelletix.music.provider.PelletixContract.Genres;
import ro.pelletix.music.provider.PelletixContract.SyncCalls;
import ro.pelletix.music.sync.ApiHelper;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class UserHelper {

  private static final String TAG = makeLogTag(UserHelper.class);
  /**
   * Counts retries for login(String, String). It is static, so every UserHelper instance and every
   * concurrent login shares it. It goes back to 0 once a nonce has been used or the failure event
   * has been posted.
   */
  private static int sRestryCount = 0;
  /**
   * Retries allowed after the first attempt. Failures at counts 0, 1 and 2 raise the counter to 3,
   * and the fourth failure posts LoginFailedEvent, so at most four nonce requests are made.
   */
  public static final int MAX_RETRY_COUNT = 3;

  /**
   * Regular login entry point; the credential request itself is sent from the nonce handler's
   * onSuccess, not from here.
   */
  public void login(final String username, final String password) {
    generateNonce(new JsonHandler() {

      @Override
      public BusEvent parse(JSONObject response) {
        // The nonce reply is read as a raw string in onSuccess, so no BusEvent is built here.
        return null;
      }

      @Override
      public void onSuccess(String response) {
        try {
          JSONObject resp = new JSONObject(response);
          LOGI(TAG, "[RECEIVED] : " + resp.toString());
          // The nonce sits under the reply's result key; a malformed body or a missing key throws
          // JSONException and falls into the retry path below.
          login(username, password, resp.getString("result"));
          // Reset only after the credential request has been posted, so the next login starts with
          // the full retry budget.
          sRestryCount = 0;
        } catch (JSONException e) {
          if (sRestryCount < MAX_RETRY_COUNT) {
            LOGD(TAG, "Failed to login or generate nonce, retrying ...");
            sRestryCount++;
            // A retry restarts from nonce generation rather than resending a request with an old
            // nonce.
            login(username, password);
          } else {
            // Retries are used up: listeners get a LoginFailedEvent with both arguments null, and
            // the counter is cleared for the next login.
            BusProvider.getInstance().post(new LoginFailedEvent(null, null));
            sRestryCount = 0;
          }
        }
      }

      @Override
      public void onFailure(Throwable e) {
        // Same budget as the parse failure above; both paths share sRestryCount, so any mix of
        // network and parse failures still stops after three retries.
        if (sRestryCount < MAX_RETRY_COUNT) {
          // Try again..
          sRestryCount++;
          LOGD(TAG, "Failed to login or generate nonce, retrying ...");
          login(username, password);
        } else {
          BusProvider.getInstance().post(new LoginFailedEvent(null, null));
          sRestryCount = 0;
        }
      }

    });
  }
  
  /**
   * Two-step login like login(String, String), but without retries: any nonce failure posts
   * LoginFailedEvent at once.
   */
  public void loginMyVodafone(final String username, final String password) {
      // First, generate nonce
      generateNonce(new JsonHandler() {

          @Override
          public void onFailure(Throwable e) {
              BusProvider.getInstance().post(new LoginFailedEvent(null, null));
          }

          @Override
          public BusEvent parse(JSONObject response) {
              return null;
          }

          @Override
          public void onSuccess(String response) {
              try {
                  JSONObject resp = new JSONObject(response);
                  LOGI(TAG, "[RECEIVED] : " + resp.toString());
                  // Generated nonce is ok.
                  loginMyVodafone(username, password, resp.getString("result"));
              } catch (JSONException e) {
                  BusProvider.getInstance().post(new LoginFailedEvent(null, null));
              }
          }
      
      });
  }

  /**
   * The pa55word field carries md5(username + nonce + md5(password)) rather than the password, so
   * the digest differs with every nonce.
   */
  private void login(String username, String password, String nonce) {

    // Prepare handler
    LoginHandler responseHandler = new LoginHandler("Regular");

    // Prepare params
    JSONObject params = new JSONObject();
    LOGI(TAG, "[LOGIN ] : " + username + "  " + nonce);
    params.put("username", username);
    params.put("nonce", nonce);
    params.put("pa55word", Utils.md5(username + nonce + Utils.md5(password)));
    params.put("device_type", "android");
    params.put("device_id", Utils.getUUID());

    // Prepare request
    JSONObject loginParams = ApiUtils.computeParams(ApiMethod.SESSION_LOGIN, params);
    ApiHelper.post(loginParams, responseHandler);
  }
  
  /**
   * Builds the same nonce digest as the regular login but puts it under verification, also sends
   * the password as given under password, and hands the reply to its own handler type.
   */
  private void loginMyVodafone(String username, String password, String nonce) {
      // Prepare handler
      LoginHandlerVodafone responseHandler = new LoginHandlerVodafone();

      // Prepare params
      JSONObject params = new JSONObject();
      LOGI(TAG, "[LOGIN ] : " + username + "  " + nonce);
      params.put("username", username);
      params.put("password", password);
      params.put("nonce", nonce);
      params.put("verification", Utils.md5(username + nonce + Utils.md5(password)));
      params.put("device_type", "android");
      params.put("device_id", Utils.getUUID());

      JSONObject loginParams = ApiUtils.computeParams(ApiMethod.SESSION_LOGIN_MYVODAFONE_AUTH, params);
      ApiHelper.post(loginParams, responseHandler);
  }

  /**
   * Single-step login: the token is sent as is, with no nonce, and the reply goes to the same
   * LoginHandler class as the regular login under a different label.
   */
  public void loginWithFacebook(String accessToken) {
    LOGI(TAG, "Facebook login started!");

    // Prepare handler
    LoginHandler responseHandler = new LoginHandler("Facebook");

    // Prepare params
    JSONObject params = new JSONObject();
    params.put("access_token", accessToken);

    JSONObject loginParams = ApiUtils.computeParams(ApiMethod.SESSION_LOGIN_FACEBOOK, params);
    ApiHelper.post(loginParams, responseHandler);
  }

  /**
   * Posts SESSION_GENERATE_NONCE with no parameters; the caller's handler receives the reply,
   * which is how both password logins chain their second request.
   */
  public void generateNonce(final JsonHandler responseHandler) {
    JSONObject loginParams = ApiUtils.computeParams(ApiMethod.SESSION_GENERATE_NONCE, null);
    ApiHelper.post(loginParams, responseHandler);
  }

  public void getLoggedUser() {
    // Prepare handler
    GetUserHandler responseHandler = new GetUserHandler();

    // Prepare request
    JSONObject getUserParams = ApiUtils.computeParams(ApiMethod.USER_GET, null);
    ApiHelper.post(getUserParams, responseHandler);
  }

  /**
   * Requests the plan for mobile, then clears cached call records and genre tables so they are
   * fetched again under the plan.
   */
  public void getUserPlan(ApiSyncDescriptor apiSyncDescriptor) {
    // Prepare handler
    GetUserPlanHandler responseHandler = new GetUserPlanHandler(apiSyncDescriptor);

    // Prepare request
    JSONObject params = new JSONObject();
    params.put("mobile", true);

    JSONObject getUserPlanParamas = ApiUtils.computeParams(ApiMethod.USER_PLAN, params);
    ApiHelper.post(getUserPlanParamas, responseHandler);

    // The handler's error flag is read right after post and stored as whether a plan sync is still
    // required, so a failed plan request leaves that flag set.
    UserUtils.setSyncPlanRequired(responseHandler.hasErrors());

    // Clear calls, sync calls (but the plan's, which the handler saves) & genres
    Builder deleteCalls = newDelete(Calls.CONTENT_URI);
    Builder deleteSyncCalls = newDelete(SyncCalls.CONTENT_URI)
        .withSelection("method!=?", new String[]{ApiMethod.USER_PLAN.getDescription()});
    Builder deleteGenres = newDelete(Genres.CONTENT_URI);
    Builder deleteAlbumGenres = newDelete(GenreAlbums.CONTENT_URI);
    Builder deleteSongsGenres = newDelete(GenreSongs.CONTENT_URI);
    Builder deleteArtistGenres = newDelete(GenreArtists.CONTENT_URI);
    ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
    batch.add(deleteCalls.build());
    batch.add(deleteSyncCalls.build());
    batch.add(deleteGenres.build());
    batch.add(deleteArtistGenres.build());
    batch.add(deleteAlbumGenres.build());
    batch.add(deleteSongsGenres.build());
    try {
      // All six deletes go through one applyBatch call on the app's provider authority.
      Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", batch);
    } catch (RemoteException | OperationApplicationException e) {
    }
  }

  public void getUserCapabilities() {
    // Snapshot of the flag taken before the request, because the handler may change it; the
    // comparison below detects that change.
    boolean isInd = UserUtils.isIndygen();
    // Prepare handler
    GetUserCapabilitiesHandler responseHandler = new GetUserCapabilitiesHandler();

    // Prepare request
    JSONObject params = new JSONObject();
    params.put("mobile", true);

    JSONObject getUserCapabilitiesParams = ApiUtils.computeParams(ApiMethod.USER_CAPABILITIES, params);
    ApiHelper.post(getUserCapabilitiesParams, responseHandler);

    // Only a change in the flag triggers the cleanup, so repeated checks with the same result keep
    // the cache. Unlike getUserPlan, sync call records are left in place here.
    if (UserUtils.isIndygen() != isInd){
      // Clear calls & genres
      Builder deleteCalls = newDelete(Calls.CONTENT_URI);
      Builder deleteGenres = newDelete(Genres.CONTENT_URI);
      Builder deleteAlbumGenres = newDelete(GenreAlbums.CONTENT_URI);
      Builder deleteSongsGenres = newDelete(GenreSongs.CONTENT_URI);
      Builder deleteArtistGenres = newDelete(GenreArtists.CONTENT_URI);
      ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
      batch.add(deleteCalls.build());
      batch.add(deleteGenres.build());
      batch.add(deleteArtistGenres.build());
      batch.add(deleteAlbumGenres.build());
      batch.add(deleteSongsGenres.build());
      try {
        Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", batch);
      } catch (RemoteException | OperationApplicationException e) {
      }
    }
  }
}
