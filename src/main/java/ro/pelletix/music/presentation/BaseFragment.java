package ro.pelletix.music.presentation;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ro.pelletix.music.R;
import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.presentation.presenter.toolbar.ToolbarPresenter;
import ro.pelletix.music.presentation.presenter.toolbar.ToolbarPresenterBuilder;
import ro.pelletix.music.util.Utils;

/**
 * Base of the MVP screens (onboarding, radio). The presenter is made once per fragment, so it
 * outlives view recreation; each new view is bound, gets its toolbar (a Toolbar with id toolbar in
 * the layout, if any), is initialized and then, at the next start, attached to the presenter: by
 * then the child fragments have their views too. registerReceivers runs between onResume and
 * onPause.
 */
public abstract class BaseFragment<P extends BasePresenter, V extends BaseView> extends Fragment {

    private P mPresenter;
    private Unbinder mUnbinder;
    /** A new view waits for the presenter until the fragment starts. */
    private boolean mViewToAttach;

    @NonNull
    protected abstract PresenterFactory<P> getPresenterFactory();

    protected abstract void onPresenterPrepared(@NonNull P presenter);

    protected abstract int getFragmentLayout();

    protected abstract void initializeView(Bundle savedInstanceState);

    /**
     * Where the toolbar's navigation icon leads; null means back.
     */
    protected abstract Navigator getToolbarNavigator();

    protected abstract String getToolbarTitle();

    /**
     * The navigation icon; 0 means the back arrow when there is a navigator, else none.
     */
    protected abstract int getToolbarIconResource();

    protected abstract void registerReceivers(boolean register);

    @NonNull
    public abstract String tag();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = getPresenterFactory().create();
        onPresenterPrepared(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayout(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            Navigator navigator = getToolbarNavigator();
            ToolbarPresenterBuilder builder = new ToolbarPresenterBuilder()
                    .setDelegate(((AppCompatActivity) getActivity()).getDelegate())
                    .setNavigator(navigator != null ? navigator : new BackNavigator((BaseActivity) getActivity()))
                    .setToolbar(toolbar)
                    .setTitle(getToolbarTitle());
            // Without an icon of its own, a screen with a navigator gets the builder's back arrow
            // and one without gets no icon.
            int icon = getToolbarIconResource();
            if (icon != 0) {
                builder.setIconResource(icon);
            } else if (navigator == null) {
                builder.setIconResource(ToolbarPresenter.NO_NAVIGATION_ICON);
            }
            builder.createToolbarPresenter().initToolbar();
        }
        initializeView(savedInstanceState);
        mViewToAttach = true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStart() {
        super.onStart();
        if (mViewToAttach) {
            mViewToAttach = false;
            mPresenter.onViewAttached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers(true);
    }

    @Override
    public void onPause() {
        registerReceivers(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * Replaces this screen in the activity's fragment container; back returns to it.
     */
    protected void navigateToFragment(Fragment fragment, Bundle arguments, String tag) {
        fragment.setArguments(arguments);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    protected void registerPlayerStateReceiver(PlayerStateReceiver receiver, boolean register) {
        if (getActivity() == null) {
            return;
        }
        if (register) {
            Utils.registerPlayerReciver(getActivity(), receiver);
        } else {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException notRegistered) {
                // already unregistered
            }
        }
    }

    /**
     * Status bar colours exist from Lollipop on; earlier versions keep theirs.
     */
    protected void updateStatusBarColor(int colorRes) {
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(colorRes));
        }
    }
}
