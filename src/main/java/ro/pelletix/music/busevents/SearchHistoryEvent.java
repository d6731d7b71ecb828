package ro.pelletix.music.busevents;

/**
 * This class sends an bus event that will be used to update search history list
 */

public class SearchHistoryEvent {
	
}
