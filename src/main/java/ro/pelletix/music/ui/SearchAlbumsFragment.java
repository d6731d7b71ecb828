package ro.pelletix.music.ui;

/**
 * The albums tab of the typed search results. The query comes in the "query" argument shared by
 * the three tabs.
 */
public class SearchAlbumsFragment extends ContentListFragment {

    @Override
    protected String getContentClass() {
        return "album";
    }

    @Override
    protected String getSource() {
        return SOURCE_SEARCH;
    }
}
