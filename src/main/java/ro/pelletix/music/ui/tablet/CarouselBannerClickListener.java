/*
 * Handles a tap on a carousel banner, building the fragment's BannerOnClick for its featured item
 * on the first tap and reusing it after that.
 */
package ro.pelletix.music.ui.tablet;

import android.view.View;

import ro.pelletix.music.ui.BannerOnClick;

class CarouselBannerClickListener implements View.OnClickListener {

    final CarouselTabletFragment fragment;

    CarouselBannerClickListener(CarouselTabletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mBannerOnClick == null) {
            fragment.mBannerOnClick = new BannerOnClick(fragment.getActivity(), fragment.mFeaturedItem);
        }

        fragment.mBannerOnClick.onItemClick();
    }
}
