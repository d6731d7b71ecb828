/*
 * Collects the five ToolbarPresenter constructor arguments through chained setters, each returning
 * the builder itself, and passes them unchanged to the constructor in createToolbarPresenter.
 * Fields that are never set stay null, except the icon, which defaults to the support library
 * back-arrow drawable. Passing ToolbarPresenter.NO_NAVIGATION_ICON yields a toolbar with no icon
 * and no click listener.
 */
package ro.pelletix.music.presentation.presenter.toolbar;

import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.Navigator;

/**
 * Builder class helper for constructing the {@link ro.pelletix.music.presentation.presenter.toolbar.ToolbarPresenter}.
 */
public class ToolbarPresenterBuilder
{
    private AppCompatDelegate delegate;
    private Navigator navigator;
    private Toolbar toolbar;
    private String title;
    /**
     * Defaulted here, so callers only need setIconResource to change or remove the icon.
     */
    private int iconResource = R.drawable.abc_ic_ab_back_material;

    public ToolbarPresenterBuilder setDelegate(AppCompatDelegate delegate)
    {
        this.delegate = delegate;
        return this;
    }

    public ToolbarPresenterBuilder setNavigator(Navigator navigator)
    {
        this.navigator = navigator;
        return this;
    }

    public ToolbarPresenterBuilder setToolbar(Toolbar toolbar)
    {
        this.toolbar = toolbar;
        return this;
    }

    public ToolbarPresenterBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public ToolbarPresenterBuilder setIconResource(int iconResource)
    {
        this.iconResource = iconResource;
        return this;
    }

    public ToolbarPresenter createToolbarPresenter()
    {
        return new ToolbarPresenter(delegate, navigator, toolbar, title, iconResource);
    }
}
