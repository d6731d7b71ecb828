/*
 * Creates the inner ListView for a load-more container, choosing a quick-return list or a plain
 * internal list from the first attribute of the QuickReturnListView styleable. Both list types
 * pass a pull past the bottom on to the parent container. The touch listener scrolls the parent
 * while the last row sits flush with the bottom edge, and the overScrollBy overrides scroll it by
 * the overscroll delta. The first positive overscroll detaches the touch listener, so from then on
 * only overscroll moves the parent. getListView returns null until createBaseView has run.
 */
package ro.pelletix.music.ui.widgets.extra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ro.pelletix.music.R;

public class LoadMoreListView extends LoadMoreBase<ListView> {
	private ListView mList;
	private boolean hasQuickReturn;

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createBaseView(Context context, AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.QuickReturnListView);
		// Index 0 is the first attribute in the styleable; the value is false when the attribute
		// is absent.
		hasQuickReturn = a.getBoolean(0, false);
		if (hasQuickReturn) {
			mList = new QuickReturnInternalListView(context, attrs);
		} else {
			mList = new InternalListView(context, attrs);
		}

		a.recycle();
		mList.setId(android.R.id.list);
		mList.setCacheColorHint(Color.TRANSPARENT);
		mList.setScrollingCacheEnabled(false);
		mList.setClipToPadding(false);
		mList.setClipChildren(false);

		// Pulling up past the end of the list drags the parent to reveal the load-more view
		mList.setOnTouchListener(new OnTouchListener() {
			private float downY;
			private float lastY;
			private static final float OVERSCROLL_THRESHOLD_IN_PIXELS = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Despite their names, these hold the first visible position, the adapter row
				// count and the number of child views on screen.
				int mLastFirstVisibleItem = mList.getFirstVisiblePosition();
				int mCurrentFirstVisibleItem = mList.getCount();
				int mCurrentVisibleItemCount = mList.getChildCount();
				boolean mIsReachingBottom = false;
				// The list is at the bottom when the visible rows end at the last row and the last
				// child's bottom equals the list height, e.g. first 15 plus 5 children equals 20
				// rows.
				if ((mLastFirstVisibleItem + mCurrentVisibleItemCount == mCurrentFirstVisibleItem)
						&& mList
								.getChildAt(
										mCurrentVisibleItemCount
												- 1)
								.getBottom() == mList
								.getHeight()) {
					mIsReachingBottom = true;
				}
				
				if (mIsReachingBottom) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						// This is negative while the finger moves up from where it went down, and
						// with a threshold of 0 any upward travel counts.
						float currY = (event.getY() - downY);
						if (mIsReachingBottom
								&& -currY > OVERSCROLL_THRESHOLD_IN_PIXELS) {
							// diff is only the movement since the last handled event, so the
							// parent scrolls step by step: down at 500 and a move to 480 give
							// scrollBy(0, 20), then a move to 470 gives scrollBy(0, 10).
							float diff = currY - lastY;
							setLoadVisibility(View.VISIBLE);
							((LoadMoreBase<?>) mList.getParent()).scrollBy(0,
									(int) -diff);
							lastY = currY;
						}
						break;

					case MotionEvent.ACTION_DOWN:
						downY = event.getY();
						// lastY is reset so that the first move's delta is measured from the down
						// point.
						lastY = 0;
						break;

					}
				}
				// Returning false lets the ListView still handle every event, so it keeps
				// scrolling normally.
				return false;
			}
		});

		return mList;
	}

	public ListView getListView() {
		return mList;
	}

	/**
	 * Every added header goes inside one RelativeLayout whose first child is a transparent spacer
	 * of list_top_margin height, so the list always keeps that top gap.
	 */
	class InternalListView extends ListView {
		private TextView mTransparentHeaderView = null;
		private RelativeLayout mHeaderLayout;

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);

			mHeaderLayout = new RelativeLayout(context);
			mTransparentHeaderView = new TextView(context);
			mTransparentHeaderView
					.setHeight((int) getResources().getDimension(
							R.dimen.list_top_margin));
			mTransparentHeaderView.setWidth(LayoutParams.MATCH_PARENT);
			mTransparentHeaderView.setBackgroundColor(Color.TRANSPARENT);

			mHeaderLayout.addView(mTransparentHeaderView);
			super.addHeaderView(mHeaderLayout);
		}

		public InternalListView(Context context) {
			this(context, null);
		}

		@Override
		public void addHeaderView(View v) {
			mHeaderLayout.addView(v);
		}

		@Override
		public boolean removeHeaderView(View v) {
			// This reports true whenever removeView does not throw, whether or not v was in the
			// layout.
			try {
				mHeaderLayout.removeView(v);
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// A positive delta is a pull beyond the bottom. super is never called, so the list
			// itself does not overscroll and the parent scrolls by the delta instead.
			if (deltaY > 0) {
				mList.setOnTouchListener(null);
				setLoadVisibility(View.VISIBLE);
				((LoadMoreBase<?>) mList.getParent()).scrollBy(0, deltaY);
				return false;
			}
			return true;

		}

	}
	
	class QuickReturnInternalListView extends QuickReturnListView {

		public QuickReturnInternalListView(Context context) {
			super(context);
		}
		
		public QuickReturnInternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
				int scrollY, int scrollRangeX, int scrollRangeY,
				int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			if (deltaY > 0) {
				mList.setOnTouchListener(null);
				setLoadVisibility(View.VISIBLE);
				((LoadMoreBase<?>) mList.getParent()).scrollBy(0, deltaY);
				return false;
			}
			return true;

		}
		
	}

}
