/*
 * Shows the account and app settings as a list of rows, each routed through onClick to a dialog, a
 * web page or another screen. Choices are saved through UserUtils or, for the language, in a
 * private preferences file, and showValues redraws the value texts after each change. Slow work,
 * such as removing downloads or logging out, goes through runInBackground, which shows a progress
 * dialog that cannot be cancelled and then runs a follow-up on the main thread. A password change
 * is sent through SyncServiceHelper, and its result comes back as a ChangedPasswordEvent on the
 * bus, which this screen listens to only between onResume and onPause.
 */
package ro.pelletix.music.ui.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ChangedPasswordEvent;
import ro.pelletix.music.model.User;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LanguageUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * Account and app settings: account pages, password, audio quality, download place and mobile
 * data, language, removing the downloads, help and legal pages, logout. Started with the extra
 * "logout" set, it logs the user out at once (another account is to be used).
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preferences file and key that hold the chosen language as an index into the list shown by
     * chooseLanguage; 0 is used when nothing has been saved yet.
     */
    private static final String LANGUAGE_PREFS = "settings.pref";
    private static final String LANGUAGE_KEY = "pref.language";

    /**
     * Set by each runInBackground call and dismissed when its work ends or the screen is
     * destroyed; null until the first background job.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_title);

        // Every row is handled in onClick, so a row added to the layout must also be listed here
        // and given a case there.
        int[] rows = {R.id.settings_account, R.id.settings_user_account, R.id.settings_change_password,
                R.id.settings_audio_quality, R.id.settings_download_path, R.id.settings_language,
                R.id.settings_remove_offline, R.id.settings_help, R.id.settings_about, R.id.settings_terms,
                R.id.settings_privacy, R.id.settings_logout};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        // The switch starts from the saved download-on-mobile-data flag, and each toggle writes
        // that flag and the user's mobile flag with the same value.
        SwitchCompat mobileData = (SwitchCompat) findViewById(R.id.settings_mobile_data);
        mobileData.setChecked(UserUtils.isDwdMobileEnabled());
        mobileData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserUtils.setDwdMobileEnabled(isChecked);
                UserUtils.setUserMobileEnabled(isChecked);
            }
        });
        // Fills the value texts beside the rows from the saved settings.
        showValues();

        // Runs only on a fresh start, so after a re-creation (such as the recreate() of a language
        // change) the logout extra of the old intent is not acted on again.
        if (savedInstanceState == null) {
            handleLogoutExtra(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance that receives a new intent with the logout extra set logs out as
        // well.
        handleLogoutExtra(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in front, so a ChangedPasswordEvent posted while the screen is
        // paused does not reach it.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A progress dialog still showing when the activity goes away is dismissed, so its window
        // is not left attached to the destroyed activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to exactly one action; an id without a case does nothing.
        switch (v.getId()) {
            case R.id.settings_account:
                NavigationUtils.navigateToAccountSettings(this);
                break;
            case R.id.settings_user_account:
                NavigationUtils.navigateToUserAccount(this);
                break;
            case R.id.settings_change_password:
                showChangePasswordDialog();
                break;
            case R.id.settings_audio_quality:
                chooseAudioQuality();
                break;
            case R.id.settings_download_path:
                chooseDownloadPath();
                break;
            case R.id.settings_language:
                chooseLanguage();
                break;
            case R.id.settings_remove_offline:
                confirmRemoveOffline();
                break;
            case R.id.settings_help:
                Utils.openHelpForm(this);
                break;
            case R.id.settings_about:
                openPage(Utils.getURLAboutPelletix());
                break;
            case R.id.settings_terms:
                openPage(Utils.getURLTermsAndConditions());
                break;
            case R.id.settings_privacy:
                openPage(Utils.getURLConfidentiality());
                break;
            case R.id.settings_logout:
                confirmLogout();
                break;
        }
    }

    private void showValues() {
        // The account value reads as "name · plan", or stays empty when no user is stored; the
        // language name is picked from the same array the language dialog lists, at the saved
        // index, so the array and the stored index must agree.
        User user = UserUtils.loadUser();
        ((TextView) findViewById(R.id.settings_account_value)).setText(user != null
                ? user.getUsername() + " · " + UserUtils.getCurrentUserPlan() : "");
        ((TextView) findViewById(R.id.settings_audio_quality_value)).setText(
                UserUtils.getAudioQuality() == UserUtils.AudioQuality.HIGH ? R.string.shell_audio_high : R.string.shell_audio_normal);
        ((TextView) findViewById(R.id.settings_download_path_value)).setText(
                UserUtils.DOWNLOAD_PATH_OPTION_SD.equals(UserUtils.getDownloadPathOption())
                        ? R.string.download_sd_card : R.string.download_default);
        ((TextView) findViewById(R.id.settings_language_value)).setText(
                getResources().getStringArray(R.array.shell_languages)[getLanguageIndex()]);
    }

    private void openPage(String url) {
        startActivity(new Intent(this, BrowserActivity.class).putExtra(BrowserActivity.EXTRA_URL, url));
    }

    private void chooseAudioQuality() {
        // Item 0 is normal and item 1 is high, so the checked index here and the which == 1 test
        // below depend on this order.
        int checked = UserUtils.getAudioQuality() == UserUtils.AudioQuality.HIGH ? 1 : 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.shell_settings_audio_quality)
                .setSingleChoiceItems(new CharSequence[]{getString(R.string.shell_audio_normal),
                        getString(R.string.shell_audio_high)}, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved and the row text redrawn before the dialog closes; a
                        // single tap picks the value, with no OK button.
                        UserUtils.setAudioQuality(which == 1 ? UserUtils.AudioQuality.HIGH : UserUtils.AudioQuality.NORMAL);
                        showValues();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void chooseDownloadPath() {
        // Item 0 is the default place and item 1 the SD card; any saved option other than the SD
        // value is shown as the default.
        int checked = UserUtils.DOWNLOAD_PATH_OPTION_SD.equals(UserUtils.getDownloadPathOption()) ? 1 : 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_path)
                .setSingleChoiceItems(new CharSequence[]{getString(R.string.download_default),
                        getString(R.string.download_sd_card)}, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserUtils.setDownloadPathOption(which == 1 ? UserUtils.DOWNLOAD_PATH_OPTION_SD
                                : UserUtils.DOWNLOAD_PATH_OPTION_INTERNAL);
                        showValues();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reads the stored index from the private preferences file and returns 0 when none was saved.
     */
    private int getLanguageIndex() {
        return getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).getInt(LANGUAGE_KEY, 0);
    }

    /**
     * The choice is an index into LanguageUtils.Languages; the new locale is applied and announced
     * to the open screens, and this one is drawn again in the new language.
     */
    private void chooseLanguage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.shell_settings_language)
                .setSingleChoiceItems(R.array.shell_languages, getLanguageIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before anything else, since recreate() below
                        // rebuilds the whole activity.
                        dialog.dismiss();
                        // Picking the language already in use does nothing, so the screen is not
                        // rebuilt when nothing changed.
                        if (which != getLanguageIndex()) {
                            // apply() writes to disk later but updates the in-memory preferences
                            // at once, so reads made right after this line see the new index.
                            getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE).edit().putInt(LANGUAGE_KEY, which).apply();
                            LanguageUtils.checkLanguageAndUpdate(SettingsActivity.this);
                            // Rebuilds the screen with the new locale's strings; onCreate then
                            // receives a non-null savedInstanceState and skips the logout extra.
                            recreate();
                        }
                    }
                })
                .show();
    }

    private void showChangePasswordDialog() {
        // Inflated with no parent and given to the dialog; its three fields are read when OK is
        // tapped.
        final View view = View.inflate(this, R.layout.dialog_change_password, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.shell_settings_change_password)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldPassword = ((EditText) view.findViewById(R.id.password_old)).getText().toString();
                        String newPassword = ((EditText) view.findViewById(R.id.password_new)).getText().toString();
                        String confirmation = ((EditText) view.findViewById(R.id.password_confirm)).getText().toString();
                        User user = UserUtils.loadUser();
                        // An empty old or new password, or a confirmation that differs, only shows
                        // a toast, because the dialog has already closed and the user must open it
                        // again. With no stored user, nothing is sent and no message appears.
                        if (oldPassword.isEmpty() || newPassword.isEmpty() || !newPassword.equals(confirmation)) {
                            Toast.makeText(SettingsActivity.this, R.string.shell_password_mismatch, Toast.LENGTH_LONG).show();
                        } else if (user != null) {
                            // Both passwords pass through Utils.md5. The first argument hashes the
                            // username together with the current time in milliseconds, so it
                            // differs on every call. The outcome arrives later through
                            // onPasswordChanged.
                            SyncServiceHelper.tryUserChangePassword(
                                    Utils.md5(user.getUsername() + System.currentTimeMillis()), user.getUsername(),
                                    Utils.md5(oldPassword), Utils.md5(newPassword));
                        }
                    }
                })
                .show();
    }

    @Subscribe
    public void onPasswordChanged(ChangedPasswordEvent event) {
        // A non-null error message from the event is shown as it is; null means the change went
        // through.
        if (event.getErrorMessage() != null) {
            Toast.makeText(this, event.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.shell_password_changed, Toast.LENGTH_LONG).show();
        }
    }

    private void confirmRemoveOffline() {
        // Asks for confirmation before removing every downloaded song; Cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_delete_all_title)
                .setMessage(R.string.download_delete_all_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both deletions run on the background thread, in this order. The toast
                        // runs on the main thread afterwards, and only if the screen is not
                        // finishing.
                        runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                UserUtils.removeOfflineSongs();
                                UserUtils.deleteOfflineCount();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingsActivity.this, R.string.all_songs_deleted, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                })
                .show();
    }

    private void confirmLogout() {
        // Offers three ways out: Cancel, log out and keep the downloads, or log out and remove
        // them (the neutral button passes true).
        new AlertDialog.Builder(this)
                .setMessage(R.string.shell_logout_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.shell_settings_logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(false);
                    }
                })
                .setNeutralButton(R.string.shell_logout_delete_downloads, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(true);
                    }
                })
                .show();
    }

    private void handleLogoutExtra(Intent intent) {
        // A missing extra counts as false. When the extra is set, logout skips the confirmation
        // dialog and keeps the downloads.
        if (intent.getBooleanExtra("logout", false)) {
            logout(false);
        }
    }

    /**
     * The user's data is cleared off the main thread (it also tells the server); then the app
     * starts over at the login.
     */
    private void logout(final boolean removeOffline) {
        // The logout is recorded through the metrics helper before any user data is cleared.
        KissMetricsHelper.markUserLogout("logout");
        // unloadUser stops the player from the background thread; the controller needs a looper.
        PlayerController.getInstance();
        // unloadUser receives removeOffline as passed: false keeps the downloaded songs and true
        // removes them.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                UserUtils.unloadUser(removeOffline);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // getIntent clears the task, so this screen and any below it are closed and the
                // app restarts at StartActivity, which opens the login when no user is logged in.
                startActivity(StartActivity.getIntent(SettingsActivity.this));
                finish();
            }
        });
    }

    private void runInBackground(final Runnable work, final Runnable then) {
        // The progress dialog is indeterminate and cannot be cancelled, so Back cannot close it
        // while the work runs.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.shell_please_wait), true, false);
        // execute() queues the task on AsyncTask's shared serial executor, so two jobs started
        // from here run one after the other.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                work.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // When the activity is finishing, the follow-up is dropped and the dialog is left
                // for onDestroy; the background work has still run to its end.
                if (!isFinishing()) {
                    mProgressDialog.dismiss();
                    then.run();
                }
            }
        }.execute();
    }
}
