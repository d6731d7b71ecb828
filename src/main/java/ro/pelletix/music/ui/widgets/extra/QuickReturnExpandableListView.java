/*
 * Measures every group row and the child rows of expanded groups to build a table of each flat
 * row's top offset and the total content height, which QuickReturnHelper uses as the list's scroll
 * position. computeScrollY must run before getComputedScrollY gives meaningful values.
 * scrollYIsComputed reports whether computeScrollY has run with at least one row. The adapter must
 * be a BaseExpandableListAdapter, because it is cast directly.
 */
package ro.pelletix.music.ui.widgets.extra;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import java.util.Arrays;

import ro.pelletix.music.util.LogUtils;

public class QuickReturnExpandableListView extends ExpandableListView implements QuickReturnList{
	private static final String TAG = LogUtils.makeLogTag(QuickReturnExpandableListView.class);

	/**
	 * Holds the top offset in pixels of each flat row, each group followed by its expanded
	 * children.
	 */
	private int[] mItemOffsetY;
	private int mItemCount;
	private int mPreviousItemCount;
	private int mPrePreviousItemCount;
	private int mHeight;
	private boolean scrollIsComputed = false;
	private int[] mPreviousGroupChild;

	public QuickReturnExpandableListView(Context context) {
		super(context);
	}

	public QuickReturnExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getListHeight() {
		return mHeight;
	}

	@Override
	public void computeScrollY() {
		mPrePreviousItemCount = mPreviousItemCount;
		mPreviousItemCount = mItemCount;
		BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) getExpandableListAdapter();
		int group = adapter.getGroupCount();
		int child = 0;
		int[] groupChild = new int[group];
		for (int i = 0; i < group; ++i) {
			if (isGroupExpanded(i)) {
				groupChild[i] = adapter.getChildrenCount(i);
				child += groupChild[i];
			}
		}
		// Compares the per-group child counts with those from the last call; a collapsed group
		// counts as 0.
		boolean groupLayoutChanged = !Arrays.equals(groupChild, mPreviousGroupChild);
		mPreviousGroupChild = groupChild;
		mItemCount = group + child;
		if (mItemOffsetY != null) {
			// copyOf keeps the earlier offsets and pads new slots with 0, or truncates when there
			// are fewer rows.
			mItemOffsetY = Arrays.copyOf(mItemOffsetY, mItemCount);
		} else {
			mItemOffsetY = new int[mItemCount];
		}
		int start = 0;
		// When nothing has changed, start is the current count, or the count from two calls back
		// if the last previous offset is 0. In that case few or no rows are re-measured and
		// mHeight carries over.
		if (mPreviousItemCount != 0
				&& mItemOffsetY.length >= mPreviousItemCount) {
			if (mItemOffsetY[mPreviousItemCount - 1] == 0) {
				start = mPrePreviousItemCount;
			} else {
				start = mPreviousItemCount;
			}
		}
		// Any change in the row count or in the expanded groups forces a full re-measure from row 0.
		if (mPreviousItemCount != mItemCount || groupLayoutChanged)
			start = 0;
		if (start == 0)
			mHeight = 0;
		if (mItemCount != 0) {
			// i indexes flat list rows, tmpGroup the group whose rows are being measured
			int tmpGroup = 0;
			for (int i = start; i < mItemCount; ++i) {
				View view = null;
				if (tmpGroup < group) {
					if (isGroupExpanded(tmpGroup)) {
						view = adapter.getGroupView(tmpGroup, true, view, this);
					} else {
						view = adapter.getGroupView(tmpGroup, false, view, this);
					}
				}

				mItemOffsetY[i] = mHeight;
				if (view != null) {
					if (view.getLayoutParams() == null) {
						view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					}
					// Both specs of 0 mean MeasureSpec.UNSPECIFIED, so each row reports its
					// natural height.
					view.measure(0, 0);
					mHeight += view.getMeasuredHeight();
				}
				if (tmpGroup < group) {
					// Steps i over the group's children, and the closing --i undoes the extra step
					// before the loop's ++i. E.g. with group 0 expanded with 2 children and group
					// 1 collapsed, rows 0 to 2 are group 0 and its children and group 1 lands at
					// row 3.
					++i;
					for (int j = 0; j < groupChild[tmpGroup]; ++j) {
						View viewChild = adapter.getChildView(tmpGroup, j, false,
								null, this);
						if (viewChild.getLayoutParams() == null) {
							viewChild.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						}
						viewChild.measure(0, 0);
						mItemOffsetY[i] = mHeight;
						++i;
						mHeight += viewChild.getMeasuredHeight();

					}
					--i;
				}
				++tmpGroup;
			}
			scrollIsComputed = true;
			for (int i=0; i<mItemCount;++i) {
				LogUtils.LOGW(TAG, "[" + TAG + "]itemOffset[" + i + "]=" + mItemOffsetY[i]);
			}
		}
	}

	@Override
	public boolean scrollYIsComputed() {
		return scrollIsComputed;
	}

	@Override
	public int getComputedScrollY() {
		int pos, nScrollY, nItemY;
		if (mItemCount == 0) {
			nScrollY = 0;
		} else {
			pos = getFirstVisiblePosition();
			LogUtils.LOGW(TAG, "[" + TAG + "][First Visible Position]: " + pos);
			View view = getChildAt(0);
			nItemY = view != null ? view.getTop() : 0;
			// Scroll is the first visible row's offset minus its view's top, e.g. row 3 at offset
			// 240 with top -30 gives 270. The position is clamped to the table's last index.
			pos = Math.min(pos, mItemOffsetY.length - 1);
			nScrollY = mItemOffsetY[pos] - nItemY;
		}
		return nScrollY;
	}
}
