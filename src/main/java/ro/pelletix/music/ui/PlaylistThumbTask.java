package ro.pelletix.music.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import ro.pelletix.music.util.UIUtils;

/**
 * Blurs the loaded playlist cover off the main thread and shows it as the backdrop behind the
 * playlist header. Without RenderScript the cover is shown unblurred.
 */
class PlaylistThumbTask extends AsyncTask<Bitmap, Void, Bitmap>
{

  private final PlaylistThumbTarget target;

  private final Bitmap bitmap;

  PlaylistThumbTask(PlaylistThumbTarget target, Bitmap bitmap)
  {
    this.target = target;
    this.bitmap = bitmap;
  }

  @Override
  protected Bitmap doInBackground(Bitmap... params)
  {
    return UIUtils.createBlurredImage(bitmap, target.handler.fragment.rs);
  }

  @Override
  protected void onPostExecute(Bitmap blurred)
  {
    // The view is gone once the fragment's view has been destroyed.
    if (target.handler.fragment.mThumbBackgroundIV != null) {
      target.handler.fragment.mThumbBackgroundIV.setImageBitmap(blurred);
    }
  }

}
