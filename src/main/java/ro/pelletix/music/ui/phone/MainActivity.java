package ro.pelletix.music.ui.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.DownloadStartEvent;
import ro.pelletix.music.busevents.DownloadStartEventType;
import ro.pelletix.music.busevents.PublicKeyReceivedEvent;
import ro.pelletix.music.busevents.ReLoginEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.model.Hint;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.presentation.BillingContract;
import ro.pelletix.music.presentation.BillingPresenter;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.INetworkConnectivityChange;
import ro.pelletix.music.sync.offline.NetworkStateReceiver;
import ro.pelletix.music.sync.requests.HintsEnumerateRequest;
import ro.pelletix.music.ui.DownloadedSongsFragment;
import ro.pelletix.music.ui.InviteFriendsActivity;
import ro.pelletix.music.ui.MenuFragment;
import ro.pelletix.music.ui.PlaylistsFragment;
import ro.pelletix.music.ui.WhatsNewFragment;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.ui.tablet.HeaderFragment;
import ro.pelletix.music.ui.tablet.IHeaderUpdate;
import ro.pelletix.music.ui.tablet.WhatsNewFragmentTablet;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SlidingPlayer;
import ro.pelletix.music.util.Injection;
import ro.pelletix.music.util.LanguageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.OfflineModeReceiver;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.util.cache.RequestManager;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.player.PlayerBusEvent;
import ro.pelletix.music.zongaplayer.player.datasource.BitrateChangedDrasticallyEvent;

/**
 * The app's shell: toolbar, drawer (MenuFragment), the pages in content_frame and the sliding
 * player. Pages are switched with switchContent. Intents may carry a link (extras link_type with
 * link_id, or link_url), the download actions of the notifications and error_playback.
 */
public class MainActivity extends AppCompatActivity implements IHeaderUpdate, INetworkConnectivityChange,
        FragmentManager.OnBackStackChangedListener, BillingContract.View {

    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

    public static final String SHOW_DOWNLOADS = "SHOW_DOWNLOADS";
    public static final String STOP_DOWNLOADS = "STOP_DOWNLOADS";
    public static final String CONTINUE_DOWNLOADS = "CONTINUE_DOWNLOADS";

    /**
     * Id of the "downloading on mobile data" notification (NetworkStateBroadcastReceiver).
     */
    private static final int MOBILE_DOWNLOAD_NOTIFICATION = 400;
    private static final String MENU_TAG = "menu_fragment";

    /**
     * The popup menu shown at the moment; PopupMenuWindow sets it.
     */
    public static PopupMenuWindow popup;

    /**
     * Set while the stream plays at a much lower quality, until the explanation is read; this
     * screen and RadioActivity show the warning while it is set.
     */
    public static boolean shouldDisplaySnackBar = false;

    /**
     * True when the screen was opened for a link, so the home page does not start a song itself.
     */
    public boolean isLink;

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private MenuFragment mMenuFragment;
    private SlidingPlayer mSlidingPlayer;
    private ImageView mBackground;
    private String mBackgroundPageId;
    private View mNoInternetView;
    private HeaderFragment mHeaderFragment;
    private Hint mCurrentHint;
    private boolean mCurrentHintVisible;
    private boolean mShowOffers;
    private BillingPresenter mBillingPresenter;
    private Dialog mLoadingDialog;
    private AlertDialog mVdfDialog;

    private final NetworkStateReceiver mNetworkReceiver = new NetworkStateReceiver(this);
    private final OfflineModeReceiver mOfflineReceiver = new OfflineModeReceiver() {
        @Override
        public void offlineModeEnabled(boolean enabled) {
            onNetworkChange(Utils.isOnline());
        }
    };

    public static void dismissPopups() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notifications, the widget and pushes may open this screen after a logout.
        if (!UserUtils.isUserLoggedIn()) {
            startActivity(StartActivity.getIntent(this));
            finish();
            return;
        }
        UserUtils.setIsGettingStarted(false);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The pages lay themselves out for a translucent status bar from KitKat on.
        if (Utils.hasKitKat()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mToolbar.setPadding(0, NavigationUtils.getStatusBarHeight(this), 0, 0);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.shell_drawer_open,
                R.string.shell_drawer_close);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.shell_ic_back);
        // With the drawer indicator off, the navigation icon is a back arrow.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mSlidingPlayer = (SlidingPlayer) findViewById(R.id.player_content_frame);
        mBackground = (ImageView) findViewById(R.id.background);
        mNoInternetView = findViewById(R.id.layout_network);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        // Each page shown in content_frame, opened or come back to, sets the toolbar's title and
        // navigation icon for itself.
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f.getId() == R.id.content_frame && f instanceof ABTitleUpdateInterface) {
                    ((ABTitleUpdateInterface) f).onABTitleUpdate();
                }
            }
        }, false);
        if (savedInstanceState == null) {
            mMenuFragment = new MenuFragment();
            LazyFragment home;
            String homeTag;
            if (UserUtils.isOfflineMode()) {
                home = new PlaylistsFragment();
                homeTag = TagFromEnum.FROM_PLAYLIST.toString();
            } else {
                home = Utils.isTablet(this) ? new WhatsNewFragmentTablet() : new WhatsNewFragment();
                homeTag = TagFromEnum.FROM_WHATSNEW.toString();
            }
            fragmentManager.beginTransaction()
                    .replace(R.id.menu_frame, mMenuFragment, MENU_TAG)
                    .replace(R.id.content_frame, home, homeTag)
                    .commit();
        } else {
            mMenuFragment = (MenuFragment) fragmentManager.findFragmentByTag(MENU_TAG);
        }
        // Offers bought from this screen go through its own presenter, as on the radio screen.
        mBillingPresenter = new BillingPresenter(Injection.provideUseCaseHandler(), Injection.provideGetPlanUseCase(),
                Injection.provideValidatePurchaseUseCase(), Injection.provideInitVodafoneSubscriptionUseCase(), Injection.provideLogPurchaseUseCase());
        mBillingPresenter.onViewAttached(this);
        requestHint();
        NavigationUtils.disableMaterialDesign(this);
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the language broadcast, so pages pick up a language chosen in the settings.
        LanguageUtils.checkLanguageAndUpdate(this);
        PelletixApplication.setIsAppVisible(true);
        PelletixApplication.getInstance().getAdsController().setContext(this, mBillingPresenter);
        PelletixApplication.getInstance().getAdsController().resume();
        if (mShowOffers) {
            mShowOffers = false;
            PelletixApplication.getInstance().getAdsController().displayOffers("play_ads_every_x_songs");
        }
        Utils.registerOfflineReceiver(this, mOfflineReceiver);
        Utils.registerNetworkReceiver(this, mNetworkReceiver);
        onNetworkChange(Utils.isOnline());
        BusProvider.getInstance().register(this);
        if (shouldDisplaySnackBar) {
            showLowQualityWarning();
        }
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        unregisterReceiver(mNetworkReceiver);
        unregisterReceiver(mOfflineReceiver);
        PelletixApplication.getInstance().getAdsController().onPause();
        PelletixApplication.getInstance().getAdsController().setContext(null, null);
        PelletixApplication.setIsAppVisible(false);
        dismissPopups();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingPresenter != null) {
            mBillingPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate sent a logged-out user to the start screen.
        if (mBillingPresenter != null) {
            mBillingPresenter.onDestroy();
        }
        displayLoadingScreen(false, false);
        dismissVodafoneConfirmationDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mSlidingPlayer.isOpened()) {
            mSlidingPlayer.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            setDrawerIndicatorEnabled(true);
        }
        // The background belongs to the page that set it and goes when that page is left.
        String top = count > 0 ? fragmentManager.getBackStackEntryAt(count - 1).getName() : null;
        if (mBackgroundPageId != null && !mBackgroundPageId.equals(top)) {
            mBackground.setImageDrawable(null);
            mBackgroundPageId = null;
        }
        // A section page shown again after back was not resumed anew: it sets the toolbar here.
        Fragment page = fragmentManager.findFragmentById(R.id.content_frame);
        if (page instanceof ABTitleUpdateInterface && page.isResumed()) {
            ((ABTitleUpdateInterface) page).onABTitleUpdate();
        }
    }

    @Override
    public void onNetworkChange(boolean hasNetwork) {
        mNoInternetView.setVisibility(hasNetwork || UserUtils.isOfflineMode() ? View.GONE : View.VISIBLE);
    }

    public void switchContent(LazyFragment fragment, boolean animate, boolean fromMenu, String tag) {
        switchContent(fragment, animate, fromMenu, false, tag);
    }

    /**
     * Shows the fragment in content_frame. A menu choice starts over: the back stack is emptied,
     * the fragment becomes the root and the drawer closes. Any other page is stacked under its tag
     * (NavigationUtils compares the top entry's name with the page it would open), so back returns
     * to the one before. resetToolbar first gives the toolbar back its plain look, for pages
     * opened from one that drew under it.
     */
    public void switchContent(LazyFragment fragment, boolean animate, boolean fromMenu, boolean resetToolbar,
                              String tag) {
        dismissPopups();
        if (resetToolbar) {
            NavigationUtils.disableMaterialDesign(this);
        }
        // Only the favorites page uses the toolbar's spinner; it shows it again itself.
        mToolbar.findViewById(R.id.favorite_spinner).setVisibility(View.GONE);
        if (fromMenu) {
            clearPopStack();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.enter_right, R.anim.exit_left, R.anim.enter_left, R.anim.exit_right);
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fromMenu || current == null) {
            transaction.replace(R.id.content_frame, fragment, tag);
        } else {
            // A section page (the home, the tabbed lists) stays under the new page, view and all,
            // and is shown again on back; any other page makes way, and pages kept further down
            // stay.
            if (current instanceof LazyFragment && ((LazyFragment) current).getToBeSavedFragment() != null) {
                transaction.hide(current);
            } else {
                transaction.remove(current);
            }
            transaction.add(R.id.content_frame, fragment, tag);
        }
        if (!fromMenu) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        if (fromMenu) {
            setDrawerIndicatorEnabled(true);
            close();
        }
    }

    /**
     * A drawer section chosen from the player (NavigationUtils.goToSongPlayDescriptor): it
     * becomes the root page and is checked in the drawer.
     */
    public void goFromPlayer(LazyFragment fragment, String tag, DrawerMenuItem drawerMenuItem) {
        switchContent(fragment, false, true, tag);
        mMenuFragment.setSelectedElement(drawerMenuItem);
    }

    public void clearPopStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentManager.isStateSaved()) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Closes the drawer and the player, for example after a page was opened from either.
     */
    public void close() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mSlidingPlayer.close();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public SlidingPlayer getSlidingPlayer() {
        return mSlidingPlayer;
    }

    /**
     * Off, the navigation icon is a back arrow and the drawer cannot be pulled out.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
        mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * A search suggestion was tapped: its class (song, album, artist, playlist) and id.
     */
    public void processSuggestion(String suggestionClass, String id) {
        if (suggestionClass != null && id != null) {
            openLink(suggestionClass, id);
        }
    }

    public void setHeaderFragment(HeaderFragment headerFragment) {
        mHeaderFragment = headerFragment;
    }

    /**
     * The tablet details tabs report their content here; it goes on to the header.
     */
    @Override
    public void updateDetails(String title, String[] ids, boolean isSong) {
        if (mHeaderFragment != null) {
            mHeaderFragment.updateDetails(title, ids, isSong);
        }
    }

    /**
     * Hides the player while there is nothing to play; it shows again with the next queue.
     */
    public void hidePlayer() {
        mSlidingPlayer.close();
        mSlidingPlayer.setVisibility(View.GONE);
    }

    /**
     * Sets the (blurred) background behind the pages, for the page with tag id at the given
     * position from the top of the back stack (0 is the page on top). It stays until that page is
     * left; a page that is no longer there changes nothing.
     */
    public void updateHomeScreen(int position, Bitmap background, String id, TagFromEnum from) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int index = fragmentManager.getBackStackEntryCount() - 1 - position;
        if (index >= 0 && id != null && id.equals(fragmentManager.getBackStackEntryAt(index).getName())) {
            LogUtils.LOGD(TAG, "Background of the " + from + " page " + id);
            mBackground.setImageBitmap(background);
            mBackgroundPageId = id;
        }
    }

    public Hint getmCurrentHint() {
        return mCurrentHint;
    }

    public void setmCurrentHint(Hint currentHint) {
        mCurrentHint = currentHint;
    }

    public boolean ismCurrentHintVisible() {
        return mCurrentHintVisible;
    }

    public void setmCurrentHintVisible(boolean currentHintVisible) {
        mCurrentHintVisible = currentHintVisible;
    }

    /**
     * Asks the server for the user's hints; the first becomes the current hint, which a playlist
     * page shows.
     */
    private void requestHint() {
        RequestManager.getRequestQueue().add(HintsEnumerateRequest.newRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject first) {
                Hint hint = new Hint();
                hint.setId(first.optString("id"));
                hint.setTitle(first.optString("title"));
                hint.setSubtitle(first.optString("subtitle"));
                mCurrentHint = hint;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD(TAG, "No hint: " + error.getMessage());
            }
        }));
    }

    private void handleIntent(Intent intent) {
        if (STOP_DOWNLOADS.equals(intent.getAction())) {
            NotificationManagerCompat.from(this).cancel(MOBILE_DOWNLOAD_NOTIFICATION);
            DownloadServiceHelper.cancelDownloads();
        } else if (CONTINUE_DOWNLOADS.equals(intent.getAction())) {
            NotificationManagerCompat.from(this).cancel(MOBILE_DOWNLOAD_NOTIFICATION);
            UserUtils.setMobileDownload(true);
        }
        if (intent.getBooleanExtra("error_playback", false)) {
            Toast.makeText(this, R.string.status_code_error, Toast.LENGTH_LONG).show();
        }
        String linkType = intent.getStringExtra("link_type");
        String linkId = intent.getStringExtra("link_id");
        String linkUrl = intent.getStringExtra("link_url");
        // A link opened before the login waited in the Branch parameters (LinkFilterActivity).
        if (linkType == null && UserUtils.getBranchIOParams() != null) {
            try {
                JSONObject params = new JSONObject(UserUtils.getBranchIOParams());
                linkType = params.optString("kind", null);
                linkId = params.optString("id", null);
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "Bad link parameters", e);
            }
            UserUtils.setBranchIOParams(null);
        }
        isLink = linkType != null || linkUrl != null;
        if (linkUrl != null) {
            startActivity(new Intent(this, BrowserActivity.class).putExtra("ro.pelletix.music.extra.URL", linkUrl));
        }
        if (linkType != null) {
            openLink(linkType, linkId);
        }
    }

    /**
     * Opens what a link, a notification or a suggestion points to.
     */
    private void openLink(String type, String id) {
        switch (type) {
            case "song":
                PlayerController.getInstance().openSingle(id, true);
                break;
            case "album":
                NavigationUtils.goToAlbumPage(this, id, true);
                break;
            case "artist":
                NavigationUtils.goToArtistPage(this, id, true);
                break;
            case "playlist":
                NavigationUtils.goToPlaylistPage(this, id, null, false);
                break;
            case "download":
                switchContent(new DownloadedSongsFragment(), false, false, TagFromEnum.FROM_DOWNLOADED.toString());
                break;
            case "abonare":
                // Shown once the screen is resumed and the ads controller has it.
                mShowOffers = true;
                break;
            case "friend":
                startActivity(new Intent(this, InviteFriendsActivity.class));
                break;
            default:
                LogUtils.LOGW(TAG, "Unknown link type " + type);
                break;
        }
    }

    /**
     * The session was lost on the server: the user logs in again.
     */
    @Subscribe
    public void onReLogin(ReLoginEvent event) {
        UserUtils.setAuthToken(null);
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Subscribe
    public void onPlayerError(PlayerBusEvent event) {
        if (event.getMessage() != null) {
            Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onLowQualityStarted(BitrateChangedDrasticallyEvent event) {
        if (event != null && !event.isAcceptable()) {
            shouldDisplaySnackBar = true;
            showLowQualityWarning();
        }
    }

    private void showLowQualityWarning() {
        Snackbar.make(findViewById(R.id.content_frame), R.string.audio_quality_varies, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.find_out_why, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(R.string.audio_quality_varies_expanded)
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shouldDisplaySnackBar = false;
                                        RadioActivity.shouldDisplaySnackBar = false;
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }

    @Subscribe
    public void onKeyReceived(PublicKeyReceivedEvent event) {
        mBillingPresenter.onPublicKeyReceived();
    }

    /**
     * The loading screen of a purchase being checked; sync shows the line about syncing the plan.
     */
    @Override
    public void displayLoadingScreen(boolean show, boolean sync) {
        if (show) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                mLoadingDialog.setContentView(R.layout.dialog_loading);
                mLoadingDialog.setCancelable(false);
            }
            mLoadingDialog.findViewById(R.id.sync).setVisibility(sync ? View.VISIBLE : View.GONE);
            mLoadingDialog.show();
        } else if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Asks for the code Vodafone sent by SMS and hands it to the presenter.
     */
    @Override
    public void displayVodafoneCodeConfirmationDialog() {
        final View view = View.inflate(this, R.layout.dialog_vdf_sms_confirm, null);
        mVdfDialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.validation_error).setVisibility(View.GONE);
                view.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                mBillingPresenter.subscribeToVodafoneOffer(((EditText) view.findViewById(R.id.validation_code)).getText().toString());
            }
        });
        view.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVdfDialog.dismiss();
            }
        });
        mVdfDialog.show();
    }

    @Override
    public void dismissVodafoneConfirmationDialog() {
        if (mVdfDialog != null && mVdfDialog.isShowing()) {
            mVdfDialog.dismiss();
        }
    }

    @Override
    public void onVodafoneConfirmationFailed(String error) {
        if (mVdfDialog != null && mVdfDialog.isShowing()) {
            mVdfDialog.findViewById(R.id.loading_view).setVisibility(View.GONE);
            TextView message = (TextView) mVdfDialog.findViewById(R.id.validation_error);
            message.setText(error);
            message.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showErrorMessage(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorMessage(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    @Override
    public void showUnavailableServiceError() {
        Toast.makeText(this, R.string.billing_service_unavailable, Toast.LENGTH_LONG).show();
    }

    /**
     * A Vodafone purchase went through: the ads controller's popups go.
     */
    @Override
    public void dismissDialogs() {
        PelletixApplication.getInstance().getAdsController().onDestroy();
    }

    @Override
    public Activity getParentActivity() {
        return this;
    }

    /**
     * A download waits for the storage choice (SDCARD) or for leave to use mobile data (MOBILE,
     * song by song). The bus delivers on the main thread.
     */
    @Subscribe
    public void onDownloadStartEventReceived(DownloadStartEvent event) {
        if (DownloadStartEventType.SDCARD.equals(event.getEventType())) {
            showDownloadPathDialog(event.getInfo());
        } else if (DownloadStartEventType.MOBILE.equals(event.getEventType()) && event.getInfo().isSongBySong) {
            showDownloadMobileDialog(event.getInfo());
        }
    }

    private void showDownloadPathDialog(final DownloadInfo info) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_path)
                .setMessage(R.string.download_path_select)
                .setPositiveButton(R.string.download_default, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserUtils.setDownloadPathOption(UserUtils.DOWNLOAD_PATH_OPTION_INTERNAL);
                        DownloadServiceHelper.startDownloadTask(info);
                    }
                })
                .setNegativeButton(R.string.download_sd_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserUtils.setDownloadPathOption(UserUtils.DOWNLOAD_PATH_OPTION_SD);
                        DownloadServiceHelper.startDownloadTask(info);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.FINISH, info, -2));
                    }
                })
                .show();
    }

    /**
     * A ticked "remember" box keeps the answer for the next downloads.
     */
    private void showDownloadMobileDialog(final DownloadInfo info) {
        View view = View.inflate(this, R.layout.checkbox, null);
        final CheckBox remember = (CheckBox) view.findViewById(R.id.remember_this);
        String message = info.songSize > 0
                ? String.format(getString(R.string.download_mobile_notif_message_mb), info.songSize)
                : getString(R.string.download_mobile_notif_message);
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_mobile_notif_title)
                .setMessage(message)
                .setView(view)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (remember.isChecked()) {
                            UserUtils.setDwdMobileEnabled(true);
                            UserUtils.setUserMobileEnabled(true);
                        }
                        info.dataPlanDownload = true;
                        DownloadServiceHelper.enqueueDownloadTask(info, TAG);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (remember.isChecked()) {
                            UserUtils.setDwdMobileEnabled(false);
                            UserUtils.setUserMobileEnabled(false);
                        }
                        DownloadServiceHelper.cancelCurrentDownloadSong(info);
                        BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.FINISH, info, -2));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!UserUtils.isDwdMobileEnabled()) {
                            BusProvider.getInstance().post(new SongProgressEvent(DownloadEventType.FINISH, info, -2));
                            DownloadServiceHelper.cancelDownloads();
                        }
                    }
                })
                .show();
    }
}
