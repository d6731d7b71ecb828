/*
 * Shows the song list of the history source through the ContentListFragment base, which reads both
 * values from getContentClass and getSource. On creation it logs a viewed-content event. On each
 * resume it sets the action bar title and turns off the drawer indicator.
 */
package ro.pelletix.music.ui;

import android.os.Bundle;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.ui.phone.MainActivity;

/**
 * The user's listening history, newest first as the server ranks it. Reached from My music and
 * from the player's back-link.
 */
public class HistoryFragment extends ContentListFragment implements ABTitleUpdateInterface {

    @Override
    protected String getContentClass() {
        return "song";
    }

    @Override
    protected String getSource() {
        return SOURCE_HISTORY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookAnalyticsLogs.logViewedContentEvent("My music", "History", "/my-music/history");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the title is set again each time the fragment
        // returns to the foreground.
        onABTitleUpdate();
    }

    @Override
    public void onABTitleUpdate() {
        // getActivity is null while detached, hence the check. The cast assumes a MainActivity
        // host and would throw under any other activity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.history);
            activity.setDrawerIndicatorEnabled(false);
        }
    }
}
