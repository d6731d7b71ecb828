/*
 * Wraps a scrollable list in a RelativeLayout that can itself be scrolled up by a bounded amount
 * to reveal a progress indicator parked just below its bottom edge, and starts a load-more request
 * the first time that happens. A subclass supplies the list through createBaseView, which runs
 * during construction. Drags handled here and scrolls forwarded by subclasses go through the
 * overridden scrollBy, which starts the load, clamps the offset to between 0 and HEIGHT, and
 * refuses to move when loading is off or the adapter has fewer than two items. finishLoading then
 * animates the offset back to zero with SmoothScrollRunnable so another load can start.
 */
package ro.pelletix.music.ui.widgets.extra;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ro.pelletix.music.R;

public abstract class LoadMoreBase<T extends AbsListView> extends RelativeLayout {

    /**
     * Static, so every instance shares it; it is reread from the load_more_height dimension on
     * each construction.
     */
    private static int HEIGHT;
    private static final int FRICTION = 10;
    private static final int DURATION = 100;

    private T mBaseView;
    private View mLoadingView;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * True from the first qualifying scrollBy until finishLoading; it keeps onLoadMore to one call
     * per load.
     */
    private boolean loading = false;
    private boolean mAllowLoading = true;

    /**
     * Touch-down Y, measured from this layout's top.
     */
    int startY;

    public LoadMoreBase(Context context) {
        this(context, null);
    }

    public LoadMoreBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.load_more_height);
        mBaseView = createBaseView(context, attrs);
        mLoadingView = createLoadingView(context);

        RelativeLayout.LayoutParams baseLp = getBaseLayoutParams();
        baseLp.setMargins(0, 0, 0, 0);
        addView(mBaseView, baseLp);
        mBaseView.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams loadingLp = getLoadingLayoutParams();
        addView(mLoadingView, loadingLp);
        setLoadVisibility(View.INVISIBLE);

        // -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT; both empty views share this one
        // params object and sit centered.
        LayoutParams params = new LayoutParams(-2, -2);
        params.addRule(13);

        addView(createEmptyPbView(context), params);
        addView(createEmptyIvView(context), params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over the gesture only once the layout is already offset, so normal list scrolling
        // stays with the child.
        return getScrollY() > 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startY = (int) event.getY();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                // Measured from the down point, not from the last move: with a down at 300, a move
                // to 200 scrolls by 10, and a later move to 180 scrolls by 12 more. Drags under
                // 10px yield 0 through integer division.
                int deltaY = (int) (event.getY() - startY);
                scrollBy(0, -deltaY / FRICTION);
                break;
            }
        }

        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    protected View createEmptyPbView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.empty_pb, null);
    }

    protected View createEmptyIvView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.empty_tv, null);
    }

    protected View createLoadingView(Context context) {
        return new ProgressBar(context);
    }

    private LayoutParams getLoadingLayoutParams() {
        LayoutParams lp = new LayoutParams(HEIGHT, HEIGHT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        // The negative bottom margin keeps the indicator fully below the visible area until the
        // layout is scrolled by up to HEIGHT.
        lp.setMargins(0, 0, 0, -HEIGHT);
        return lp;
    }

    private LayoutParams getBaseLayoutParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return lp;
    }

    public int getMaxOverScroll() {
        return (mLoadingView != null && this == mLoadingView.getParent()
                && mLoadingView.getVisibility() == VISIBLE) ? mLoadingView.getHeight() : 0;
    }

    public void scrollBy(int x, int y) {

        // The count must be above 1; otherwise the indicator is hidden and no scroll happens.
        if (mAllowLoading && mBaseView.getAdapter() != null && ((ListAdapter) mBaseView.getAdapter()).getCount() > 1) {

            if (!loading && mOnLoadMoreListener != null) {
                loading = true;
                setLoadVisibility(View.VISIBLE);
                mOnLoadMoreListener.onLoadMore();
            }

            // Clamps the offset to [0, HEIGHT]: with HEIGHT 60, scrollY 50 and y 20, y becomes 10;
            // with scrollY 5 and y -20, y becomes -5.
            int newScrollY = getScrollY() + y;

            if (newScrollY < 0) {
                y = -getScrollY();

            } else if (newScrollY > HEIGHT) {
                y = HEIGHT - getScrollY();
            }
            super.scrollBy(x, y);

        } else {
            setLoadVisibility(View.INVISIBLE);
        }
    }

    public T getBaseView() {
        return mBaseView;
    }

    public void setLoadVisibility(int visibility) {
        mLoadingView.setVisibility(visibility);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void finishLoading() {
        if (loading) {
            // The distance is captured now; the first frame runs 16ms later and only records the
            // start time.
            postDelayed(new SmoothScrollRunnable(-getScrollY(), DURATION), 16L);
            setLoadVisibility(View.INVISIBLE);
            loading = false;
        }
    }

    /**
     * Calls the superclass directly so the animation bypasses the clamp and the load trigger in
     * the overridden scrollBy.
     */
    private void setScrollYInt(int dy) {
        super.scrollBy(0, dy);
    }

    protected abstract T createBaseView(Context context, AttributeSet attrs);

    final class SmoothScrollRunnable implements Runnable {

        private final Interpolator mInterpolator;
        private final int mDy;
        private final long mDuration;
        private long mStartTime = -1L;
        private int mLastY;

        public SmoothScrollRunnable(int dy, long duration) {
            mDy = dy;
            mInterpolator = new DecelerateInterpolator();
            mDuration = duration;
        }

        public void run() {

            if (mStartTime == -1L) {
                mStartTime = System.currentTimeMillis();

            } else {

                // Elapsed time scaled to 0..1000: with mDy -60 and 100ms, at 50ms the fraction is
                // 0.5, the decelerate curve gives 0.75 and deltaY is -45. Only the change since
                // mLastY is applied, so the total moved equals mDy.
                long normalizedTime = (long) (1000L * (System.currentTimeMillis() - mStartTime) / mDuration);
                normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);
                int deltaY = Math.round(mDy * mInterpolator.getInterpolation(normalizedTime / 1000.0F));
                setScrollYInt(deltaY - mLastY);
                mLastY = deltaY;
            }

            // Reposts about every 16ms until the offset reaches zero.
            if (getScrollY() != 0) {
                postDelayed(this, 16L);
            }
        }

        public void stop() {
            removeCallbacks(this);
        }
    }

    /**
     * Stores the layout's own state under "base" and the list's under "loadmore"; restore reads
     * the same keys and ignores anything that is not a Bundle.
     */
    public Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("base", super.onSaveInstanceState());
        b.putParcelable("loadmore", mBaseView.onSaveInstanceState());

        return b;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;

            super.onRestoreInstanceState(b.getParcelable("base"));
            mBaseView.onRestoreInstanceState(b.getParcelable("loadmore"));
        }
    }

    public static abstract class OnLoadMoreListener {
        public abstract void onLoadMore();
    }

    /**
     * False makes scrollBy hide the indicator and stop moving; a load already in progress can
     * still be ended with finishLoading.
     */
    public void allowLoading(boolean value) {
        mAllowLoading = value;
    }

}
