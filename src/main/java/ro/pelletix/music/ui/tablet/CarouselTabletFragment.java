/*
 * Builds one page of the tablet carousel. The scale and the featured item travel in the fragment's
 * arguments, so they are kept when the fragment manager re-creates the page. onCreate reads the
 * item back, and onCreateView inflates a CarouselTabletLayout, scales it, fills it through
 * BannerItemFragment.bindBanner and sets the tap handler.
 */
package ro.pelletix.music.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ro.pelletix.music.R;
import ro.pelletix.music.model.FeaturedItem;
import ro.pelletix.music.ui.BannerItemFragment;
import ro.pelletix.music.ui.BannerOnClick;
import ro.pelletix.music.ui.phone.MainActivity;

/**
 * One banner of the tablet discover carousel, drawn at the scale the carousel gives it. A tap is
 * handled by CarouselBannerClickListener.
 */
public class CarouselTabletFragment extends Fragment {

    private static final String ARG_SCALE = "scale";
    private static final String ARG_ITEM = "featuredItem";

    BannerOnClick mBannerOnClick;

    FeaturedItem mFeaturedItem;

    /**
     * The activity is the carousel's host; the banner reaches it through getActivity() once
     * attached.
     */
    public static Fragment newInstance(MainActivity activity, float scale, FeaturedItem featuredItem) {
        CarouselTabletFragment fragment = new CarouselTabletFragment();
        Bundle args = new Bundle();
        args.putFloat(ARG_SCALE, scale);
        args.putParcelable(ARG_ITEM, featuredItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; a fragment created any other way has no arguments
        // here.
        mFeaturedItem = getArguments().getParcelable(ARG_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CarouselTabletLayout layout = (CarouselTabletLayout) inflater.inflate(R.layout.fragment_carousel_tablet,
                container, false);
        // The scale is read from the arguments each time the view is built, so a recreated view
        // keeps the page's scale.
        layout.setScaleBoth(getArguments().getFloat(ARG_SCALE));
        BannerItemFragment.bindBanner(layout, mFeaturedItem);
        layout.setOnClickListener(new CarouselBannerClickListener(this));
        return layout;
    }
}
