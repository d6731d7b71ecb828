/*
 * Handles the server reply to a follow change for a playlist, acting on the fragment reached
 * through listener.fragment. When a reply arrives with a false result, the UI is set to not
 * followed if it currently shows followed; a true result leaves the UI as it is. A failed request
 * flips the follow state the fragment shows.
 */
package ro.pelletix.music.ui;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.sync.responses.PlaylistFollow;

class PlaylistFollowCallback implements Callback<PlaylistFollow>
{

  final PlaylistFollowListener listener;

  PlaylistFollowCallback(PlaylistFollowListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onResponse(Response<PlaylistFollow> response, Retrofit retrofit)
  {
    if (response != null && response.body() != null) {
      if (!response.body().getResult()) {
        // Because the result is false in this branch, the UI is updated only when it shows the
        // playlist as followed.
        if (listener.fragment.isPlaylistFollowed != response.body().getResult()) {
          listener.fragment.setPlaylistFollowedUI(response.body().getResult());
        }
      }
    }
  }

  @Override
  public void onFailure(Throwable t)
  {
    listener.fragment.setPlaylistFollowedUI(!listener.fragment.isPlaylistFollowed);
  }

}
