// Stand-in for com.uservoice.uservoicesdk.UserVoice (UserVoice feedback forms): no feedback service here; the
// launch calls log which form would open, with the config given to init.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {

    private static Config sConfig;

    public static void init(Config config, Context context) {
        sConfig = config;
    }

    public static void launchUserVoice(Context context) {
        launch("portal");
    }

    public static void launchPostIdea(Context context) {
        launch("post idea");
    }

    public static void launchContactUs(Context context) {
        launch("contact us");
    }

    private static void launch(String form) {
        Log.i("UserVoice", form + " form (" + sConfig.mSite + ", forum " + sConfig.mForumId + ", user "
                + sConfig.mUserName + ", fields " + sConfig.mCustomFields + "): no feedback service here");
    }
}
