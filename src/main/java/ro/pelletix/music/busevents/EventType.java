/*
 * Categories given to BusEvent subclasses; only the last three carry a string key.
 */
package ro.pelletix.music.busevents;

public enum EventType {
	USER,FRAGMENT, PLAYER_STREAMING_ERROR, 
	PLAYER_ERROR_RESTRICTED_SONG("song_is_restricted"), 
	PLAYER_ERROR_MULTIPLE_DEVICES("cannot_play_on_several_devices"),  
	PLAYER_ERROR_NOT_LOGGED_IN("not_logged_in");
	
	private String type;
	EventType (final String type){
		this.type = type;
	}
	
	EventType (){}

	/**
	 * Returns the key rather than the name, so it yields null for constants built without one.
	 */
	@Override
    public String toString(){
        return type;
    }
}
