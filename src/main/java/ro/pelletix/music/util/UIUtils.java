/*
 * Static helpers for the app's views. They cover asset typefaces that are loaded once and applied
 * to text views, toasts and guarded activity launches, duration text, grid cell sizing from
 * dimension resources, density scaling, a RenderScript blur, and mapping a cover URL to a locally
 * stored image file. Most helpers reach resources and system services through Utils.getContext(),
 * so that context must be ready before they are called. The two rotate-animation methods work as a
 * pair on the same ImageView: one starts an endless spin and the other clears it.
 */
package ro.pelletix.music.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.GridLayout;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ro.pelletix.music.R;

/**
 * Collection of utility methods for all things UI.
 */
public class UIUtils {

    private static StyleSpan sBoldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
    private static final long sAppLoadTime = System.currentTimeMillis();

    public static final int ROTATE_ANIMATION_DURATION = 700;

    private static Typeface robotoLightTypeface;
    private static Typeface robotoMediumTypeface;
    private static Typeface robotoRegularTypeface;
    private static Typeface robotoBoldTypeFace;

    /**
     * Loads the light face from assets on the first call and keeps it in the static field, so
     * later calls reuse one Typeface; the three sibling getters follow the same pattern with their
     * own asset files.
     */
    private static Typeface getRobotoLightTypeface() {
        if (robotoLightTypeface == null)
            robotoLightTypeface = Typeface.createFromAsset(Utils.getContext()
                    .getAssets(), "Roboto-Light.ttf");
        return robotoLightTypeface;
    }

    public static Typeface getRobotoMediumTypeface() {
        if (robotoMediumTypeface == null)
            robotoMediumTypeface = Typeface.createFromAsset(Utils.getContext()
                    .getAssets(), "Roboto-Medium.ttf");

        return robotoMediumTypeface;
    }

    private static Typeface getRobotoRegularTypeface() {
        if (robotoRegularTypeface == null)
            robotoRegularTypeface = Typeface.createFromAsset(Utils.getContext()
                    .getAssets(), "Roboto-Regular.ttf");
        return robotoRegularTypeface;
    }

    private static Typeface getRobotoBoldTypeface() {
        if (robotoBoldTypeFace == null)
            robotoBoldTypeFace = Typeface.createFromAsset(Utils.getContext()
                    .getAssets(), "Roboto-Bold.ttf");
        return robotoBoldTypeFace;

    }

    /**
     * When no installed activity can handle the intent, the ActivityNotFoundException is caught
     * and a short toast is shown instead of the exception reaching the caller.
     */
    public static void safeOpenLink(Context context, Intent linkIntent) {
        try {
            context.startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't open link", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Shows a string resource as a toast on the application context; duration is
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToastMessage(int resId, int duration) {
        Toast.makeText(Utils.getContext(), resId, duration).show();
    }

    /**
     * Minutes come from whole seconds truncated and are padded to at least two digits, with no
     * hour field: 125 gives "02:05" and 3725 gives "62:05"; Locale.ENGLISH keeps the digits ASCII
     * on any device locale.
     */
    public static String formatSecondsToDuration(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.SECONDS.toMinutes(seconds),
                seconds % 60);
    }

    public static void setRobotoLightTypeface(TextView mTextView) {
        mTextView.setTypeface(UIUtils.getRobotoLightTypeface());
    }

    public static void setRobotoMediumTypeface(TextView mTextView) {
        mTextView.setTypeface(UIUtils.getRobotoMediumTypeface());
    }

    public static void setRobotoBoldTypeface(TextView mTextView) {
        mTextView.setTypeface(UIUtils.getRobotoBoldTypeface());
    }

    public static void setRobotoRegularTypeface(TextView mTextView) {
        mTextView.setTypeface(UIUtils.getRobotoRegularTypeface());
    }

    /**
     * Uses the highlighted favorite drawable when isFavorite is true and the plain one otherwise.
     */
    public static void updateFavoriteButtonDrawable(ImageButton toUpdate,
                                                    boolean isFavorite) {
        if (isFavorite) {
            toUpdate.setImageDrawable(Utils.getContext().getResources()
                    .getDrawable(R.drawable.player_b_fav_h));
        } else {
            toUpdate.setImageDrawable(Utils.getContext().getResources()
                    .getDrawable(R.drawable.player_b_fav));
        }
    }

    public static void setAndStartAnimation(View v, Animation anim) {
        v.setAnimation(anim);
        v.startAnimation(anim);
    }

    /**
     * Returns at once when Utils.hasICS() is true; otherwise it reads the window's private scroll
     * listener by reflection and replaces it with a wrapper. Any reflection failure is caught and
     * printed, and the listener is then left as it was.
     */
    public static void fixGingerbreadNullError(final PopupWindow window) {
        if (Utils.hasICS())
            return;
        try {
            // Get private mAnchor field
            final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
            anchorField.setAccessible(true);

            Field listenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
            listenerField.setAccessible(true);
            final ViewTreeObserver.OnScrollChangedListener originalListener =
                    (ViewTreeObserver.OnScrollChangedListener) listenerField.get(window);

            // Only forward scroll changes while the anchor view is still alive
            ViewTreeObserver.OnScrollChangedListener newListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    try {
                        WeakReference<View> mAnchor = (WeakReference<View>) anchorField.get(window);
                        // The anchor is held through a WeakReference, so the captured listener is
                        // called only while that field is set and its view has not been collected;
                        // otherwise the scroll event is dropped.
                        if (mAnchor != null && mAnchor.get() != null) {
                            originalListener.onScrollChanged();
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            };
            listenerField.set(window, newListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * margin, topMarginResId and heightResId are dimension resource ids, while gridWidth is in
     * pixels. A topMarginResId of 0 gives no top margin, and a heightResId that is not positive
     * leaves the default height of the params.
     */
    public static GridLayout.LayoutParams computeLayoutParam(
            GridLayout layout, int margin,
            boolean leftRightMargin, int topMarginResId, int gridWidth,
            int heightResId) {
        GridLayout.LayoutParams param = new GridLayout.LayoutParams();

        // Set margins.
        int topMargin = 0;
        int d = Utils.getContext().getResources().getDimensionPixelSize(margin);
        if (topMarginResId != 0) {
            topMargin = Utils.getContext().getResources()
                    .getDimensionPixelSize(topMarginResId);
        }
        // The left margin is applied only when leftRightMargin is set; the right and bottom
        // margins are always d.
        param.setMargins(leftRightMargin ? d : 0, topMargin, d, d);

        //      Set width
        // The width is computed by subtracting the total margin space from the
        // total available width, and dividing the remaining space equally among
        // the columns.
        int totalMarginSpace = (layout.getColumnCount() + 1) * d;
        // Each column gets an equal share after one margin per column plus the outer edge is
        // removed: with 3 columns, d = 10 and gridWidth = 340, the margins total 40 and width is
        // 100. Integer division drops any remainder, and the layout needs at least one column.
        param.width = (gridWidth - totalMarginSpace) / layout.getColumnCount();

        // Set height.
        if (heightResId > 0) {
            param.height = Utils.getContext().getResources()
                    .getDimensionPixelSize(heightResId);
        }
        return param;
    }

    /**
     * Scales by display density and truncates toward zero: density 2.0 turns 24 into 48, and
     * density 1.5 turns 5 into 7.
     */
    public static int computeDimension(int px) {
        float density = Utils.getResources().getDisplayMetrics().density;
        return (int) (density * px);
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) Utils.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * A case-sensitive substring test on the device name from Utils selects the song placeholder;
     * any other name gets the lockscreen placeholder.
     */
    public static int getLockscreenPlaceholderDrawableId() {
        String str = Utils.getDeviceName();
        if (str.contains("htc"))
            return R.drawable.song_placeholder;

        return R.drawable.lockscreen_placeholder;
    }

    /**
     * Returns the input unchanged when either argument is null. The bitmap is re-encoded as a JPEG
     * at quality 5 and decoded back, so the blur runs on a new, heavily compressed copy and the
     * caller's bitmap is not written to.
     */
    public static Bitmap createBlurredImage(Bitmap bitmap, RenderScript rs) {
        if (rs == null || bitmap == null)
            return bitmap;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 5, outStream);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outStream.toByteArray());
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));
            // 25 is the largest radius ScriptIntrinsicBlur accepts; the blurred pixels are then
            // copied back into the decoded bitmap, whose layout must match the four-byte U8_4
            // element.
            script.setRadius(25f);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } catch (Exception e) {
            // On failure, whichever bitmap the variable holds is returned, which is the decoded
            // copy if decoding already succeeded.
            return bitmap;
        }
    }

    /**
     * Turns a remote cover URL into a file URI when a cached copy exists, and otherwise returns
     * coverUrl unchanged. The file name comes from ImageUtils.encodeImageUrl and is looked up
     * first in the app's external pictures directory (the external storage root below API 8), then
     * in the .Pelletix/image_cache folder of external storage.
     */
    public static String getAdapterCoverUrl(String coverUrl) {
        File file;
        if (Build.VERSION.SDK_INT >= 8) {
            file = Utils.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            file = Environment.getExternalStorageDirectory();
        }

        String fileName = null;
        String cachePath;
        // getExternalFilesDir can return null when external storage is unavailable; fileName then
        // stays null and only the second location is checked.
        if (file != null) {
            cachePath = file.getAbsolutePath() + File.separator + ImageUtils.encodeImageUrl(coverUrl);
            fileName = cachePath;
        }

        File toDisplay = null;
        if (fileName != null) {
            toDisplay = new File(fileName);
        }

        if (toDisplay != null && toDisplay.exists()) {
            Uri fileParsed = Uri.fromFile(new File(fileName));
            return fileParsed.toString();
        } else {
            String old = "///" + Environment.getExternalStorageDirectory()
                    + "/.Pelletix/image_cache/" + ImageUtils.encodeImageUrl(coverUrl);
            File oldFile = new File(old);
            if (oldFile != null) {
                if (oldFile.exists()) {
                    Uri fileParsed = Uri.fromFile(new File(old));
                    return fileParsed.toString();
                }

            }
        }
        return coverUrl;
    }

    /**
     * Turns the view once every ROTATE_ANIMATION_DURATION ms around its own center, at constant
     * speed because of the linear interpolator, and repeats until cleared; a null view is ignored.
     */
    public void startRotateAnimation(ImageView v) {
        RotateAnimation rotate = new RotateAnimation(
                0,
                360,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(ROTATE_ANIMATION_DURATION);
        if (v != null) {
            v.startAnimation(rotate);
        }
    }

    /**
     * Clears the view animation started above, and also cancels any ViewPropertyAnimator run when
     * canCancelAnimation reports API level 14 or higher.
     */
    public void stopRotateAnimation(ImageView v) {
        if (v != null) {
            v.clearAnimation();
            if (canCancelAnimation()) {
                v.animate().cancel();
            }
        }
    }

    public boolean canCancelAnimation() {
        return Build.VERSION.SDK_INT >= 14;
    }

}
