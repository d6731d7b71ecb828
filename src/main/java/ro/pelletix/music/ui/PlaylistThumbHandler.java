package ro.pelletix.music.ui;

import com.squareup.picasso.Picasso;

import ro.pelletix.music.util.Utils;

/**
 * Loads the playlist cover into the playlist screen's thumbnail through PlaylistThumbTarget, which
 * also has the blurred backdrop made from it.
 */
class PlaylistThumbHandler
{

  final PlaylistFragment fragment;

  /**
   * Picasso keeps only a weak reference to its targets, so the pending one is held here.
   */
  private PlaylistThumbTarget mTarget;

  PlaylistThumbHandler(PlaylistFragment fragment)
  {
    this.fragment = fragment;
  }

  /**
   * A playlist made on the device has no cover yet (an empty url).
   */
  void load(String coverUrl)
  {
    if (!coverUrl.isEmpty()) {
      mTarget = new PlaylistThumbTarget(this);
      Picasso.with(Utils.getContext()).load(coverUrl).into(mTarget);
    }
  }

}
