package ro.pelletix.music.ui.widgets.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for QuickReturnHelper. computeScrollY measures every row once and keeps the y offset of
 * each, so the scroll position can be worked out from the first visible position and its top.
 */
public class QuickReturnListView extends ListView implements QuickReturnList {

	private int[] mItemOffsetY;
	private int mItemCount;
	private int mHeight;
	private boolean scrollIsComputed = false;

	public QuickReturnListView(Context context) {
		super(context);
	}

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getListHeight() {
		return mHeight;
	}

	@Override
	public void computeScrollY() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		mHeight = 0;
		mItemCount = adapter.getCount();
		mItemOffsetY = new int[mItemCount];
		// Rows are measured with the list's width, once it is known, and an unspecified height.
		int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < mItemCount; ++i) {
			View view = adapter.getView(i, null, this);
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemOffsetY[i] = mHeight;
			mHeight += view.getMeasuredHeight() + getDividerHeight();
		}
		scrollIsComputed = true;
	}

	@Override
	public boolean scrollYIsComputed() {
		return scrollIsComputed;
	}

	@Override
	public int getComputedScrollY() {
		if (mItemCount == 0 || mItemOffsetY == null) {
			return 0;
		}
		int pos = Math.min(getFirstVisiblePosition(), mItemOffsetY.length - 1);
		View view = getChildAt(0);
		int top = view != null ? view.getTop() : 0;
		// For example, an offset of 300 and a first child top of -40 give a scroll of 340.
		return mItemOffsetY[pos] - top;
	}
}
