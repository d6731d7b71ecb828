package ro.pelletix.music.busevents;

/**
 * Posted when a playlist is followed or unfollowed, so lists of playlists can reload. Carries no
 * data.
 */
public class FollowEvent {
}
