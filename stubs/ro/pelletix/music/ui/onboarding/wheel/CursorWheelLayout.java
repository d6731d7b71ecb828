// Stand-in for CursorWheelLayout (wheel menu library, not served; callers use it without import, so it stands
// in this package): lays its adapter's items on a circle; the item turned to the cursor at the top, by
// dragging the wheel or tapping an item, becomes the selected one and is reported.
package ro.pelletix.music.ui.onboarding.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class CursorWheelLayout extends ViewGroup {

    public interface OnMenuSelectedListener {
        void onItemSelected(CursorWheelLayout parent, View view, int pos);
    }

    /** Base of the wheel's adapters: the number of items and one view per item. */
    public abstract static class CycleWheelAdapter {
        public abstract int getCount();

        public abstract View getView(View parent, int position);
    }

    /** Where the cursor is: the top of the wheel (angles run clockwise from three o'clock). */
    private static final float CURSOR_ANGLE = 270f;

    private OnMenuSelectedListener mListener;
    /** Angle of item 0; item i sits at mStartAngle + i * 360 / count. */
    private float mStartAngle = CURSOR_ANGLE;
    private int mSelectedPosition = -1;
    private float mDownX;
    private float mDownY;
    private float mLastAngle;
    private boolean mDragging;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;

    public CursorWheelLayout(Context context) {
        this(context, null);
    }

    public CursorWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(CycleWheelAdapter adapter) {
        removeAllViews();
        mSelectedPosition = -1;
        mStartAngle = CURSOR_ANGLE;
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i));
        }
        // Item 0 starts at the cursor; it is reported once the callers have set their listeners.
        post(new Runnable() {
            @Override
            public void run() {
                if (mSelectedPosition == -1 && getChildCount() > 0) {
                    select(0);
                }
            }
        });
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        mListener = listener;
    }

    /** The selected position, -1 if none; while a new selection is reported, the one before it. */
    public int getLastSelectedPosition() {
        return mSelectedPosition;
    }

    protected void onInnerItemSelected(View view) {
        view.setSelected(true);
    }

    protected void onInnerItemUnselected(View view) {
        view.setSelected(false);
    }

    private void select(int position) {
        if (position == mSelectedPosition) {
            return;
        }
        if (mSelectedPosition != -1) {
            onInnerItemUnselected(getChildAt(mSelectedPosition));
        }
        View view = getChildAt(position);
        onInnerItemSelected(view);
        if (mListener != null) {
            mListener.onItemSelected(this, view, position);
        }
        mSelectedPosition = position;
    }

    /** a in [-180, 180). */
    private static float normalize(float a) {
        return ((a % 360f) + 540f) % 360f - 180f;
    }

    private float angleOf(int position) {
        return mStartAngle + position * 360f / getChildCount();
    }

    private float angleAt(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    /** Turns the wheel so that the item at position is at the cursor, then selects it. */
    private void settle(final int position) {
        float from = mStartAngle;
        float to = from + normalize(CURSOR_ANGLE - angleOf(position));
        mAnimator = ValueAnimator.ofFloat(from, to).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                select(position);
            }
        });
        mAnimator.start();
    }

    private int positionAtCursor() {
        int nearest = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (Math.abs(normalize(CURSOR_ANGLE - angleOf(i))) < Math.abs(normalize(CURSOR_ANGLE - angleOf(nearest)))) {
                nearest = i;
            }
        }
        return nearest;
    }

    private int positionAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private void onDown(MotionEvent event) {
        if (mAnimator != null) {
            mAnimator.end();
        }
        mDownX = event.getX();
        mDownY = event.getY();
        mLastAngle = angleAt(mDownX, mDownY);
        mDragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mDragging |= Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging |= Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop;
                if (mDragging) {
                    float angle = angleAt(event.getX(), event.getY());
                    mStartAngle += normalize(angle - mLastAngle);
                    mLastAngle = angle;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                int tapped = positionAt(event.getX(), event.getY());
                if (mDragging || tapped == -1) {
                    settle(positionAtCursor());
                } else {
                    settle(tapped);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                settle(positionAtCursor());
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /** The items sit on the largest circle that keeps them inside the layout, upright. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            itemSize = Math.max(itemSize, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        float radius = Math.max(0, Math.min(r - l, b - t) - itemSize) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            double angle = Math.toRadians(angleOf(i));
            int x = (int) ((r - l) / 2f + radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = (int) ((b - t) / 2f + radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
