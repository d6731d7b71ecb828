package ro.pelletix.music.ui.tablet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner frame of the tablet carousel. It draws its content scaled about its centre, so the
 * banner in focus is full size and its neighbours shrink while the carousel is swiped.
 */
public class CarouselTabletLayout extends FrameLayout {

    private float mScale = 1.0F;

    public CarouselTabletLayout(Context context) {
        super(context);
    }

    public CarouselTabletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales both width and height by the same factor, e.g. 0.6 for a banner out of focus.
     */
    public void setScaleBoth(float scale) {
        mScale = scale;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(mScale, mScale, getWidth() / 2F, getHeight() / 2F);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
