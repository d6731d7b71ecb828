package ro.pelletix.music.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import ro.pelletix.music.util.LanguageUtils;

/**
 * Plain base of the app's screens (not the MVP one in presentation). While resumed it listens for
 * the language broadcast of LanguageUtils and calls onLanguageUpdated, so the screen can reload
 * its texts.
 */
public abstract class BaseFragment extends Fragment {

    private final BroadcastReceiver mLanguageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLanguageUpdated();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mLanguageReceiver, new IntentFilter(LanguageUtils.ACTION_LANGUAGE_CHANGED));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mLanguageReceiver);
        super.onPause();
    }

    /**
     * The language changed. The base rebuilds the options menu, whose titles come from resources;
     * overrides call super and reload their own texts.
     */
    protected void onLanguageUpdated() {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }
}
