/*
 * Supplies ContentListFragment with its hooks from the arguments: the artist id, the fixed artist
 * source, and a content class and album configuration derived from artist_type, so the parent's
 * sync, query and click handling follow from them. The search type adds a search field whose text
 * becomes the parent's title filter and restarts the list. The action bar gets its title and
 * subtitle on every resume, and the subtitle is cleared again on pause.
 */
package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.phone.MainActivity;

/**
 * "See all" of an artist page: every top song, album, single or compilation of the artist in the
 * artist_id argument, picked by artist_type. The search type lists the artist's songs with a
 * title filter in the toolbar.
 */
public class ArtistDetailsFragment extends ContentListFragment implements ABTitleUpdateInterface {

    /**
     * Every branch of this fragment (content class, configuration, menu and title) is chosen from
     * this one argument.
     */
    private String getArtistType() {
        return getArguments().getString(ArtistFragment.ARTIST_TYPE);
    }

    @Override
    protected String getArtistId() {
        // Used by the parent for the artist query's selection, the sync request and the song
        // adapter.
        return getArguments().getString(ArtistFragment.ARTIST_ID);
    }

    @Override
    protected String getContentClass() {
        // Top songs and search have no configuration and list songs; albums, singles and
        // compilations all list album rows and differ only in configuration.
        return getArtistConfiguration() == null ? "song" : "album";
    }

    @Override
    protected String getSource() {
        return SOURCE_ARTIST;
    }

    @Override
    protected String getArtistConfiguration() {
        // The parent uses this value twice: in the sync request, and as "artist_type_" + value +
        // "s" in the query, so "single" filters on "artist_type_singles".
        switch (getArtistType()) {
            case ArtistFragment.ARTIST_TYPE_ALBUMS:
                return "album";
            case ArtistFragment.ARTIST_TYPE_SINGLES:
                return "single";
            case ArtistFragment.ARTIST_TYPE_COMPILATIONS:
                return "compilation";
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the search type asks for a menu, so onCreateOptionsMenu runs only for it.
        setHasOptionsMenu(ArtistFragment.ARTIST_TYPE_SEARCH.equals(getArtistType()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The field is expanded from the start, so typing can begin without first tapping an icon.
        SearchView searchView = new SearchView(getActivity());
        searchView.setQueryHint(getString(R.string.search_songs));
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting applies the text the same way typing does.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each change of text restarts the loader with the new filter, which the parent
                // turns into a LIKE clause; an empty text lists all of the artist's songs again.
                mTitleFilter = text;
                reload();
                return true;
            }
        });
        // The item always sits in the bar and shows the search field in place of a plain menu
        // entry.
        MenuItem item = menu.add(R.string.search_songs);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setActionView(searchView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume because other screens change the same action bar.
        onABTitleUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The subtitle is cleared so that the next screen does not inherit this artist's name.
        MainActivity activity = (MainActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setSubtitle(null);
        }
    }

    /**
     * The section is the title and the artist's name, when stored, the subtitle.
     */
    @Override
    public void onABTitleUpdate() {
        MainActivity activity = (MainActivity) getActivity();
        // Skips the update when the fragment is detached or the activity has no action bar.
        if (activity == null || activity.getSupportActionBar() == null) {
            return;
        }
        // Top songs, the type that matches no case, fall to the default tops title.
        int title;
        switch (getArtistType()) {
            case ArtistFragment.ARTIST_TYPE_ALBUMS:
                title = R.string.section_albums;
                break;
            case ArtistFragment.ARTIST_TYPE_SINGLES:
                title = R.string.section_singles;
                break;
            case ArtistFragment.ARTIST_TYPE_COMPILATIONS:
                title = R.string.section_compilations;
                break;
            case ArtistFragment.ARTIST_TYPE_SEARCH:
                title = R.string.search_songs;
                break;
            default:
                title = R.string.discover_tops_title;
                break;
        }
        activity.getSupportActionBar().setTitle(title);
        // When no artist row is stored, or it lacks artists_title, the subtitle is cleared.
        JSONObject artist = DatabaseHelper.getArtistById(getArtistId());
        activity.getSupportActionBar().setSubtitle(artist != null && artist.has("artists_title")
                ? artist.getString("artists_title") : null);
        // Turns off the drawer indicator while this page is showing.
        activity.setDrawerIndicatorEnabled(false);
    }
}
