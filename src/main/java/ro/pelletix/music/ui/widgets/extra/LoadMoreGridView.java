/*
 * Supplies LoadMoreBase with a GridView whose pulls past the bottom become scrolls of the
 * surrounding layout. A touch listener does this for finger drags once the last item sits flush
 * with the grid's bottom, and overScrollBy does it for scrolls the grid tries to push past its
 * end. Both forward the amount to LoadMoreBase.scrollBy, which may start a load.
 */
package ro.pelletix.music.ui.widgets.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class LoadMoreGridView extends LoadMoreBase<GridView> {

    /**
     * Set from createBaseView during the superclass constructor; it has no initializer because one
     * would run afterwards and reset it.
     */
    private GridView mGrid;

    public LoadMoreGridView(Context context) {
        super(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected GridView createBaseView(Context context, AttributeSet attrs) {
        mGrid = new InternalGridView(context, attrs);
        mGrid.setId(android.R.id.list);
        mGrid.setClipToPadding(false);
        mGrid.setClipChildren(false);
        mGrid.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        mGrid.setScrollingCacheEnabled(false);

        mGrid.setOnTouchListener(new OnTouchListener() {
            private float downY;
            private float lastY;

            private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 0.0F;

            public boolean onTouch(View v, MotionEvent event) {
                int firstVisibleItem;
                int visibleItemCount;
                int totalItemCount;
                boolean onBottom;

                if (mGrid != null) {
                    firstVisibleItem = mGrid.getFirstVisiblePosition();
                    totalItemCount = mGrid.getCount();
                    visibleItemCount = mGrid.getChildCount();
                    // At the bottom only when the last adapter item is laid out and its bottom
                    // edge equals the grid height exactly.
                    onBottom = ((firstVisibleItem + visibleItemCount == totalItemCount)
                            && visibleItemCount > 0
                            && (mGrid.getChildAt(visibleItemCount - 1).getBottom() == mGrid.getHeight()));

                    if (onBottom) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downY = event.getY();
                                lastY = 0;
                                break;
                            case MotionEvent.ACTION_MOVE:

                                // Offset from the down point, with each move forwarding only the
                                // change since lastY: down at 500, a move to 480 sends 20, then a
                                // move to 470 sends 10.
                                float currY = event.getY() - downY;
                                if (onBottom && -currY > OVERSCROLL_THRESHOLD_IN_PIXELS) {
                                    float deltaY = currY - lastY;
                                    setLoadVisibility(View.VISIBLE);
                                    ((LoadMoreBase) mGrid.getParent()).scrollBy(0, (int) -deltaY);
                                    lastY = currY;

                                }
                                break;
                        }
                    }
                }
                // Returning false leaves the event to the grid's own handling.
                return false;
            }
        });
        return mGrid;
    }

    public GridView getGridView() {
        return mGrid;
    }

    class InternalGridView extends GridView {

        public InternalGridView(Context context) {
            super(context);
        }

        public InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        protected boolean overScrollBy(
            int deltaX,
            int deltaY,
            int scrollX,
            int scrollY,
            int scrollRangeX,
            int scrollRangeY,
            int maxOverScrollX,
            int maxOverScrollY,
            boolean isTouchEvent) {

            // The superclass is never called: upward or zero deltas are reported as true and go
            // nowhere, while a positive delta past the end scrolls the parent layout instead of
            // the grid.
            boolean returnVal = false;
            if (deltaY <= 0) {
                returnVal = true;
            } else {
                setLoadVisibility(View.VISIBLE);
                ((LoadMoreBase) mGrid.getParent()).scrollBy(0, deltaY);
            }
            return returnVal;
        }

    }

}
