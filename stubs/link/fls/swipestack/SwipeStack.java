// Stand-in for link.fls.swipestack.SwipeStack: a stack of the adapter's views; the top one is dragged or
// thrown to the left or right, the listeners hear of it, and onStackEmpty comes after the last one.
package link.fls.swipestack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

public class SwipeStack extends ViewGroup {

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        /** progress: the drag as a fraction of the stack's width, -1 (left) to 1 (right). */
        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position);
    }

    private static final int STACK_SIZE = 3;
    private static final float MAX_ROTATION = 15f;

    private Adapter mAdapter;
    private SwipeStackListener mListener;
    private SwipeProgressListener mProgressListener;
    /** Adapter position of the top view. */
    private int mCurrentPosition;
    private View mTopView;
    private boolean mBinding;
    private boolean mDragging;
    private boolean mAnimating;
    private float mDownX;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The adapter may notify from its own getView; that echo of a rebind is not a change.
            if (!mBinding) {
                reloadViews();
            }
        }
    };

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        // Unlike the library, which reads its stack size, spacing, rotation, opacity and other
        // settings from XML attributes, this stub only hands attrs to ViewGroup. Three views deep
        // and a 15 degree swipe rotation are fixed.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        removeAllViews();
        resetStack();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        mProgressListener = listener;
    }

    /** The view on top of the stack; while the listener hears of a swipe, still the swiped one. */
    public View getTopView() {
        return mTopView;
    }

    /** Shows the adapter's views again from the first one. */
    public void resetStack() {
        mCurrentPosition = 0;
        reloadViews();
    }

    public void swipeTopViewToLeft() {
        swipeOut(false);
    }

    public void swipeTopViewToRight() {
        swipeOut(true);
    }

    /** (Re)binds the views of the top STACK_SIZE positions, reusing the views already shown. */
    private void reloadViews() {
        mBinding = true;
        int shown = getChildCount();
        View[] old = new View[shown];
        for (int i = 0; i < shown; i++) {
            old[i] = getChildAt(shown - 1 - i);
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : Math.min(STACK_SIZE, mAdapter.getCount() - mCurrentPosition);
        for (int i = count - 1; i >= 0; i--) {
            View view = mAdapter.getView(mCurrentPosition + i, i < shown ? old[i] : null, this);
            view.setTranslationX(0);
            view.setRotation(0);
            addView(view);
        }
        mTopView = count > 0 ? getChildAt(getChildCount() - 1) : null;
        mBinding = false;
    }

    private void swipeOut(final boolean right) {
        if (mTopView == null || mAnimating) {
            return;
        }
        mAnimating = true;
        float direction = right ? 1 : -1;
        mTopView.animate().translationX(direction * getWidth() * 1.5f).rotation(direction * MAX_ROTATION)
                .setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mAnimating = false;
                        onSwiped(right);
                    }
                });
    }

    private void onSwiped(boolean right) {
        View swiped = mTopView;
        int position = mCurrentPosition;
        removeView(swiped);
        mCurrentPosition++;
        if (mListener != null) {
            if (right) {
                mListener.onViewSwipedToRight(position);
            } else {
                mListener.onViewSwipedToLeft(position);
            }
        }
        // Unless the listener has already reloaded the stack (new data, reset).
        if (mTopView == swiped) {
            reloadViews();
        }
        if (mTopView == null && mListener != null) {
            mListener.onStackEmpty();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(event);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTopView == null || mAnimating) {
            return false;
        }
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(event);
                if (mDragging) {
                    mTopView.setTranslationX(dx);
                    mTopView.setRotation(MAX_ROTATION * dx / getWidth());
                    if (mProgressListener != null) {
                        mProgressListener.onSwipeProgress(mCurrentPosition, Math.max(-1f, Math.min(1f, dx / getWidth())));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mProgressListener != null) {
                        mProgressListener.onSwipeEnd(mCurrentPosition);
                    }
                    if (Math.abs(dx) > getWidth() / 3f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        swipeOut(dx > 0);
                    } else {
                        mTopView.animate().translationX(0).rotation(0).setDuration(200);
                    }
                }
                break;
        }
        return true;
    }

    private void startDragIfMoved(MotionEvent event) {
        if (!mDragging && mTopView != null && !mAnimating && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mProgressListener != null) {
                mProgressListener.onSwipeStart(mCurrentPosition);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    /** Every view is centred; the top one is drawn last. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child gets the same centred frame, moved only by the drag. The library instead
        // spaces, scales and tilts the views beneath the top one so that they look like a stack.
        int centerX = (getPaddingLeft() + r - l - getPaddingRight()) / 2;
        int centerY = (getPaddingTop() + b - t - getPaddingBottom()) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = centerX - child.getMeasuredWidth() / 2;
            int top = centerY - child.getMeasuredHeight() / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
