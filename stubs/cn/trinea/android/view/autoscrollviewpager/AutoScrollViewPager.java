// Stand-in for cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager: a ViewPager that moves to the
// next page at the interval set, going back to the first page after the last when cycling.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    private long mInterval = 1500;
    private boolean mCycle;
    private boolean mAutoScroll;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    /** Starts moving a page every interval, the first move after delayTimeInMills. */
    public void startAutoScroll(int delayTimeInMills) {
        mAutoScroll = true;
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, delayTimeInMills);
    }

    private void scrollOnce() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        int next = getCurrentItem() + 1;
        if (next < count) {
            setCurrentItem(next, true);
        } else if (mCycle && count > 1) {
            setCurrentItem(0, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            removeCallbacks(mScrollRunnable);
            postDelayed(mScrollRunnable, mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
