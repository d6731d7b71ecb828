package ro.pelletix.music.ui.utils;

import android.support.v4.view.ViewPager;

/**
 * A change listener for the {@link ViewPager}
 * that manages changing the page of the view pager
 * depending on if the user swipes to the last or the first page of the view pager
 * this gives the impression of an infinite carousel view
 */

public class InfinitePageChangeListener implements ViewPager.OnPageChangeListener {
    private boolean mShouldSwitch = false;
    private int mSwitchPos;
    private int mCount;
    private ViewPager mViewPager;

    public InfinitePageChangeListener(ViewPager viewPager,final int resourcesCount){
        mViewPager = viewPager;
        mCount = resourcesCount;
    }

    /**
     * Call this when the real page count changes, or the wrap targets point at old positions.
     */
    public void updateCount(final int count){
        mCount = count;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * The jump waits for idle so the swipe settles first, and is made without animation.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        if(mViewPager != null){
            if(arg0 == ViewPager.SCROLL_STATE_IDLE && mShouldSwitch){
                try{
                    mViewPager.setCurrentItem(mSwitchPos , false);
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * Positions 1..mCount hold the real pages and 0 and mCount+1 act as wrap pages. With 3
     * resources, selecting 0 jumps to 3 and selecting 4 jumps to 1.
     */
    @Override
    public void onPageSelected(int pos) {
        mShouldSwitch = false;
        if(pos == 0){
            mSwitchPos = mCount;
            mShouldSwitch = true;
        }else if(pos == mCount+1){
            mShouldSwitch = true;
            mSwitchPos = 1;
        }
    }
}
