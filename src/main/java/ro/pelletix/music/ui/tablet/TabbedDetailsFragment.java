/*
 * Shows album or artist details on tablets as a tab strip over a ViewPager, with a header fragment
 * placed in its own frame above. The fragment_type argument picks the pager adapter, and the whole
 * argument bundle is passed on to it. The tab to show lives in mCurrentPosition. It is read from
 * saved state in onCreateView, may be replaced once by the RESTORED_TAB_POS argument in
 * onViewCreated, is recorded from the pager in onPause, and is pushed back to the pager in
 * onResume. Action bar tab selections are forwarded to the pager and mirrored into the action
 * bar's hidden tab spinner through reflection.
 */
package ro.pelletix.music.ui.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.newrelic.agent.android.instrumentation.Trace;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.AlbumDetailsPagerAdapter;
import ro.pelletix.music.ui.ArtistDetailsPagerAdapter;
import ro.pelletix.music.ui.TopFilterDialogFragment;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.Utils;

public class TabbedDetailsFragment extends LazyFragment implements ActionBar.TabListener {
    private static final String TAG = LogUtils.makeLogTag(TabbedDetailsFragment.class);

    /**
     * Key under which onSaveInstanceState stores the pager's page; onCreateView reads it back.
     */
    private static final String TAB_POSITION = "tab_position";
    /**
     * Argument naming a tab to open on first creation. A value of 0 counts as absent, since
     * Bundle.getInt returns 0 for a missing key.
     */
    public static final String RESTORED_TAB_POS = "restored_tab_pos";
    private ViewPager mViewPager;

    private PagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip mPagerTabs;

    private int mCurrentPosition = 0;

    /** Set after the first view creation, so the RESTORED_TAB_POS argument is applied only once. */
    private boolean mRestoredTabApplied = false;

    private ActionBar actionBar;
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.LOGW(TAG, "[" + TAG + "][TABBED ON DETACH!!!!]");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setDrawerIndicatorEnabled(true);
        LogUtils.LOGW(TAG, "[" + TAG + "][TABBED ON ATTACH!!!!]");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mViewPager != null) {
            // Records the page so that onResume shows the same tab when the screen returns or the
            // view is rebuilt.
            mCurrentPosition = mViewPager.getCurrentItem();
        }
    }

    @Trace
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_details_tabbed, null);

        HeaderFragment headerFrg = new HeaderFragment();
        // The header is a child fragment of this one, and MainActivity is handed the same
        // instance.
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame_header, headerFrg, "header_fragment").commit();
        if (getActivity() != null) {
            ((MainActivity)getActivity()).setHeaderFragment(headerFrg);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mPagerTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        if (savedInstanceState != null) {
            // A saved page takes precedence, and onViewCreated then ignores the RESTORED_TAB_POS
            // argument.
            mCurrentPosition = savedInstanceState.getInt(TAB_POSITION);
        }

        return view;
    }

    @Trace
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int tmpTabPos = getArguments().getInt(RESTORED_TAB_POS);
        // Example: the arguments carry RESTORED_TAB_POS 2 and there is no saved state, so the
        // pager opens on tab 2. If the view is later rebuilt from the back stack, the flag is
        // already true, so the page recorded in onPause is kept.
        if ((tmpTabPos != 0) && (savedInstanceState == null) && !mRestoredTabApplied) {
            mCurrentPosition = tmpTabPos;
        }
        mRestoredTabApplied = true;
        // Type 4 selects the album pager and type 5 the artist pager. Both turn the options menu
        // off, so the filter menu is not inflated for them.
        switch (getArguments().getInt("fragment_type")) {
        case 4:
            mPagerAdapter = new AlbumDetailsPagerAdapter(getChildFragmentManager(), getArguments());
            setHasOptionsMenu(false);
            break;

        case 5:
            mPagerAdapter = new ArtistDetailsPagerAdapter(getChildFragmentManager(), getArguments());
            setHasOptionsMenu(false);
            break;
        }

        mViewPager.setAdapter(mPagerAdapter);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        mViewPager.setCurrentItem(mCurrentPosition);
        // The strip is bound only after the pager has its adapter and page, because it builds its
        // tabs from the pager's adapter.
        mPagerTabs.setViewPager(mViewPager);
        mPagerTabs.setIndicatorColorResource(R.color.blue_new);
        mPagerTabs.setTextColorResource(android.R.color.black);
    }

    @Override
    protected void onLanguageUpdated() {
        super.onLanguageUpdated();

        if (mPagerTabs != null) {
            // Redraws the tab titles, which come from the adapter, after a language change.
            mPagerTabs.notifyDataSetChanged();
        }
    }

    ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            actionBar.setSelectedNavigationItem(position);
        }
    };

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Keeps the pager and the collapsed action bar spinner on the same index.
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
        super.onSaveInstanceState(outState);

        if (mViewPager != null) {
            // Saved only when a view exists. Otherwise the key is absent, and onCreateView falls
            // back to 0.
            outState.putInt(TAB_POSITION, mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored page, whether it came from saved state, the argument or onPause.
        mViewPager.setCurrentItem(mCurrentPosition);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.LOGW(TAG, "[" + TAG + "][TABBED ON VIEW STATE RESTORED!!!!]");
    }

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    /**
     * This is dark magic. It accesses the action bar view and finds the hidden tab spinner within it, then changes the selection
     * of that spinner to the selected tab. This is functionally what happens when a tab is selected from the drop-down spinner,
     * but we must do this manually if the action is initiated from the tab strip.
     */
    private void selectInSpinnerIfPresent(int position, boolean animate) {
        try {
            // Looks first for the support library action bar view, then for the framework one by
            // its platform id.
            View actionBarView = getActivity().findViewById(R.id.action_bar);
            if (actionBarView == null) {
                // Fall back to the framework action bar id
                int id = Utils.getResources().getIdentifier("action_bar", "id", "android");
                actionBarView = getActivity().findViewById(id);
            }

            // Each step reads a private field by name. If a field is missing, the catch blocks
            // only print the stack trace and the selection is skipped.
            Class<?> clazz = actionBarView.getClass();
            Field tabScrollViewField = clazz.getDeclaredField("mTabScrollView");
            tabScrollViewField.setAccessible(true);
            Object tabScrollView = tabScrollViewField.get(actionBarView);
            if (tabScrollView == null) {
                return;
            }

            clazz = tabScrollView.getClass();
            Field tabSpinnerField = clazz.getDeclaredField("mTabSpinner");
            tabSpinnerField.setAccessible(true);
            Object tabSpinner = tabSpinnerField.get(tabScrollView);
            if (tabSpinner == null) {
                return;
            }

            // setSelection and requestLayout are looked up on the spinner's superclass, because
            // getDeclaredMethod finds only methods declared on the exact class it is called on.
            clazz = tabSpinner.getClass().getSuperclass();
            Method setSelectionMethod = clazz.getDeclaredMethod("setSelection", Integer.TYPE, Boolean.TYPE);
            setSelectionMethod.invoke(tabSpinner, position, animate);

            Method requestLayoutMethod = clazz.getDeclaredMethod("requestLayout");
            requestLayoutMethod.invoke(tabSpinner);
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
        // Adds the tops filter menu. This runs only while the options menu is enabled, and
        // onViewCreated disables it for the album and artist types.
        inflater.inflate(R.menu.tops_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Shows the filter dialog as a child fragment; the item is still passed to the superclass
        // afterwards.
        case R.id.menu_filter_tops:
            DialogFragment filterDialog = new TopFilterDialogFragment();
            filterDialog.show(getChildFragmentManager(), "FilterChooser");
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
