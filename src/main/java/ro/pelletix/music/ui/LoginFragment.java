/*
 * Checks the fields, then hands regular or MyVodafone credentials to UserServiceHelper, or runs
 * the Facebook SDK login and passes its access token on. The form stays busy until a bus event
 * answers, and bus events are received only between onStart and onStop. Success stores the token,
 * flags new accounts for getting started and notifies the LoginActivity host. Failure restores the
 * form and shows at most one error dialog. The Facebook CallbackManager is created on first use,
 * fed activity results, and unregistered in onDestroy.
 */
package ro.pelletix.music.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.LoginFailedEvent;
import ro.pelletix.music.busevents.LoginFailedVodafoneEvent;
import ro.pelletix.music.busevents.LoginSucceedEvent;
import ro.pelletix.music.busevents.LoginSucceedVodafoneEvent;
import ro.pelletix.music.sync.user.UserServiceHelper;
import ro.pelletix.music.ui.phone.BrowserActivity;
import ro.pelletix.music.ui.phone.LoginActivity;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * The login form: user name and password (sent as a regular or, on a Vodafone network, as a
 * MyVodafone login), Facebook login, and links to the password-reset and sign-up pages. The
 * answer arrives on the bus; a new session token is stored and a new account is sent through the
 * onboarding.
 */
public class LoginFragment extends Fragment {

    private EditText mUsername;
    private EditText mPassword;
    private ProgressBar mProgress;
    private View mButtons;
    /**
     * Kept so showError can tell whether a dialog is already on screen.
     */
    private AlertDialog mErrorDialog;
    /**
     * Null until the first Facebook tap; its presence also marks the callback as registered.
     */
    private CallbackManager mFacebookCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mUsername = (EditText) view.findViewById(R.id.login_username);
        mPassword = (EditText) view.findViewById(R.id.login_password);
        mProgress = (ProgressBar) view.findViewById(R.id.login_progress);
        mButtons = view.findViewById(R.id.login_buttons);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(false);
            }
        });
        View vodafone = view.findViewById(R.id.login_vodafone);
        // The MyVodafone button shows only when Utils reports a Vodafone operator; its listener is
        // attached either way.
        vodafone.setVisibility(Utils.isVodafoneOperator(getActivity()) ? View.VISIBLE : View.GONE);
        vodafone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(true);
            }
        });
        view.findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });
        view.findViewById(R.id.login_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(Utils.getURLForgotPassword());
            }
        });
        view.findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KissMetricsHelper.markVisitedAppSignup();
                openPage(Utils.getURLRegister());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while stopped do not reach this
        // fragment.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mFacebookCallbacks != null) {
            // Exists only after a Facebook tap, hence the check. Unregistering stops the
            // LoginManager singleton from calling back into a destroyed fragment.
            LoginManager.getInstance().unregisterCallback(mFacebookCallbacks);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFacebookCallbacks != null) {
            // The Facebook login screen reports back here; the CallbackManager routes the result
            // to the registered callback.
            mFacebookCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void login(boolean myVodafone) {
        // The user name is trimmed but the password is not, so spaces in a password are kept.
        String username = mUsername.getText().toString().trim();
        String password = mPassword.getText().toString();
        // The user name is checked first, so with both fields empty only it shows an error.
        if (username.isEmpty()) {
            mUsername.setError(getString(R.string.shell_login_required));
            return;
        }
        if (password.isEmpty()) {
            mPassword.setError(getString(R.string.shell_login_required));
            return;
        }
        // Hides the buttons to block repeated taps; only showError shows them again.
        setBusy(true);
        if (myVodafone) {
            UserServiceHelper.tryLoginMyVodafone(username, password);
        } else {
            UserServiceHelper.tryLogin(username, password);
        }
    }

    private void loginWithFacebook() {
        // The callback is created and registered once, so repeated taps do not stack callbacks.
        if (mFacebookCallbacks == null) {
            mFacebookCallbacks = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mFacebookCallbacks, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // Marked connected as soon as Facebook succeeds, before the server has
                    // answered the token login.
                    UserUtils.setIsFacebookConnected(true);
                    setBusy(true);
                    UserServiceHelper.tryFacebookLogin(result.getAccessToken().getToken());
                }

                // Cancelling leaves the form as it was, since nothing was set busy.
                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    // A null message makes showError use the generic login error text.
                    showError(null);
                }
            });
        }
        // Asks for the friends permission besides profile and email.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    private void openPage(String url) {
        startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("ro.pelletix.music.extra.URL", url));
    }

    private void setBusy(boolean busy) {
        mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the buttons' space, so the form does not jump while the progress bar
        // shows.
        mButtons.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
    }

    private void onLoggedIn(String token, boolean justCreated) {
        // Stored before the host is told, so the host can already use the token.
        UserUtils.setAuthToken(token);
        if (justCreated) {
            // Only new accounts are flagged; an existing value is left as it is otherwise.
            UserUtils.setIsGettingStarted(true);
        }
        ((LoginActivity) getActivity()).onLoggedIn();
    }

    /**
     * A failed login without a message of its own shows the generic one. Only one error shows at
     * a time (a missing connection is reported twice for MyVodafone).
     */
    private void showError(String message) {
        setBusy(false);
        // A second failure while a dialog is open only restores the form.
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            return;
        }
        mErrorDialog = new AlertDialog.Builder(getActivity())
                .setMessage(message != null ? message : getString(R.string.login_error))
                .setPositiveButton(R.string.button_ok, new LoginDialogListener(this))
                .show();
    }

    /**
     * Both success events end in onLoggedIn; the Vodafone event names its flag getIsJustCreated.
     */
    @Subscribe
    public void onLoginSucceed(LoginSucceedEvent event) {
        onLoggedIn(event.getAuthToken(), event.getJustCreated());
    }

    @Subscribe
    public void onLoginSucceedVodafone(LoginSucceedVodafoneEvent event) {
        onLoggedIn(event.getAuthToken(), event.getIsJustCreated());
    }

    @Subscribe
    public void onLoginFailed(LoginFailedEvent event) {
        showError(event.getErrorMessage());
    }

    @Subscribe
    public void onLoginFailedVodafone(LoginFailedVodafoneEvent event) {
        showError(event.getErrorMessage());
    }
}
