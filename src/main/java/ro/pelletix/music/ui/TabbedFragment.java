/*
 * Shows a ViewPager with a PagerSlidingTabStrip, and picks the pager adapter, action-bar title,
 * options menu and analytics reporting from the "fragment_type" argument. The page to show is kept
 * in mCurrentPosition. It comes from saved state in onCreateView or the RESTORED_TAB_POS argument
 * in onViewCreated, is captured again in onPause, and is applied after the adapter is set and
 * again in onResume. A title that cannot be set during onViewCreated is held in actionbarTitle
 * until onResume. onABTitleUpdate rebuilds the title and drawer indicator per type, and action-bar
 * tab selection moves the pager and mirrors the choice into the action bar's tab spinner through
 * reflection.
 */
package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.utils.StringUtils;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.AnalyticsUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.RemarketingUtils;
import ro.pelletix.music.util.Utils;

public class TabbedFragment extends LazyFragment implements ActionBar.TabListener, ABTitleUpdateInterface {
    private static final String TAG = LogUtils.makeLogTag(TabbedFragment.class);

    /**
     * Key under which onSaveInstanceState stores the current page; onCreateView reads it back.
     */
    private static final String TAB_POSITION = "tab_position";
    /**
     * Argument key for a page to open on first creation; onViewCreated uses it only when there is
     * no saved state.
     */
    public static final String RESTORED_TAB_POS = "restored_tab_pos";

    private PagerSlidingTabStrip mPagerTabs;

    private ViewPager mViewPager;

    private PagerAdapter mPagerAdapter;

    private ActionBar actionBar;

    /**
     * Index of the page to show, 0 being the first page; several lifecycle methods write it and
     * onViewCreated and onResume apply it.
     */
    private int mCurrentPosition = 0;

    /**
     * Title held back when the action bar was not reachable in onViewCreated; onResume applies it
     * only when it is non-empty.
     */
    private String actionbarTitle;

    @Override
    public void onPause() {
        super.onPause();
        if (mViewPager != null) {
            // Capturing the page here lets onResume return to it, since onResume calls
            // setCurrentItem with this value.
            mCurrentPosition = mViewPager.getCurrentItem();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_tabbed, null);
        mViewPager = (ViewPager) v.findViewById(R.id.pager);

        // init PagerSlidingTabStrip
        mPagerTabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        mPagerTabs.setVisibility(View.VISIBLE);
        // Bundle.getInt returns 0 when the key is absent, so saved state without a position falls
        // back to the first page.
        if(savedInstanceState != null){
            mCurrentPosition = savedInstanceState.getInt(TAB_POSITION);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared on every view creation so a title deferred by an earlier view is not applied
        // again; only the branches below set it.
        actionbarTitle = "";
        // A missing argument reads as 0, which is treated as "no requested tab". Example:
        // restored_tab_pos=2 and no saved state gives mCurrentPosition 2, but a saved position
        // always wins over the argument.
        int tmpTabPos = getArguments().getInt(RESTORED_TAB_POS);
        if (tmpTabPos != 0 && savedInstanceState == null) {
            mCurrentPosition = tmpTabPos;
        }

            // Types 0 to 4 select tops, recommended, favorites, search and album details; any
            // other value assigns no adapter here.
            switch (getArguments().getInt("fragment_type")){
                case 0:
                        // Keeps up to two pages on each side of the current one alive, so nearby
                        // pages are not rebuilt on every swipe.
                        mViewPager.setOffscreenPageLimit(2);
                        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                logFacebookTopsNavigationEvent(position);
                                super.onPageSelected(position);
                            }
                        });
                    mPagerAdapter = new TopsPagerAdapter(getChildFragmentManager());
                    // Only the tops type shows the options menu, which holds the genre filter
                    // handled in onOptionsItemSelected.
                    setHasOptionsMenu(true);

                    // The title is set now when the activity's support action bar exists;
                    // otherwise it is kept in actionbarTitle for onResume.
                    if(getActivity() != null && ((MainActivity)getActivity()).getSupportActionBar() != null) {
                        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.tops));
                    } else {
                        actionbarTitle = getResources().getString(R.string.tops);
                    }
                    AnalyticsUtils.reportScreenView(AnalyticsUtils.WatchedScreens.TOP);
                    RemarketingUtils.reportEvent(AnalyticsUtils.WatchedScreens.TOP.getDescription());

                    break;
                case 1:
                        mViewPager.setOffscreenPageLimit(2);
                        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                logFacebookRecommendationsNavigationEvent(position);
                                super.onPageSelected(position);
                            }
                        });
                    mPagerAdapter = new RecommendedPagerAdapter(getChildFragmentManager());
                    setHasOptionsMenu(false);
                    if(getActivity() != null && ((MainActivity)getActivity()).getSupportActionBar() != null) {
                        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.recommended));
                    } else {
                        actionbarTitle = getResources().getString(R.string.recommended);
                    }
                    AnalyticsUtils.reportScreenView(AnalyticsUtils.WatchedScreens.RECOMMANDATIONS);
                    RemarketingUtils.reportEvent(AnalyticsUtils.WatchedScreens.RECOMMANDATIONS.getDescription());

                    break;
                case 2:
                    mPagerAdapter = new FavoritesPagerAdapter(getChildFragmentManager());
                    setHasOptionsMenu(false);

                    if(getActivity() != null && ((MainActivity)getActivity()).getSupportActionBar() != null) {
                        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.favorites));
                    } else {
                        actionbarTitle = getResources().getString(R.string.favorites);
                    }
                    AnalyticsUtils.reportScreenView(AnalyticsUtils.WatchedScreens.FAVORITES);
                    RemarketingUtils.reportEvent(AnalyticsUtils.WatchedScreens.FAVORITES.getDescription());

                    break;
                case 3:
                    mPagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getArguments() );
                    setHasOptionsMenu(false);
                    // Search hides the drawer indicator and sets no title here; onABTitleUpdate
                    // builds the search title with the query.
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
                    }

                    AnalyticsUtils.reportScreenView(AnalyticsUtils.WatchedScreens.SEARCH);
                    RemarketingUtils.reportEvent(AnalyticsUtils.WatchedScreens.SEARCH.getDescription());

                    break;
                case 4:
                    // Album details sets no title and reports no screen view.
                    mPagerAdapter = new AlbumDetailsPagerAdapter(getChildFragmentManager(), getArguments());
                    setHasOptionsMenu(false);
                    break;
            }

        // The adapter must be in place before setCurrentItem, because the pager clamps the index
        // against the adapter's page count.
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setCurrentItem(mCurrentPosition);

        // The strip is bound after the adapter is set, because it reads page titles from the
        // pager's adapter.
        if (mPagerTabs != null) {
            mPagerTabs.setViewPager(mViewPager);

            mPagerTabs.setIndicatorColorResource(R.color.blue_new);
            mPagerTabs.setTextColorResource(android.R.color.black);
        }
    }

    /**
     * Maps a recommendations page index to a Facebook viewed-content event: 0 songs, 1 albums, and
     * any other index artists.
     */
    private void logFacebookRecommendationsNavigationEvent(int position) {
        if(position == 0) {
            FacebookAnalyticsLogs.logViewedContentEvent("Recommendations", "Songs", "/recommendations/songs");
        } else if (position == 1) {
            FacebookAnalyticsLogs.logViewedContentEvent("Recommendations", "Albums", "/recommendations/albums");
        } else {
            FacebookAnalyticsLogs.logViewedContentEvent("Recommendations", "Artists", "/recommendations/artists");
        }
    }

    /**
     * Same mapping as the recommendations logger, using the tops category and paths.
     */
    private void logFacebookTopsNavigationEvent(int position) {
        if(position == 0) {
            FacebookAnalyticsLogs.logViewedContentEvent("Tops", "Songs", "/tops/songs");
        } else if (position == 1) {
            FacebookAnalyticsLogs.logViewedContentEvent("Tops", "Albums", "/tops/albums");
        } else {
            FacebookAnalyticsLogs.logViewedContentEvent("Tops", "Artists", "/tops/artists");
        }
    }

    @Override
    protected void onLanguageUpdated() {
        super.onLanguageUpdated();
        if(mPagerTabs != null) {
            mPagerTabs.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the chosen action-bar tab, then mirrors the choice into the collapsed
        // tab spinner, animated.
        mViewPager.setCurrentItem(tab.getPosition());
        selectInSpinnerIfPresent(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The stored index is read back in onCreateView on recreation.
        super.onSaveInstanceState(outState);

        if (mViewPager != null) {
            outState.putInt(TAB_POSITION, mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

	@Override
	public void onResume() {
		super.onResume();

        // Reapplies the remembered page, covering both first display and return after onPause.
        mViewPager.setCurrentItem(mCurrentPosition);

        // Applies the deferred title only when onViewCreated could not set it; the activity is
        // cast to MainActivity without a null check.
        if(((MainActivity)getActivity()).getSupportActionBar() != null && !StringUtils.isNullOrEmpty(actionbarTitle)) {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(actionbarTitle);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.LOGW(TAG, "["+TAG+"]" + "[TABBED ON VIEW STATE RESTORED!!!!]");
    }

    @Override
    public String getToBeSavedFragment() {
        String toRet = null;
        switch(getArguments().getInt("fragment_type")) {
            case 0:
                toRet = "frg_tops";
                break;
            case 1:
                toRet = "frg_recomm";
                break;
            case 2:
                toRet = "frg_favs";
                break;
            case 3:
                toRet = "frg_search";
                break;
        }
        return toRet;
    }


    /**
     * Selects the correct tab in the spinner tab scroll view
     *
     * @param position the position of the tab
     * @param animate perform animation?
     */
    private void selectInSpinnerIfPresent(final int position, final boolean animate) {
        // Finds the action bar view by the app's id, or else by the platform "android" id, then
        // reads its private mTabScrollView and that object's mTabSpinner.
        try {
            View v = getActivity().findViewById(R.id.action_bar);
            if (v == null) {
                // Resolves the platform's own action_bar id at runtime, since it is not available
                // as a compile-time constant.
                int id = Utils.getResources().getIdentifier("action_bar", "id", "android");
                v = getActivity().findViewById(id);
            }
            Field mTabScrollViewField = v.getClass().getDeclaredField("mTabScrollView");
            mTabScrollViewField.setAccessible(true);
            Object mTabScrollView = mTabScrollViewField.get(v);
            // Either field may be null when tabs are not shown as a spinner, and then nothing is
            // changed.
            if (mTabScrollView != null) {

                Field mTabSpinnerField = mTabScrollView.getClass().getDeclaredField("mTabSpinner");
                mTabSpinnerField.setAccessible(true);
                Object mTabSpinner = mTabSpinnerField.get(mTabScrollView);
                if (mTabSpinner != null) {
                    // getDeclaredMethod does not search inherited methods, so the lookup goes to
                    // the spinner's direct superclass, which must declare setSelection(int,
                    // boolean) and requestLayout.
                    Method method = mTabSpinner.getClass().getSuperclass().getDeclaredMethod("setSelection", int.class, boolean.class);
                    method.invoke(mTabSpinner, position, animate);

                    // Requests a layout after changing the selection so the spinner redraws with
                    // the new tab.
                    method = mTabSpinner.getClass().getSuperclass().getDeclaredMethod("requestLayout");
                    method.invoke(mTabSpinner);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only called for type 0, the only branch that enables the options menu.
        inflater.inflate(R.menu.tops_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_filter_tops:
                // Opens the genre filter dialog in the child fragment manager under the tag
                // "FilterChooser".
                DialogFragment genreFilterChooser = new TopFilterDialogFragment();
                genreFilterChooser.show(getChildFragmentManager(), "FilterChooser");
                break;

            default:
                break;
        }
        // Even after handling the filter item it returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onABTitleUpdate() {
        // Does nothing until the activity and its support action bar exist; the subtitle is always
        // cleared first.
        if(getActivity() != null && ((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            switch (getArguments().getInt("fragment_type")) {
                case 0:
                    // Genre "general" shows the plain tops title. Any other genre id is looked up,
                    // giving for example the tops title + " - " + genre title.
                    if ("general".equals(Utils.getTopGenre())) {

                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(Utils.getResources()
                                .getString(R.string.tops));
                    } else {
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(Utils.getResources()
                                .getString(R.string.tops) + " - "
                                + DatabaseHelper.getGenreTitleById(Utils.getTopGenre()));
                    }
                    // Only the key's presence is checked, so any stored value, even false,
                    // disables the drawer indicator.
                    if (getArguments().get("load_more_clicked") != null){
                        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
                    } else {
                        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(true);
                    }

                    break;
                case 1:
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(Utils.getResources()
                            .getString(R.string.recommended));
                    ((MainActivity) getActivity()).setDrawerIndicatorEnabled(true);
                    break;
                case 3:
                    // With a "query" argument the title becomes the search results text + ": " +
                    // query; without it, only the search results text.
                    if (getArguments() != null
                            && getArguments().getString("query") != null) {
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(Utils.getResources()
                                .getString(R.string.search_results) + ": " + getArguments().getString("query"));
                    } else {
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(Utils.getResources()
                                .getString(R.string.search_results));
                    }
                    ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
                    break;
            }
        }
    }
}
