/*
 * Sets up a WebView whose progress bar and toolbar title follow the page, then loads the URL or,
 * after recreation, restores the saved page stack. onSaveInstanceState writes what onCreate reads
 * back, and the WebView is destroyed with the activity.
 */
package ro.pelletix.music.ui.phone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ro.pelletix.music.R;
import ro.pelletix.music.util.UserUtils;

/**
 * Shows the web page of the extra ro.pelletix.music.extra.URL (account, voucher, help and legal
 * pages) inside the app. A logged-in user's session goes along as the zongasess cookie; logout
 * clears the cookies. Links stay in the page's view, and back walks its history first.
 */
public class BrowserActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "ro.pelletix.music.extra.URL";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ProgressBar progress = (ProgressBar) findViewById(R.id.browser_progress);
        mWebView = (WebView) findViewById(R.id.browser_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every followed link itself instead of
                // handing it to another app.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when the next page
                // starts.
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The toolbar takes the page's own title in place of the activity's.
                getSupportActionBar().setTitle(title);
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL there is nothing to show; the return keeps the cookie and load steps from
        // running on a finishing activity.
        if (url == null) {
            finish();
            return;
        }
        if (UserUtils.isUserLoggedIn()) {
            // The cookie is set for the target URL before loading so the first request already
            // carries the session; a logged-out user sends none.
            CookieManager.getInstance().setCookie(url, "zongasess=" + UserUtils.getAuthToken());
        }
        if (savedInstanceState == null) {
            mWebView.loadUrl(url);
        } else {
            // After recreation the current page and its back history come from the saved state,
            // not from a fresh load of the URL.
            mWebView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            // Back steps through the page history first; only on the first page does it close the
            // activity.
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView must not be used after this call.
        mWebView.destroy();
        super.onDestroy();
    }
}
