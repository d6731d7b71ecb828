package ro.pelletix.music.ui;

import ro.pelletix.music.sync.SyncServiceHelper;

/**
 * Sends the follow state the playlist screen now shows to the server (and the local row).
 * PlaylistFollowCallback then puts the screen right if the server refuses or cannot be reached.
 */
class PlaylistFollowListener implements Runnable
{

  final PlaylistFragment fragment;

  PlaylistFollowListener(PlaylistFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    SyncServiceHelper.trySyncPlaylistFollowState(fragment.mPlaylistId, fragment.isPlaylistFollowed,
        new PlaylistFollowCallback(this));
  }

}
