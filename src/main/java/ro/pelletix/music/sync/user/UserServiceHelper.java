/*
 * Hands user API calls to SyncService instead of running them on the caller's thread. Each method
 * starts the service with an Intent carrying a call ID, the ApiMethod to run and, where needed, a
 * Bundle of parameters under fixed extra keys. The call ID is the md5 of the method's description
 * plus the request's inputs, so the same request with the same inputs always yields the same ID.
 * Settings are the exception: they run on a plain new thread.
 */
package ro.pelletix.music.sync.user;

import static ro.pelletix.music.util.Utils.md5;

import android.content.Intent;
import android.os.Bundle;

import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.sync.ApiHelper;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.SyncService;
import ro.pelletix.music.util.Utils;

public class UserServiceHelper {

  /**
   * The ID mixes in the username and the password, so a changed password gives a different call
   * ID. The credentials go into the params Bundle as given.
   */
  public static void tryLogin(String username, String password) {
    Intent intent = new Intent(Utils.getContext(), SyncService.class);
    intent.putExtra("ro.pelletix.music.extra.CALL_ID",
        md5(ApiMethod.SESSION_LOGIN.getDescription() + username + password));
    intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.SESSION_LOGIN);
    Bundle params = new Bundle();
    params.putString("username", username);
    params.putString("password", password);
    intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
    Utils.getContext().startService(intent);
  }
  
  public static void tryLoginMyVodafone(String username, String password) {
      Intent intent = new Intent(Utils.getContext(), SyncService.class);
      intent.putExtra("ro.pelletix.music.extra.CALL_ID",
          md5(ApiMethod.SESSION_LOGIN_MYVODAFONE_AUTH.getDescription() + username + password));
      intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.SESSION_LOGIN_MYVODAFONE_AUTH);
      Bundle params = new Bundle();
      params.putString("username", username);
      params.putString("password", password);
      intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
      Utils.getContext().startService(intent);
  }

  /**
   * The ID and the single Bundle entry both come from the access token alone.
   */
  public static void tryFacebookLogin(String accessToken) {
    Intent intent = new Intent(Utils.getContext(), SyncService.class);
    intent.putExtra("ro.pelletix.music.extra.CALL_ID",
        md5(ApiMethod.SESSION_LOGIN_FACEBOOK.getDescription() + accessToken));
    intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.SESSION_LOGIN_FACEBOOK);
    Bundle params = new Bundle();
    params.putString("accessToken", accessToken);
    intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
    Utils.getContext().startService(intent);
  }

  /**
   * No parameters, so the ID depends only on USER_GET's description and is the same for every
   * request.
   */
  public static void tryGetUserInfo() {
    Intent intent = new Intent(Utils.getContext(), SyncService.class);
    intent.putExtra("ro.pelletix.music.extra.CALL_ID", md5(ApiMethod.USER_GET.getDescription()));
    intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.USER_GET);
    Utils.getContext().startService(intent);
  }

  public static void tryGetUserCapabilities(ApiSyncDescriptor apiSyncDescriptor) {
    Intent intent = new Intent(Utils.getContext(), SyncService.class);
    intent.putExtra("ro.pelletix.music.extra.CALL_ID", md5(ApiMethod.USER_CAPABILITIES.getDescription()));
    intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.USER_CAPABILITIES);
    Utils.getContext().startService(intent);
  }

  /**
   * The descriptor travels in the params Bundle through putSerializable, so ApiSyncDescriptor has
   * to stay Serializable.
   */
  public static void tryGetPlan(ApiSyncDescriptor apiSyncDescriptor) {
    Intent intent = new Intent(Utils.getContext(), SyncService.class);
    intent.putExtra("ro.pelletix.music.extra.CALL_ID", md5(ApiMethod.USER_PLAN.getDescription()));
    intent.putExtra("ro.pelletix.music.extra.CALL_METHOD", ApiMethod.USER_PLAN);

    Bundle params = new Bundle();
    params.putSerializable("api_sync", apiSyncDescriptor);
    intent.putExtra("ro.pelletix.music.extra.CALL_PARAMS", params);
    Utils.getContext().startService(intent);
  }

  public static void tryGetSettings() {
      // Runs outside SyncService on a fresh thread each time, so this call gets no call ID and no
      // Intent extras.
      new Thread(new Runnable() {
          
        @Override
        public void run() {
            ApiHelper.executeGetSettings();
        }
    }).start();
  }
}
