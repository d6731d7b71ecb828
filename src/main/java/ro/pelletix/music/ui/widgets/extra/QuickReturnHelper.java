/*
 * Slides a quick-return view along with its placeholder as a list scrolls, keeps it hidden once
 * scrolled past, and brings it back as soon as the user scrolls up. A global layout listener
 * refreshes the view's height and the list's computed offsets on each layout. A scroll listener
 * turns the list's computed scroll into a translation through a three-state machine. The list must
 * be an AbsListView that implements QuickReturnList, and any scroll listener it already had is
 * replaced.
 */
package ro.pelletix.music.ui.widgets.extra;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

public class QuickReturnHelper {

	private View mQuickReturnView;
	private int mCachedVerticalScrollRange;
	private int mQuickReturnHeight;
	private int mScrollY;
	private int mState = STATE_ONSCREEN;
	private int mMinRawY = 0;
	private TranslateAnimation anim;
	private View mPlaceHolder;
	private QuickReturnList mListView;

	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;

	public QuickReturnHelper(QuickReturnList list, View placeholder,
			View quickreturn) {
		this.mQuickReturnView = quickreturn;
		this.mPlaceHolder = placeholder;
		this.mListView = list;
		if (this.mQuickReturnView.getBackground() == null) {
			this.mQuickReturnView.setBackgroundColor(Color.BLUE);
		}
		this.mQuickReturnView.setVisibility(View.INVISIBLE);
		((AbsListView) mListView)
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								mQuickReturnHeight = mQuickReturnView
										.getHeight();
								mListView.computeScrollY();
								mCachedVerticalScrollRange = mListView
										.getListHeight();
							}
						});

		((AbsListView) mListView)
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@SuppressLint("NewApi")
					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

						mScrollY = 0;
						int translationY = 0;
						if (mListView.scrollYIsComputed()) {
							mScrollY = mListView.getComputedScrollY();
						}
						// offset is the most the content can scroll, e.g. content 2000 and list
						// 800 give 1200. With scroll 300 and placeholder top 100, rawY is then
						// -200.
						int offset = mCachedVerticalScrollRange
								- ((AbsListView) mListView).getHeight();
						if (offset < 0) {
							offset = 0;
						}
						int rawY = mPlaceHolder.getTop()
								- Math.min(offset, mScrollY);

						switch (mState) {
						case STATE_OFFSCREEN:
							// Tracks the lowest rawY reached, and any rise above it starts the
							// return.
							if (rawY <= mMinRawY) {
								mMinRawY = rawY;
							} else {
								mState = STATE_RETURNING;
							}
							translationY = rawY;
							break;

						case STATE_ONSCREEN:
							if (rawY < -mQuickReturnHeight) {
								mState = STATE_OFFSCREEN;
								mMinRawY = rawY;
							}
							translationY = rawY;
							break;

						case STATE_RETURNING:
							// Shows as much of the view as the user has scrolled back up, e.g.
							// height 100, min -1000 and rawY -950 give -50, half visible. The
							// value is capped at 0 and min is moved so the view stays fully shown.
							translationY = (rawY - mMinRawY - mQuickReturnHeight);
							if (translationY > 0) {
								translationY = 0;
								mMinRawY = rawY - mQuickReturnHeight;
							}

							if (rawY > 0) {
								mState = STATE_ONSCREEN;
								translationY = rawY;
							}

							if (translationY < -mQuickReturnHeight) {
								mState = STATE_OFFSCREEN;
								mMinRawY = rawY;
							}
							break;
						}

						// setTranslationY needs API 11, so older versions use a zero-length
						// animation that keeps its end position.
						if (Build.VERSION.SDK_INT < 11) {
							anim = new TranslateAnimation(0, 0, translationY,
									translationY);
							anim.setFillAfter(true);
							anim.setDuration(0);
							mQuickReturnView.startAnimation(anim);
						} else {
							mQuickReturnView.setTranslationY(translationY);
						}
					}

				});
		
		((AbsListView) mListView).scrollBy(0, -1);
		((AbsListView) mListView).scrollBy(0, 1);
		mQuickReturnView.setVisibility(View.VISIBLE);

	}

}
