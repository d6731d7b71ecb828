package ro.pelletix.music.busevents;

import org.json.me.JSONArray;

/**
 * This event is sent to the view that displays the search results and carries
 * those results.
 */
public class SearchResultsEvent {

	private JSONArray searchResults;

	/**
	 * The array is stored without copying, so later changes to it by either side are visible to
	 * both.
	 */
	public SearchResultsEvent(final JSONArray searchResults) {
		this.searchResults = searchResults;
	}

	public JSONArray getSearchResults() {
		return searchResults;
	}

	public void setSearchResults(final JSONArray searchResults) {
		this.searchResults = searchResults;
	}
}
