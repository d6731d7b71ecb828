package ro.pelletix.music.ui.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the favorites screen. Its pages are chosen with the toolbar spinner only, so swipes are
 * left to the pages' own lists instead of turning the page.
 */
public class FavoritesViewPager extends ViewPager {

    public FavoritesViewPager(Context context) {
        super(context);
    }

    public FavoritesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
