/*
 * Draws a keyword inside a circle sized to its text: outlined when off, and filled with white text
 * and a check bitmap when on. onMeasure and onDraw compute the same text width and padding, so the
 * measured square and the drawn circle match. A keyword must be set through setCircleText before
 * the view sizes or draws anything. The on/off state lives in its own field behind the overridden
 * setEnabled and isEnabled, and switching on also passes the keyword to markGSGenresChoose.
 */
package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import ro.pelletix.music.R;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.UserUtils;

public class GettingStartedKeywordCircleView  extends RelativeLayout{
    Paint paint;
    String keyword;
    Paint circlePaint;
    Bitmap bitmap;
    int radius;
    int actualWidth;
    String keywordId;




    private boolean enabled = false;

    /**
     * Pixel sizes read during construction, after the superclass constructor has run; measuring
     * and drawing both use them.
     */
    private int STROKE_WIDTH = (int)getResources().getDimension(R.dimen.stroke_width);

    private int TEXT_PADDING = (int)getResources().getDimension(R.dimen.circle_text_padding);


    public GettingStartedKeywordCircleView(Context context,AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    private void init(){
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(convertSpToPx((int)getResources().getDimension(R.dimen.text_size_int)));
        paint.setAntiAlias(true);
        // The text is centered on its x coordinate, which onDraw sets to the circle's center.
        paint.setTextAlign(Paint.Align.CENTER);

        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(getResources().getColor(R.color.blue_new));
        circlePaint.setStrokeWidth(STROKE_WIDTH);
        circlePaint.setAntiAlias(true);
        bitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.checked);
        setWillNotDraw(false);
    }

    public void setCircleText(String keyword,String id){
        this.keyword = keyword;
        this.keywordId = id;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a keyword, the size from RelativeLayout's own measuring is kept.
        if(keyword!=null){
            int letterWidth = computeWidth(keyword);

            //square size fitting the circle and its stroke
            int rectWidth = 2*TEXT_PADDING+ letterWidth+2*STROKE_WIDTH;
            // Adds two more strokes around the square. With padding 10, stroke 2 and text 60 wide,
            // rectWidth is 84 and the view is 88 by 88.
            actualWidth = rectWidth+2*STROKE_WIDTH;
            setMeasuredDimension(actualWidth,actualWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(keyword!=null){
            //recalc sizes
            int letterWidth = computeWidth(keyword);

            int rectWidth = 2*TEXT_PADDING+ letterWidth +2*STROKE_WIDTH;

            // With the same numbers the radius is 42 and the center is 30 + 10 + 4 = 44, the
            // middle of the 88 square; the stroke is centered on the path, so it reaches 87.
            radius = rectWidth/2;
            int centerX = letterWidth/2+TEXT_PADDING+2*STROKE_WIDTH;
            int centerY = letterWidth/2+TEXT_PADDING+2*STROKE_WIDTH;

            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            canvas.drawText(keyword,centerX,centerY+2*STROKE_WIDTH,this.paint);
            if(isEnabled()){
                canvas.drawBitmap(bitmap, 2*radius - radius/3 - 2*TEXT_PADDING-2* STROKE_WIDTH,
                        +radius/3 - 2*TEXT_PADDING-2* STROKE_WIDTH, null);
            }
        }
    }

    /**
     * Only the local flag changes and View's own enabled state is left as it was. Every call with
     * true, repeated or not, calls markGSGenresChoose again with the keyword, which may still be
     * null.
     */
    @Override
	public void setEnabled(boolean enabled){
        this.enabled = enabled;
        if(enabled){
            circlePaint.setStyle(Paint.Style.FILL);




            paint.setColor(getResources().getColor(R.color.color_white));

            KissMetricsHelper.markGSGenresChoose(UserUtils.getIsGettingStartedSkip() , keyword);
        }else{
            circlePaint.setStyle(Paint.Style.STROKE);
            paint.setColor(getResources().getColor(R.color.color_black));

        }
        invalidate();
    }
	

    @Override
    public boolean isEnabled(){
        return enabled;
    }

    private int convertSpToPx(int spDimension){
       return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spDimension, getResources().getDisplayMetrics());
    }

    public int convertDPToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Half the measured width plus the stroke width.
     */
    public int getRadius(){
        // For an 88-wide view this returns 46.
        return actualWidth/2+STROKE_WIDTH;
    }


    public String getKeywordId(){
        return keywordId;
    }
    public String getKeyword(){return keyword;
    }

    private int computeWidth(String keyword){
        int actualWidth = (int)paint.measureText(keyword);

        //minimum width, measured on a fixed sample text
        int tresholdValue = (int)paint.measureText("EUGENIU");
        // Keywords narrower on screen than the sample are widened to its width, so all short
        // keywords share one minimum circle size.
        if(actualWidth < tresholdValue){
            actualWidth = tresholdValue;
        }
        return actualWidth;
    }
}
