/*
 * Shows the user's favorites as three pages (songs, albums, artists) in a pager. The pages are
 * picked with a spinner that lives in the host activity's toolbar, not in this fragment's layout.
 * The spinner is looked up in onCreateView or, if the toolbar was missing then, in onResume.
 * Picking an item sets the action-bar title, moves the pager to the matching page and logs a
 * viewed-content event. While attached, the fragment hides the action-bar title and drawer
 * indicator; onDetach restores the title and hides the spinner.
 */
package ro.pelletix.music.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.interfaces.OnBackListenerInterface;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.utils.FavoritesViewPager;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.Utils;

/**
 * Takes the host's title-update and back-press callbacks; onBackPressed returns false and does
 * nothing else.
 */
public class FavoritesFragment extends LazyFragment implements ABTitleUpdateInterface, OnBackListenerInterface {
    /**
     * Belongs to the activity's toolbar, so it outlives this fragment's view; null when no toolbar
     * was found.
     */
    private Spinner spinner;
    private FavoritesViewPager favoritesViewPager;
    private FavoritesPagerAdapter favoritePagerAdapter;
    /**
     * Set by initializeActionBar and cleared in onDetach, so onResume skips setup already done in
     * onViewCreated.
     */
    private boolean mActionBarInitialized = false;

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, where the menu is cleared.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.favorites_spinner_layout, null);
        favoritesViewPager = ((FavoritesViewPager) layout.findViewById(R.id.favorites_vp));
        // Assumes the host is MainActivity; if the toolbar is null here, the lookup is retried in
        // onResume.
        if (((MainActivity) getActivity()).getToolbar() != null)
            spinner = (Spinner) ((MainActivity) getActivity()).getToolbar().findViewById(R.id.favorite_spinner);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Action-bar setup needs an action bar; without one, onResume tries again while
        // mActionBarInitialized is false.
        if(((MainActivity)getActivity()).getSupportActionBar()!=null)
            initializeActionBar();

        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
            addItemsToSpinner();
        }


        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // removed with it.
        favoritePagerAdapter = new FavoritesPagerAdapter(getChildFragmentManager());
        favoritesViewPager.setAdapter(favoritePagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(((MainActivity)getActivity()).getSupportActionBar()!=null && !mActionBarInitialized){
            initializeActionBar();
        }

        // The spinner == null check means the adapter and listener are built once, not on every
        // resume.
        if (((MainActivity) getActivity()).getToolbar() != null && spinner == null) {
            spinner = (Spinner) ((MainActivity) getActivity()).getToolbar().findViewById(R.id.favorite_spinner);
            spinner.setVisibility(View.VISIBLE);
            addItemsToSpinner();
        }


    }


    private void initializeActionBar(){
        mActionBarInitialized = true;
        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    /**
     * The titles go in pager order 0, 1, 2, and onItemSelected matches on the same string
     * resources. Reordering the list or the pages means changing both places.
     */
    private void addItemsToSpinner() {
        final ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.favorite_songs_title));
        list.add(getResources().getString(R.string.favorite_albums_title));
        list.add(getResources().getString(R.string.favorite_artists_title));
        CustomSpinnerAdapter spinAdapter = new CustomSpinnerAdapter(list);
        spinner.setAdapter(spinAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Example: picking the second row yields the albums title, which matches the
                // second branch and moves the pager to page 1.
                String title = adapter.getItemAtPosition(position).toString();
                // When detached or without an action bar, the selection changes neither the title
                // nor the pager page.
                if ((MainActivity) getActivity() != null && ((MainActivity) getActivity()).getSupportActionBar() != null) {
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

                    if (title.equals(getString(R.string.favorite_songs_title))) {
                        favoritesViewPager.setCurrentItem(0);
                        FacebookAnalyticsLogs.logViewedContentEvent("My music", "Favorite songs", "my-music/favorite-songs");
                    } else if (title.equals(getString(R.string.favorite_albums_title))) {
                        favoritesViewPager.setCurrentItem(1);
                        FacebookAnalyticsLogs.logViewedContentEvent("My music", "Favorite albums", "/my-music/favorite-albums");
                    } else if (title.equals(getString(R.string.favorite_artists_title))) {
                        favoritesViewPager.setCurrentItem(2);
                        FacebookAnalyticsLogs.logViewedContentEvent("My music", "Favorite artists", "/my-music/favorite-artists");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items added by the activity or other fragments, so none of their actions
        // show while favorites are visible.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting the flag makes the next attach run the action-bar setup again. The spinner is
        // shared with the activity, so it is hidden rather than left for other screens.
        mActionBarInitialized = false;
        if (((MainActivity) getActivity()).getSupportActionBar() != null)
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        if (spinner != null)
            spinner.setVisibility(View.GONE);
    }

    @Override
    public void onABTitleUpdate() {
        // Reapplies the same action-bar state as initializeActionBar, shows the spinner again and
        // registers this fragment on the event bus. It expects a non-null spinner and an action
        // bar.
        BusProvider.getInstance().register(this);
        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isRestoredFromBackstack() {
        return false;
    }

    /**
     * Draws the closed spinner as a plain title row and each drop-down entry as a title with a
     * check mark on the selected one.
     */
    private class CustomSpinnerAdapter extends ArrayAdapter<String> {

        private ArrayList<String> data;
        LayoutInflater inflater;

        public CustomSpinnerAdapter(ArrayList<String> objects) {
            // Built on the context returned by Utils.getContext rather than the fragment's
            // activity.
            super(Utils.getContext(), R.layout.favorite_spinner_row, objects);
            this.data = objects;
            inflater = (LayoutInflater) Utils
                    .getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each row is inflated fresh and its check mark is
            // always set from the current selection.
            View row = inflater.inflate(R.layout.favorite_spinner_row_expanded, parent, false);
            TextView tvCategory = (TextView) row.findViewById(R.id.favorite_type);
            ImageView checked = (ImageView) row.findViewById(R.id.favorite_checked);
            // Matches by text; INVISIBLE, unlike GONE, keeps the mark's space so every row keeps
            // the same width.
            String text = spinner.getSelectedItem().toString();
            if (text.equals(data.get(position).toString())) {
                checked.setVisibility(View.VISIBLE);
            } else {
                checked.setVisibility(View.INVISIBLE);
            }
            tvCategory.setText(data.get(position).toString());

            return row;
        }

        /**
         * The closed spinner shows only the title, through getCustomView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            View row = inflater.inflate(R.layout.favorite_spinner_row, parent, false);
            TextView tvCategory = (TextView) row.findViewById(R.id.favorite_type);
            tvCategory.setText(data.get(position).toString());

            return row;
        }
    }
}
