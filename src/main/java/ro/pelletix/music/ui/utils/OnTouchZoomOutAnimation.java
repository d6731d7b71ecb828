package ro.pelletix.music.ui.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Performs the zoom out animation of a view
 * when the view is tapped within the tap timeout
 */
public class OnTouchZoomOutAnimation implements View.OnTouchListener {

    //the view to be animated
    private View mView;
    //the pressed state timer for the click
    private long mStartClickTime;

    //the zoom out animation
    private final Animation mZoomOutAnimation;

    public OnTouchZoomOutAnimation(View view,Context context, int animResourceId){
        mView = view;
        // Loaded once and reused for every tap.
        mZoomOutAnimation = AnimationUtils.loadAnimation(context,animResourceId);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //if the tap time is kept within a small amount called tapTimeOut,
        //we perform animation
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // ACTION_UP measures the press length from this timestamp.
                mStartClickTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long clickDuration = System.currentTimeMillis() - mStartClickTime;
                if(mView != null && clickDuration < ViewConfiguration.getTapTimeout()){
                    //click event has occurred
                    mView.startAnimation(mZoomOutAnimation);
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs. ACTION_UP only reaches this listener if that handling keeps the gesture.
        return false;
    }
}
