/*
 * Hosts the onboarding fragments in R.id.fragment_container. It starts with an OnboardingFragment
 * and swaps to gender selection, the finished screen, or back to song picking as the fragments
 * report through their listener interfaces. It keeps the latest accepted song list, which decides
 * whether MainActivity gets the onboarding extra when the flow ends. While resumed, it listens for
 * network and offline-mode broadcasts and shows the no-internet banner only when there is no
 * connection and offline mode is off.
 */
package ro.pelletix.music.ui.onboarding;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.HashMap;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseActivity;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.sync.offline.INetworkConnectivityChange;
import ro.pelletix.music.sync.offline.NetworkStateReceiver;
import ro.pelletix.music.sync.user.UserServiceHelper;
import ro.pelletix.music.ui.onboarding.wheel.GenderSelectionFragment;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.OfflineModeReceiver;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class OnboardingActivity extends BaseActivity implements  OnboardingFragment.OnAllSongsSelected,
        OnboardingFinishedFragment.OnAddMoreListener, INetworkConnectivityChange, GenderSelectionFragment.OnAllSongsSelected {
    private static final String TAG = "OnboardingActivity";

    /**
     * Both receivers are registered in onResume and unregistered in onPause, so they update the
     * banner only while the activity is in the foreground.
     */
    private NetworkStateReceiver networkReceiver = new NetworkStateReceiver(this);
    private OfflineReceiver offlineReceiver = new OfflineReceiver();
    @BindView(R.id.layout_network)
    View mNoInternetView;

    private ArrayList<OnboardingDTO> mAcceptedSongs;

    @Override
    public void onNetworkChange(boolean hasNetwork) {
        updateNoNetworkVisibility(hasNetwork);
    }

    /**
     * From Lollipop on, the flag is needed for the window to paint its own status bar color: false
     * gives black and true gives transparent. Older versions keep their default bar.
     */
    private void changeStatusBarColor(boolean shouldBeShown) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (shouldBeShown) window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            else window.setStatusBarColor(Color.BLACK);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.onboarding_activity_layout;
    }

    @Override
    protected BaseFragment getFragment() {
        return OnboardingFragment.newInstance(null);
    }

    @Override
    protected String getFragmentTag() {
        return "OnboardingFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        changeStatusBarColor(false);
        UserServiceHelper.tryGetSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.registerOfflineReceiver(this, offlineReceiver);
        Utils.registerNetworkReceiver(this, networkReceiver);
        // Refreshes the banner at once, because any change made while paused produced no broadcast
        // to this activity.
        updateNoNetworkVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged here so that pausing still completes.
        try {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(offlineReceiver);
        } catch (IllegalArgumentException exception) {
            LogUtils.LOGE(TAG, "Failed to unregister receivers.", exception);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();

        // If fragments are on the back stack, such as gender selection, back returns to the
        // previous screen; otherwise back ends onboarding the same way onFinish does.
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
        else onFinish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the player's current playable, or UserUtils.getFirstSong when nothing is loaded.
        if (PlayerController.getInstance().getCurrentPlayable() != null)
            outState.putString("currentPlayable", PlayerController.getInstance().getCurrentPlayable());
        else outState.putString("currentPlayable", UserUtils.getFirstSong());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void updateNoNetworkVisibility() {
        updateNoNetworkVisibility(Utils.isOnline());
    }

    private void updateNoNetworkVisibility(boolean hasNetwork) {
        // For example, no network with offline mode on hides the banner, and no network with
        // offline mode off shows it.
        mNoInternetView.setVisibility(hasNetwork || UserUtils.isOfflineMode() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSongsSelected(ArrayList<OnboardingDTO> resultsList) {
        // Clearing the whole back stack first means back from the finished screen cannot return to
        // the picking or gender screens, and this replace is not added to the stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, OnboardingFinishedFragment.newInstance(resultsList)).commit();
    }

    @Override
    public void onSongsUpdated(ArrayList<OnboardingDTO> dtoArrayList) {
        mAcceptedSongs = dtoArrayList;
    }

    @Override
    public void onGenderSelection(ArrayList<OnboardingDTO> mSelectedItems, HashMap<String, ArrayList<OnboardingDTO>> data) {
        // Added to the back stack, so back pops to the song picker.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, GenderSelectionFragment.newInstance(mSelectedItems, data))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAddMore(ArrayList<OnboardingDTO> results) {
        // The stack is cleared again and the picker is rebuilt with the given results.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, OnboardingFragment.newInstance(results)).commit();
    }

    @Override
    public void onFinish() {
        Intent intent = new Intent(this, MainActivity.class);

        // The extra is set only when onSongsUpdated reported at least one accepted song.
        if (mAcceptedSongs != null && mAcceptedSongs.size() > 0)
            intent.putExtra("started.from.onboarding.key", true);

        // NEW_TASK together with CLEAR_TASK starts MainActivity as a fresh task and drops this
        // activity and anything beneath it; finish is still called afterwards.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    public ArrayList<OnboardingDTO> getAcceptedSongs() {
        return mAcceptedSongs;
    }

    public String getAcceptedSongsCount() {
        // Progress text against a target of three: two accepted songs give "2/3", and a list never
        // reported gives "0/3".
        return mAcceptedSongs == null ? "0/3" : mAcceptedSongs.size() + "/3";
    }

    /**
     * Recomputes the banner whenever offline mode changes. The passed flag is not needed, because
     * updateNoNetworkVisibility reads the offline setting itself.
     */
    private class OfflineReceiver extends OfflineModeReceiver {
        @Override
        public void offlineModeEnabled(boolean isOfflineMode) {
            updateNoNetworkVisibility();
        }
    }
}
