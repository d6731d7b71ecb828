package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Render an {@link android.widget.ImageView} so that it is always square.  The smaller side is used, or the width if the height is unspecified.
 */
public class SquareImageViewPicasso extends ImageView {
	public SquareImageViewPicasso(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SquareImageViewPicasso(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SquareImageViewPicasso(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller side wins, e.g. 200x150 becomes 150x150. A zero height keeps the width.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		if (height != 0) {
			width = Math.min(width, height);
		}

		setMeasuredDimension(width, width);
	}
}
