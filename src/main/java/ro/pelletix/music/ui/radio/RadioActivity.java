/*
 * Runs the radio screen. The base activity supplies the layout and a RadioFragment, and this class
 * adds a sliding player, a billing presenter, a full-screen loading dialog and a no-network
 * banner. onCreate builds the Slider and the presenter, then attaches the presenter as its view.
 * onResume registers the network and offline receivers, the event bus and the ads controller, and
 * onPause undoes each of these, so player errors, download prompts, public-key arrival and bitrate
 * drops reach this screen only while it is resumed. The presenter calls back through the
 * BillingContract.View methods to drive the carrier confirmation-code dialog, the loading screen
 * and the error toasts. A static flag, read together with MainActivity's flag, brings the
 * low-connectivity snackbar back on each resume until the user reads its explanation.
 */
package ro.pelletix.music.ui.radio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;

import com.squareup.otto.Subscribe;

import ro.pelletix.music.R;
import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.DownloadStartEvent;
import ro.pelletix.music.busevents.DownloadStartEventType;
import ro.pelletix.music.busevents.PublicKeyReceivedEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.presentation.BaseActivity;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.presentation.BillingContract;
import ro.pelletix.music.presentation.BillingPresenter;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.INetworkConnectivityChange;
import ro.pelletix.music.sync.offline.NetworkStateReceiver;
import ro.pelletix.music.sync.user.UserServiceHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.utils.StringUtils;
import ro.pelletix.music.ui.widgets.SlidingPlayer;
import ro.pelletix.music.util.Injection;
import ro.pelletix.music.util.LanguageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.OfflineModeReceiver;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.player.PlayerBusEvent;
import ro.pelletix.music.zongaplayer.player.datasource.BitrateChangedDrasticallyEvent;

public class RadioActivity extends BaseActivity implements INetworkConnectivityChange,
    BillingContract.View {
  @BindView(R.id.player_content_frame)
  SlidingPlayer slidingPlayer;
  private BillingPresenter mBillingPresenter;

  @BindView(R.id.layout_network)
  View mNoInternetView;
  private TextView syncLoadingTextView;
  private Dialog mLoadingDialog;
  private AlertDialog mVdfConfirmationAlertDialog;
  private ImageView mVdfLoadingView;
  private EditText mVdfValidationCode;
  private RelativeLayout mVdfInputContainer;
  @BindString(R.string.billing_service_unavailable)
  String serviceUnavailable;

  private Snackbar mSnackbar;

  private TextView mVdfErrorMessage;
  private TextView mVdfNegativeButton;
  private TextView mVdfPositiveButton;

  /**
   * Static, so it outlives this instance. It is set when a bitrate drop is judged unacceptable and
   * cleared by the explanation dialog. onResume reads it together with
   * MainActivity.shouldDisplaySnackBar to show the snackbar again.
   */
  public static boolean shouldDisplaySnackBar = false;

  /**
   * Holds the bundle from onCreate or onRestoreInstanceState and hands it to the Slider in
   * onResume. It stays null on a fresh start.
   */
  private Bundle savedInstanceState;

  private static final String TAG = "RadioActivity";
  /**
   * Both receivers are created once per activity. They are registered in every onResume and
   * unregistered in onPause.
   */
  private NetworkStateReceiver networkReceiver = new NetworkStateReceiver(this);
  private OfflineReceiver offlineReceiver = new OfflineReceiver();
  private final UIUtils mUiUtils = new UIUtils();

  /**
   * Follows the activity's onCreate, onResume, onPause and onDestroy calls. Player errors and
   * offline-mode changes are also forwarded to it.
   */
  private Slider slider;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A null bundle leaves the field unchanged; onRestoreInstanceState can still fill it later.
    if(savedInstanceState != null) {
      this.savedInstanceState = savedInstanceState;
    }

    // slidingPlayer must already be bound here, because it is passed straight to the Slider.
    slider = new Slider(slidingPlayer, this);
    slider.onCreate();
    mBillingPresenter =
        new BillingPresenter(Injection.provideUseCaseHandler(), Injection.provideGetPlanUseCase(),
            Injection.provideValidatePurchaseUseCase(),
            Injection.provideInitVodafoneSubscriptionUseCase(),
            Injection.provideLogPurchaseUseCase());
    // After this the presenter can call back into the BillingContract.View methods. onDestroy
    // releases it.
    mBillingPresenter.onViewAttached(this);

    // Built up front so that displayLoadingScreen has a dialog to show; that method does nothing
    // while the dialog or its sync label is null.
    initilizeLoadingDialog();

    // A mood radio's back-link names its mood: that mood's page opens over the hub.
    if (savedInstanceState == null && getIntent().getStringExtra(MoodRadiosFragment.MOOD_ID) != null) {
      // Only on a first start: after recreation the fragment manager restores its own back stack,
      // so adding the page again would stack a second copy.
      MoodRadiosFragment moodRadios = new MoodRadiosFragment();
      // Every intent extra, including the mood id, becomes the fragment's arguments.
      moodRadios.setArguments(getIntent().getExtras());
      // Because of addToBackStack, Back pops this page and returns to the hub fragment underneath.
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragment_container, moodRadios, MoodRadiosFragment.TAG)
          .addToBackStack(MoodRadiosFragment.TAG)
          .commit();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Receivers registered here are removed in onPause, so they fire only while the screen is
    // visible.
    Utils.registerOfflineReceiver(this, offlineReceiver);
    Utils.registerNetworkReceiver(this, networkReceiver);
    // Brings the banner up to date, since changes that happened while paused were not received.
    updateNoNetworkVisibility();
    UserServiceHelper.tryGetSettings();
    LanguageUtils.checkLanguageAndUpdate(this);
    // Passes null on a fresh start with no restored state.
    slider.onResume(savedInstanceState);
    // The ads controller gets this activity and the presenter here, and both are cleared in
    // onPause, so it does not keep a paused activity.
    PelletixApplication.getInstance().getAdsController().setContext(this, mBillingPresenter);
    PelletixApplication.getInstance().getAdsController().resume();
    // From this point the @Subscribe handlers below receive events, until onPause unregisters
    // them.
    BusProvider.getInstance().register(this);

    // Either screen's flag brings the snackbar back: for example, a drop flagged on MainActivity
    // still shows the warning here.
    if(shouldDisplaySnackBar || MainActivity.shouldDisplaySnackBar) {
      displayLowConnectivitySnackbar();
    }
  }

  @Override public void showErrorMessage(String message, int length) {
    Toast.makeText(this, message, length).show();
  }

  /**
   * Lets the slider react to the failure first, then shows the event's message as a short toast.
   */
  @Subscribe
  public void onPlayerError(PlayerBusEvent event) {
    if(slider != null) {
      slider.onPlayerErrorReceived();
    }

    showErrorMessage(event.getMessage(), Toast.LENGTH_SHORT);
  }

  /**
   * Builds a fresh dialog on each call and overwrites the shared view fields, so the dismiss and
   * failure callbacks act on the most recently built dialog.
   */
  @Override public void displayVodafoneCodeConfirmationDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_vdf_sms_confirm, null);
    mVdfConfirmationAlertDialog = builder.setView(dialogView).create();

    // getWindow can return null. ADJUST_PAN pans the window so that the focused code field stays
    // visible above the soft keyboard.
    if(mVdfConfirmationAlertDialog.getWindow() != null) {
      mVdfConfirmationAlertDialog.getWindow()
          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    mVdfLoadingView = (ImageView) dialogView.findViewById(R.id.loading_view);
    mVdfValidationCode = (EditText) dialogView.findViewById(R.id.validation_code);
    mVdfInputContainer = (RelativeLayout) dialogView.findViewById(R.id.vdf_code_container);

    mVdfErrorMessage = (TextView) dialogView.findViewById(R.id.validation_error);
    mVdfNegativeButton = (TextView) dialogView.findViewById(R.id.negative_button);
    mVdfPositiveButton = (TextView) dialogView.findViewById(R.id.positive_button);

    // Starts the spinner, disables every control and sends the code to the presenter. The
    // presenter's later call to dismissVodafoneConfirmationDialog or onVodafoneConfirmationFailed
    // stops the spinner and either closes the dialog or re-enables it.
    mVdfPositiveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        mVdfLoadingView.setVisibility(View.VISIBLE);
        mUiUtils.startRotateAnimation(mVdfLoadingView);
        final String confirmationCode;

        // A null Editable is sent as an empty code instead of throwing.
        if(mVdfValidationCode.getText() != null) {
          confirmationCode = mVdfValidationCode.getText().toString();
        } else {
          confirmationCode = "";
        }

        if(mBillingPresenter != null) {
          enableVodafoneDialogControls(false);
          mVdfValidationCode.setEnabled(false);
          mBillingPresenter.subscribeToVodafoneOffer(confirmationCode);
        } else {
          // Without a presenter the code cannot be sent, so only the error text and the red border
          // are shown.
          mVdfErrorMessage.setVisibility(View.VISIBLE);
          mVdfInputContainer.setBackground(
              getResources().getDrawable(R.drawable.vodafone_validator_error_border));
        }
      }
    });

    // Gaining focus with an empty field disables Confirm. Any other focus change, including losing
    // focus while the field is empty, enables it.
    mVdfValidationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus
            && mVdfValidationCode.getText() != null
            && StringUtils.isNullOrEmpty(mVdfValidationCode.getText().toString())) {
          enableConfirmButtonIfReady(false);
        } else {
          enableConfirmButtonIfReady(true);
        }
      }
    });

    mVdfValidationCode.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Re-evaluates Confirm after every edit. Deleting the last digit leaves length 0 and greys
      // Confirm out at 0.3 alpha; typing one digit restores full opacity.
      @Override public void afterTextChanged(Editable s) {
        if(mVdfValidationCode.getText() != null
            && mVdfValidationCode.getText().length() == 0) {
          enableConfirmButtonIfReady(false);
        } else {
          enableConfirmButtonIfReady(true);
        }
      }
    });

    mVdfValidationCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Makes the cursor visible once the code field itself is tapped.
        if (view.getId() == mVdfValidationCode.getId()) {
          mVdfValidationCode.setCursorVisible(true);
        }
      }
    });

    mVdfNegativeButton.setOnClickListener(new View.OnClickListener() {
      // Cancel closes the dialog and stops the spinner without sending the code.
      @Override public void onClick(View view) {
        mVdfConfirmationAlertDialog.dismiss();
        mUiUtils.stopRotateAnimation(mVdfLoadingView);
      }
    });

    mVdfConfirmationAlertDialog.show();
  }

  /**
   * Locks or unlocks the whole dialog while a code is being checked: the back-press cancel and
   * both buttons, which are dimmed to 0.3 alpha when disabled.
   */
  private void enableVodafoneDialogControls(boolean enableControls) {
    mVdfConfirmationAlertDialog.setCancelable(enableControls);
    mVdfNegativeButton.setEnabled(enableControls);
    mVdfPositiveButton.setEnabled(enableControls);
    final float enabledButtonOpacity = enableControls ? 1f : 0.3f;
    mVdfNegativeButton.setAlpha(enabledButtonOpacity);
    mVdfPositiveButton.setAlpha(enabledButtonOpacity);
  }

  /**
   * Toggles only Confirm, using the same 0.3 alpha; Cancel and cancelability stay as they are.
   */
  private void enableConfirmButtonIfReady(boolean enable) {
    mVdfPositiveButton.setEnabled(enable);
    final float enabledButtonOpacity = enable ? 1f : 0.3f;
    mVdfPositiveButton.setAlpha(enabledButtonOpacity);
  }

  @Override public void dismissVodafoneConfirmationDialog() {
    // Acts only if a dialog was built and is still showing, so calling it from onDestroy when no
    // dialog exists changes nothing.
    if (mVdfConfirmationAlertDialog != null
        && mVdfConfirmationAlertDialog.isShowing()
        && mVdfLoadingView != null) {
      mUiUtils.stopRotateAnimation(mVdfLoadingView);
      mVdfLoadingView.setVisibility(View.GONE);
      mVdfConfirmationAlertDialog.dismiss();
    }
  }

  @Override public void dismissDialogs() {
    // The presenter's request to dismiss dialogs is handled by tearing down the ads controller.
    PelletixApplication.getInstance().getAdsController().onDestroy();
  }

  @Override public void onVodafoneConfirmationFailed(String error) {
    // Each view is null-checked, so a failure reported after the dialog has closed changes
    // nothing.
    if (mVdfConfirmationAlertDialog != null
        && mVdfConfirmationAlertDialog.isShowing()
        && mVdfLoadingView != null && mVdfInputContainer != null
        && mVdfErrorMessage != null) {
      // Returns the dialog to an editable state after a rejected code: error text and red border
      // shown, spinner stopped, buttons and field re-enabled so the user can retry.
      mVdfErrorMessage.setVisibility(View.VISIBLE);
      mVdfErrorMessage.setText(error);
      mVdfInputContainer.setBackground(
          getResources().getDrawable(R.drawable.vodafone_validator_error_border));
      mUiUtils.stopRotateAnimation(mVdfLoadingView);
      mVdfLoadingView.setVisibility(View.GONE);
      enableVodafoneDialogControls(true);
      mVdfValidationCode.setEnabled(true);
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (mBillingPresenter != null ) {
      // Every result is also handed to the presenter after the base class has handled it.
      mBillingPresenter.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Releases the slider, the ads controller and the presenter, then dismisses any loading or
   * confirmation dialog still showing, all before super.onDestroy.
   */
  @Override protected void onDestroy() {
    if(slider != null) {
      slider.onDestroy();
    }
    PelletixApplication.getInstance().getAdsController().onDestroy();
    mBillingPresenter.onDestroy();
    if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
      mLoadingDialog.dismiss();
    }
    dismissVodafoneConfirmationDialog();
    super.onDestroy();
  }

  /**
   * Reverses onResume. The ads context is cleared and the bus unregistered first, so no bus
   * handler runs on a paused screen.
   */
  @Override protected void onPause() {
    PelletixApplication.getInstance().getAdsController().onPause();
    PelletixApplication.getInstance().getAdsController().setContext(null, null);
    BusProvider.getInstance().unregister(this);
    super.onPause();
    slider.onPause();
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
    // the exception is logged instead of crashing.
    try {
      unregisterReceiver(networkReceiver);
      unregisterReceiver(offlineReceiver);
    } catch (IllegalArgumentException exception) {
      LogUtils.LOGE(TAG, "Failed to unregister receivers.", exception);
    }
  }

  /**
   * Always stores a "currentPlayable" string: the player's current item, or
   * UserUtils.getFirstSong() when nothing is loaded.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (PlayerController.getInstance().getCurrentPlayable() != null) {
      outState.putString("currentPlayable", PlayerController.getInstance().getCurrentPlayable());
    } else {
      outState.putString("currentPlayable", UserUtils.getFirstSong());
    }
  }

  /**
   * Runs after onStart and before onResume, so the restored bundle is in place for
   * slider.onResume.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.savedInstanceState = savedInstanceState;
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_radio;
  }

  @Override protected BaseFragment getFragment() {
    // Returns a new RadioFragment on each call; getFragmentTag supplies its tag.
    return RadioFragment.newInstance();
  }

  @Override protected String getFragmentTag() {
    return RadioFragment.TAG;
  }

  /**
   * The receiver passes true when connected, and true hides the banner.
   */
  @Override public void onNetworkChange(boolean isConnected) {
    LogUtils.LOGI(TAG, "Network Connectivity change!" + isConnected);
    updateNoNetworkVisibility(isConnected);
  }

  /**
   * Back first collapses an open player panel. Only when the panel is closed does normal back
   * navigation run, which also pops the mood page.
   */
  @Override public void onBackPressed() {
    if(slidingPlayer != null && slidingPlayer.isOpened()) {
      slidingPlayer.close();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * An inner class, so it can reach the banner and the slider. It refreshes both on any
   * offline-mode change, whatever the enabled value.
   */
  private class OfflineReceiver extends OfflineModeReceiver {

    @Override public void offlineModeEnabled(boolean enabled) {
      updateNoNetworkVisibility();
      slider.offlineModeEnabled();
    }
  }

  /**
   * Bus events are delivered on the poster's thread, so the dialogs are opened through
   * runOnUiThread.
   */
  @Subscribe
  public void onDownloadStartEventReceived(final DownloadStartEvent event) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        // SDCARD asks where to store the download, and MOBILE asks for permission only for
        // song-by-song downloads. Other types show nothing.
        if(event.getEventType().equals(DownloadStartEventType.SDCARD)) {
          showDownloadPlaylistDialog(event.getInfo());
        } else if(event.getEventType().equals(DownloadStartEventType.MOBILE) &&
            event.getInfo().isSongBySong) {
          showDownloadMobileDialog(event.getInfo());
        }
      }
    });
  }

  /**
   * Either button saves the storage choice before starting the download. Cancelling posts a FINISH
   * SongProgressEvent with -2 for this download.
   */
  private void showDownloadPlaylistDialog(final DownloadInfo info) {
    new android.app.AlertDialog.Builder(this)
        .setTitle(Utils.loadStringFromResource(R.string.download_path))
        .setMessage(Utils.loadStringFromResource(R.string.download_path_select))
        .setPositiveButton(Utils.loadStringFromResource(R.string.download_default),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int whichButton) {
                UserUtils.setDownloadPathOption("option_internal");
                DownloadServiceHelper.startDownloadTask(info);
              }
            })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            BusProvider.getInstance()
                .post(new SongProgressEvent(DownloadEventType.FINISH, info, -2));
          }
        })
        .setNegativeButton(Utils.loadStringFromResource(R.string.download_sd_card),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int whichButton) {
                UserUtils.setDownloadPathOption("option_sd_card");
                DownloadServiceHelper.startDownloadTask(info);
              }
            })
        .show();
  }

  /**
   * Asks before a download over mobile data. The checkbox makes the answer persistent through two
   * UserUtils settings.
   */
  public void showDownloadMobileDialog(final DownloadInfo downloadInfo) {
    View view = View.inflate(this, R.layout.checkbox, null);
    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.remember_this);
    String message;
    // A size is included when it is known: songSize 4 is formatted into the size-bearing message.
    // Zero or less falls back to the generic text.
    if (downloadInfo.songSize > 0) {
      message = String.format(Utils.loadStringFromResource(
          R.string.download_mobile_notif_message_mb),
          downloadInfo.songSize);
    } else {
      message = Utils.loadStringFromResource(R.string.download_mobile_notif_message);
    }
    new android.app.AlertDialog.Builder(this)
        .setTitle(Utils.loadStringFromResource(R.string.download_mobile_notif_title))
        .setMessage(message)
        .setView(view)
        .setPositiveButton(Utils.loadStringFromResource(R.string.yes),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int whichButton) {
                if(checkBox.isChecked()) {
                  UserUtils.setDwdMobileEnabled(true);
                  UserUtils.setUserMobileEnabled(true);
                }
                // Marks this download as allowed on the data plan, then queues it under the "Radio
                // - Listing" label.
                downloadInfo.dataPlanDownload = true;
                DownloadServiceHelper.enqueueDownloadTask(downloadInfo, "Radio - Listing");
              }
            })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Unless mobile downloads are enabled as a setting, cancelling reports this download
            // finished and cancels the pending downloads; with the setting on, cancelling does
            // nothing.
            if(!UserUtils.isDwdMobileEnabled()) {
              BusProvider.getInstance()
                  .post(new SongProgressEvent(DownloadEventType.FINISH, downloadInfo, -2));
              DownloadServiceHelper.cancelDownloads();
            }
          }
        })
        .setNegativeButton(Utils.loadStringFromResource(R.string.no),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int whichButton) {
                // No cancels only this song and reports it finished. If the box is ticked, both
                // mobile settings are also turned off.
                if(checkBox.isChecked()) {
                  UserUtils.setDwdMobileEnabled(false);
                  UserUtils.setUserMobileEnabled(false);
                }
                DownloadServiceHelper.cancelCurrentDownloadSong(downloadInfo);
                BusProvider.getInstance()
                    .post(new SongProgressEvent(DownloadEventType.FINISH, downloadInfo, -2));
                dialog.dismiss();
              }
            })
        .show();
  }

  @Subscribe
  public void onKeyReceived(final PublicKeyReceivedEvent event) {
    // Lets the presenter continue once the public-key event arrives.
    if(mBillingPresenter != null) {
      mBillingPresenter.onPublicKeyReceived();
    }
  }

  @Subscribe
  public void onLowQualityStarted(BitrateChangedDrasticallyEvent event) {
    // A null event or an acceptable bitrate only hides the current snackbar and leaves the static
    // flag set, so the next onResume can show it again; only the explanation dialog clears the
    // flag.
    if(event != null && !event.isAcceptable()) {
      shouldDisplaySnackBar = true;
      displayLowConnectivitySnackbar();
    } else {
      temporarilyDismissSnackBar();
    }
  }

  @Override public void displayLoadingScreen(boolean display, boolean imSync) {
    // Does nothing if the dialog was never initialised. imSync decides whether the extra sync
    // label is visible.
    if(mLoadingDialog != null && syncLoadingTextView != null) {
      if (display) {
        if (imSync) {
          syncLoadingTextView.setVisibility(View.VISIBLE);
        } else {
          syncLoadingTextView.setVisibility(View.GONE);
        }
        mLoadingDialog.show();
      } else {
        mLoadingDialog.dismiss();
      }
    }
  }

  /**
   * Builds a new indefinite snackbar on each call and keeps only the latest one in mSnackbar,
   * which temporarilyDismissSnackBar hides.
   */
  private void displayLowConnectivitySnackbar() {
    mSnackbar = Snackbar.make(findViewById(R.id.player_content_frame),
        R.string.audio_quality_varies, Snackbar.LENGTH_INDEFINITE);
    mSnackbar.setAction(R.string.find_out_why, new FindOutListener());

    View snackBarView = mSnackbar.getView();
    FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) snackBarView.getLayoutParams();
    // The bottom margin is twice the status-bar height: a 24 px bar lifts the snackbar 48 px. If
    // the dimension lookup fails, the margin is 0.
    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
        getStatusBarHeight() * 2);

    TextView textView = (TextView) mSnackbar.getView().findViewById(R.id.snackbar_text);
    // The default snackbar message view is recoloured white.
    textView.setTextColor(Color.WHITE);

    snackBarView.setLayoutParams(params);
    mSnackbar.show();
  }

  public int getStatusBarHeight() {
    int result = 0;
    // Looks the platform dimension up by name. getIdentifier returns 0 when it is not found, and
    // the result then stays 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if(resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  @Override public void showErrorMessage(int messageResource) {
    Toast.makeText(this, messageResource, Toast.LENGTH_LONG).show();
  }

  @Override public void showUnavailableServiceError() {
    Toast.makeText(this, serviceUnavailable, Toast.LENGTH_LONG).show();
  }

  @Override public Activity getParentActivity() {
    return this;
  }

  private void updateNoNetworkVisibility() {
    // Uses the current connectivity when no receiver value is at hand.
    updateNoNetworkVisibility(Utils.isOnline());
  }

  private void updateNoNetworkVisibility(boolean hide) {
    // hide means connected. The banner shows only when offline with offline mode off; with no
    // network and offline mode on, it stays hidden.
    mNoInternetView.setVisibility((hide || UserUtils.isOfflineMode()) ? View.GONE : View.VISIBLE);
  }

  /**
   * The dialog is full-screen and not cancelable, so Back cannot close it; only
   * displayLoadingScreen(false, ...) or onDestroy dismisses it.
   */
  private void initilizeLoadingDialog() {
    mLoadingDialog =
        new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    mLoadingDialog.setContentView(R.layout.dialog_loading);
    mLoadingDialog.setCancelable(false);
    Drawable d = new ColorDrawable(Color.BLACK);
    // An alpha of 200 out of 255 makes the black backdrop about 78% opaque.
    d.setAlpha(200);
    mLoadingDialog.getWindow().setBackgroundDrawable(d);
    syncLoadingTextView = (TextView) mLoadingDialog.findViewById(R.id.sync);
  }

  /**
   * The snackbar's action: opens a non-cancelable dialog with the longer explanation of the
   * quality drop.
   */
  public class FindOutListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(RadioActivity.this)
          .setMessage(R.string.audio_quality_varies_expanded)
          .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
              // OK clears both screens' flags, so neither shows the snackbar on its next resume.
              dialog.dismiss();
              shouldDisplaySnackBar = false;
              MainActivity.shouldDisplaySnackBar = false;
            }
          })
          .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // Dismissal by any route clears this screen's flag.
              shouldDisplaySnackBar = false;
              shouldDisplaySnackBar = false;
            }
          }).setCancelable(false).create();

      dialog.show();
    }
  }

  private void temporarilyDismissSnackBar() {
    // Hides only the current snackbar and leaves the static flags untouched.
    if (mSnackbar != null) {
      mSnackbar.dismiss();
    }
  }
}
