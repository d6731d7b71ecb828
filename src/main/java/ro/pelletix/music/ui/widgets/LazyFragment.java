/*
 * A base fragment that hides the activity's indeterminate progress indicator and refreshes its
 * options menu each time it is created or resumed, and lets subclasses swap in another fragment
 * through MainActivity.
 */
package ro.pelletix.music.ui.widgets;

import android.os.Bundle;

import ro.pelletix.music.ui.phone.MainActivity;

public abstract class LazyFragment extends BaseFragment{

    public abstract String getToBeSavedFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
        if(getActivity() != null){
            getActivity().supportInvalidateOptionsMenu();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * The host must be a MainActivity, or the cast throws ClassCastException.
     */
    public void switchFragment(LazyFragment fragment) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).switchContent(fragment,false,false,null);
        }
    }
}
