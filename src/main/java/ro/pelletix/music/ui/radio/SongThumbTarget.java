/*
 * Receives the bitmap Picasso loads for a slider's song thumbnail, shows it in the thumbnail view,
 * and starts a SongThumbTask with it when the player container is bound. It reaches the slider
 * through the LoadImageThumbAsyncTask it was built with.
 */
package ro.pelletix.music.ui.radio;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ro.pelletix.music.util.LogUtils;

class SongThumbTarget implements Target {
    final Slider.LoadImageThumbAsyncTask task;

    SongThumbTarget(Slider.LoadImageThumbAsyncTask loadImageThumbAsyncTask) {
        task = loadImageThumbAsyncTask;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        // Nothing happens once the thumbnail view has been cleared or when no bitmap arrived.
        if (task.slider.mSongThumb != null && bitmap != null) {
            task.slider.mSongThumb.setImageBitmap(bitmap);
            if (task.slider.mPlayerContainer == null) {
                LogUtils.LOGE("CONTAINER", "container");
            } else {
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                new SongThumbTask(this, bitmap)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
