package ro.pelletix.music.ui;

import ro.pelletix.music.sync.api.PelletixApiHelper;

/**
 * Sends the follow state the playlist screen now shows to the server. PlaylistFollowCallback then
 * puts the screen right if the server refuses or cannot be reached.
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
    // The flag asks for an unfollow, so it is the opposite of the shown state.
    PelletixApiHelper.getInstance().setFollowPlaylist(new PlaylistFollowCallback(this), fragment.mPlaylistId,
        !fragment.isPlaylistFollowed);
  }

}
