/*
 * Picasso target for a playlist thumbnail. When the bitmap loads and the fragment's mThumbIV still
 * exists, it shows the bitmap and starts a PlaylistThumbTask with it. A failed load and the
 * prepare step take no action.
 */
package ro.pelletix.music.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class PlaylistThumbTarget implements Target
{

  final PlaylistThumbHandler handler;

  PlaylistThumbTarget(PlaylistThumbHandler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
  {
    if (handler.fragment.mThumbIV != null) {
      handler.fragment.mThumbIV.setImageBitmap(bitmap);
      // THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of on the serial default
      // executor.
      new PlaylistThumbTask(this, bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }
  }

  @Override
  public void onBitmapFailed(Drawable errorDrawable)
  {

  }

  @Override
  public void onPrepareLoad(Drawable placeHolderDrawable)
  {

  }

}
