package ro.pelletix.music.zongaplayer.player;

/**
 * Posted on each player state change, with the new Player.STATE_* value.
 */
public class PlayerStateEvent {

    private final int mPlaybackState;

    public PlayerStateEvent(int playbackState) {
        mPlaybackState = playbackState;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }
}
