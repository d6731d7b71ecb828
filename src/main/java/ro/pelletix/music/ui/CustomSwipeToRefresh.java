/*
 * Records where each gesture goes down and, while it moves, decides once whether it is sideways.
 * From that decision until the next down event the layout declines to intercept, so the child
 * keeps the events. Every other event is left to SwipeRefreshLayout.
 */
package ro.pelletix.music.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull-to-refresh layout that leaves sideways drags to its children, such as the horizontal radio
 * lists, and only starts a refresh for a gesture that moves more downwards than sideways.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    /**
     * Distance in pixels a finger must travel before a move counts as a drag, scaled to the screen
     * by ViewConfiguration.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set once a gesture is judged sideways and cleared only on ACTION_DOWN, so the judgement
     * lasts for the rest of that gesture.
     */
    private boolean mHorizontalDrag;

    public CustomSwipeToRefresh(Context context) {
        this(context, null);
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // A new gesture starts undecided; without this reset, one sideways drag would
                // block refreshes for every later gesture.
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHorizontalDrag) {
                    return false;
                }
                float dx = Math.abs(event.getX() - mDownX);
                // With a slop of 8 px, a move of 20 px right and 5 px down sets the flag. A move
                // of 20 px right and 30 px down does not, and the parent still sees it.
                if (dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                    mHorizontalDrag = true;
                    return false;
                }
                break;
        }
        // Down events and undecided moves still reach the parent, so it can track the gesture and
        // start a refresh.
        return super.onInterceptTouchEvent(event);
    }
}
