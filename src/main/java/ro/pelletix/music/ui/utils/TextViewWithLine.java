/*
 * Draws a thin horizontal rule on each side of the view's text, leaving a gap around it, and then
 * lets TextView draw the text on top.
 */
package ro.pelletix.music.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import ro.pelletix.music.util.UIUtils;

/**
 * A simple text view that draws a line on left and right of it's center
 */
public class TextViewWithLine extends TextView {
    private Paint mPaint;

    public TextViewWithLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setStrokeWidth(1f);
        // The color is read once here, so later text color changes do not recolor the lines.
        mPaint.setColor(getTextColors().getDefaultColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float currentTextWidth = getPaint().measureText(getText().toString());
        // Assumes the text is horizontally centered. With width 300 and text 100, this is 100; if
        // computeDimension returns 13 and 26 unchanged, the left line ends at 87 and the right one
        // starts at 213, 13 past the text's end at 200.
        float halfAvailableTextWidth = (getWidth() - currentTextWidth)/2f;
        float lineStart = halfAvailableTextWidth -  UIUtils.computeDimension(13);
        float baseline = (getHeight()/2) + UIUtils.computeDimension(2);
        canvas.drawLine(0, baseline,lineStart, baseline, mPaint);
        float end = currentTextWidth+lineStart+UIUtils.computeDimension(26);
        canvas.drawLine(end, baseline,getWidth(), baseline, mPaint);
        super.onDraw(canvas);
    }
}
