package ro.pelletix.music.ui;

/**
 * The songs tab of the typed search results. The query comes in the "query" argument shared by
 * the three tabs.
 */
public class SearchSongsFragment extends ContentListFragment {

    @Override
    protected String getContentClass() {
        return "song";
    }

    @Override
    protected String getSource() {
        return SOURCE_SEARCH;
    }
}
