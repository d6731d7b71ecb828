package ro.pelletix.music.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ro.pelletix.music.ui.TabbedFragment;
import ro.pelletix.music.ui.widgets.LazyFragment;

/**
 * Fragment creation and replacement helpers.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * A TabbedFragment of the given "fragment_type" (0 tops, 1 recommended, 2 favorites, 3
     * search, 4 album details). It always has an arguments bundle, so callers may add to it.
     */
    public static LazyFragment createTabbedFragment(int type) {
        TabbedFragment fragment = new TabbedFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the fragment in place of the container's content, without a back-stack entry. With
     * allowStateLoss the change is also made after the activity saved its state (for example from
     * a dialog or switch callback that fires late).
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId,
                                       String tag, boolean allowStateLoss) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
