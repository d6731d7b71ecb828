/*
 * A ViewPager whose paging can be switched off, which reports each touch-down to an optional
 * listener and ignores drags that begin near either side edge.
 */
package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

public class SwipeEnabledViewPager extends ViewPager {

    public boolean isSwipeable = true;

    public SwipeEnabledViewPager(Context context) {
        super(context);
    }

    public SwipeEnabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean value) {
        isSwipeable = value;
    }

    public void setOnDownListener(OnDownListender listener) {
        mOnDownListener = listener;
    }

    private OnDownListender mOnDownListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fires on every down event, before the swipe check, so the listener hears touches even
        // while swiping is disabled.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && mOnDownListener != null) {
            mOnDownListener.onDown();
        }
        // When disabled it never intercepts, leaving the gesture to the child views.
        return isSwipeable ? super.onInterceptTouchEvent(ev) : false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (isSwipeable) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // 48dp converted to pixels: at density 2.0 this is 96, so a down within 96px of
                // either edge is refused and the pager gets no further events from that gesture.
                float edge = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        getResources().getDisplayMetrics());

                if (ev.getX() <= edge
                        || ev.getX() >= getRight() - edge) {

                    // Drag on edge of screen, disallow.
                    return false;
                }
            }
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public interface OnDownListender {
        public void onDown();
    }
    
}
