package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Each constructor sets the MATRIX scale type because setImageMatrix has no effect under any other
 * scale type.
 */
public class TopAlignedImageView extends ImageView {
    private int mAlignmentType = ALIGNMENT_TOP;

    public static final int ALIGNMENT_TOP = 0;
    public static final int ALIGNMENT_CENTER = 1;

    public TopAlignedImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public TopAlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setAlignmentType(int type) {
        this.mAlignmentType = type;
        requestLayout();
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            Matrix matrix = getImageMatrix();
            // Scales uniformly so the drawable's width fills the view width: an intrinsic width of
            // 500 with a view width of 1000 gives 2.0. With top alignment the top edge stays fixed
            // and any overflow is cut at the bottom.
            final float scaleFactor = (float) (r - l) / (float) getDrawable().getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            
            if (mAlignmentType == ALIGNMENT_CENTER) {
                // Centers vertically: a 400px intrinsic height scaled by 2.0 is 800, so in a 600px
                // view it shifts up 100.
                float deltaHeight = (getDrawable().getIntrinsicHeight() * scaleFactor - (b - t)) / 2;
                matrix.postTranslate(0, -deltaHeight);
            }

            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
