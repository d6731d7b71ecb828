package ro.pelletix.music.ui.phone;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.LoginFragment;
import ro.pelletix.music.util.KissMetricsHelper;

/**
 * Hosts the login form. The extra "not_allowed" says the session was ended by the server (logged
 * out, or playing on another device), which is explained first. After a login the app starts
 * over from StartActivity.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, new LoginFragment())
                    .commit();
            KissMetricsHelper.markVisitedAppLogin();
            if (getIntent().hasExtra("not_allowed")) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.shell_login_not_allowed)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
            }
        }
    }

    public void onLoggedIn() {
        startActivity(StartActivity.getIntent(this));
        finish();
    }
}
