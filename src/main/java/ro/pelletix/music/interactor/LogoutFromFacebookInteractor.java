/*
 * Logs out of Facebook through the SDK's LoginManager, but only when a current access token
 * exists; otherwise execute() does nothing.
 */
package ro.pelletix.music.interactor;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

public class LogoutFromFacebookInteractor {

    private LoginManager fbLoginManager = LoginManager.getInstance();

    public void execute() {
        if (isUserLoggedIn()) {
            fbLoginManager.logOut();
        }
    }

    private boolean isUserLoggedIn() {
        return null != AccessToken.getCurrentAccessToken();
    }
}
