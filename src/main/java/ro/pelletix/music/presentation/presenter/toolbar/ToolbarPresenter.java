package ro.pelletix.music.presentation.presenter.toolbar;

import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ro.pelletix.music.presentation.Navigator;

/**
 * Helper presenter that sets a {@link Toolbar} as the app's toolbar. Also
 * sets a title and a {@link Navigator} associated with the navigation icon.
 */
public class ToolbarPresenter
{
    /**
     * Identifies a Toolbar without Navigation Icon (By default the icon will be the back arrow).
     */
    public static final int NO_NAVIGATION_ICON = -1;

    private AppCompatDelegate delegate;
    private Navigator navigator;
    private Toolbar toolbar;
    private String title;
    private int iconResource;

    public ToolbarPresenter(AppCompatDelegate delegate, Navigator navigator, Toolbar toolbar,
                            String title, int iconResource)
    {
        this.delegate = delegate;
        this.navigator = navigator;
        this.toolbar = toolbar;
        this.title = title;
        this.iconResource = iconResource;
    }

    /**
     * The constructor only stores values; nothing is applied to the toolbar until this is called.
     */
    public void initToolbar()
    {
        setupActionbar();
    }

    private void setupActionbar()
    {
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it.
        delegate.setSupportActionBar(toolbar);

        // Title and navigation icon are applied only when an action bar exists; otherwise the
        // toolbar is left as it was.
        if (delegate.getSupportActionBar() != null)
        {
            delegate.getSupportActionBar().setDisplayShowTitleEnabled(false);
            setupToolbarData();
        }
    }

    private void setupToolbarData()
    {
        toolbar.setTitle(title);
        setupNavigationIcon();
    }

    private void setupNavigationIcon()
    {
        // With NO_NAVIGATION_ICON neither an icon nor a click listener is set, so the toolbar
        // keeps whatever navigation icon it already had.
        if (iconResource != NO_NAVIGATION_ICON)
        {
            toolbar.setNavigationIcon(iconResource);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    navigator.navigate();
                }
            });
        }
    }
}
