package ro.pelletix.music.ui.radio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import ro.pelletix.music.util.UIUtils;

/**
 * Blurs the mini player's cover off the main thread and lays it under the bar as its background.
 */
class SongThumbTask extends AsyncTask<Void, Void, Bitmap> {

    private final SongThumbTarget target;

    private final Bitmap bitmap;

    SongThumbTask(SongThumbTarget target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return UIUtils.createBlurredImage(bitmap, target.task.slider.mRenderScript);
    }

    @Override
    protected void onPostExecute(Bitmap blurred) {
        Slider slider = target.task.slider;
        // The views are released once the radio screen is destroyed.
        if (slider.mPlayerContainer != null) {
            slider.mPlayerContainer.setBackgroundDrawable(
                    new BitmapDrawable(slider.mPlayerContainer.getResources(), blurred));
        }
    }
}
