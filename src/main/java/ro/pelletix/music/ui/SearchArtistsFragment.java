package ro.pelletix.music.ui;

/**
 * The artists tab of the typed search results. The query comes in the "query" argument shared by
 * the three tabs.
 */
public class SearchArtistsFragment extends ContentListFragment {

    @Override
    protected String getContentClass() {
        return "artist";
    }

    @Override
    protected String getSource() {
        return SOURCE_SEARCH;
    }
}
