/*
 * Touch listener that plays a zoom-out animation on the stored view when a finger goes down and
 * stops it when the finger lifts. The animation is loaded once from a resource id in the
 * constructor.
 */
package ro.pelletix.music.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * This simple zoom out {@link android.view.View.OnTouchListener}
 * helps us reducing the amount of boilerplate code to set a simple
 * zoom out animation on touch
 */
public class OnTouchSimpleZoomOutAnimation implements View.OnTouchListener {

    private View mView;

    private final Animation mZoomOutAnimation;

    private UIUtils mUiUtils;

    public OnTouchSimpleZoomOutAnimation(View _view, Context _context, int _resId) {
        mView = _view;
        mZoomOutAnimation = AnimationUtils.loadAnimation(_context, _resId);

        mUiUtils = new UIUtils();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mView.startAnimation(mZoomOutAnimation);
                break;


            case MotionEvent.ACTION_UP:
                if (mView != null) {
                    mView.clearAnimation();
                    // The animate().cancel() call runs only when mUiUtils.canCancelAnimation()
                    // returns true.
                    if (mUiUtils.canCancelAnimation()) {
                        mView.animate().cancel();
                    }
                }

                break;
        }
        // Returning false leaves the event unconsumed, so the touched view's own click and press
        // handling still runs.
        return false;
    }
}
