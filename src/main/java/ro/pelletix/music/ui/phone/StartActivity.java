package ro.pelletix.music.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ro.pelletix.music.push.PushHelper;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.user.UserServiceHelper;
import ro.pelletix.music.ui.onboarding.OnboardingActivity;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * The launcher (behind the StartActivity* aliases), also reached after a crash, a logout, a login
 * and from pushes without a link. It shows nothing: without a session it opens the login; with one
 * it refreshes the user, the plan data, the search settings and the push registration, then opens
 * the onboarding for a new account or the main screen.
 */
public class StartActivity extends Activity {

    private static final String TAG = LogUtils.makeLogTag(StartActivity.class);

    /**
     * Starts the app over in a new task; usable from any context.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, StartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Throwable crash = (Throwable) getIntent().getSerializableExtra("exception");
        if (crash != null) {
            LogUtils.LOGE(TAG, "Restarted after a crash", crash);
        }

        Class<? extends Activity> next;
        if (!UserUtils.isUserLoggedIn()) {
            KissMetricsHelper.markVisitedAppLanding();
            next = LoginActivity.class;
        } else {
            Utils.checkAppUpgrade(this);
            UserServiceHelper.tryGetUserInfo();
            UserServiceHelper.tryGetUserCapabilities(null);
            UserServiceHelper.tryGetSettings();
            ApiUtils.manageApiSync();
            PushHelper.registerForPush(getApplicationContext(), null);
            String pushId = getIntent().getStringExtra("pushid");
            if (pushId != null) {
                SyncServiceHelper.tryPushMark(pushId);
            }
            next = UserUtils.getIsGettingStarted() ? OnboardingActivity.class : MainActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
