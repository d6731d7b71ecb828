/*
 * Behaves as a plain TextView: every constructor routes through an empty init, and onDraw only
 * delegates to the superclass.
 */
package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewSquareShaped extends TextView {

    public TextViewSquareShaped(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public TextViewSquareShaped(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextViewSquareShaped(Context context) {
        super(context);
        init(null);
    }

    /**
     * Receives null from the single-argument constructor, so any attribute reading added here must
     * allow for that.
     */
    private void init(AttributeSet attrs) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
