/*
 * Wires a search field and a sort spinner found in a given content view, and forwards user changes
 * to the abstract callbacks that subclasses implement. Typing normalizes the query into the stored
 * filter, then reports it, plus a separate cleared callback when it becomes empty. Focus changes
 * on the search field show or hide the soft keyboard and update isFocused, and touching the
 * spinner clears that focus. The spinner lists a header label and then three sort labels, which
 * are mapped to SortOrder; the callback runs only when the order actually changes.
 */
package ro.pelletix.music.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

/**
 * A UI widget for selecting and filtering
 */
public abstract class SortAndFilterController {
    private SearchView filterText;
    private Spinner sortButton;
    private boolean isFocused;

    /**
     * The available sort orders
     */
    public enum SortOrder {
        /**
         * Cycle order for next is DEFAULT, TITLE, ARTIST, then back to DEFAULT.
         */
        DEFAULT, TITLE,ARTIST;

        public SortOrder next() {
            SortOrder order=DEFAULT;
            switch (this) {
				case DEFAULT:
					order = TITLE;
					break;
				case TITLE:
					order = ARTIST;
					break;
				case ARTIST:
					order = DEFAULT;
					break;

				default:
					order = DEFAULT;
					break;
			}
            return order;
        }
        /**
         * Matches the enum constant names; any other text maps to DEFAULT, and a null argument
         * throws because equals is called on it.
         */
        public static SortOrder fromString(String order){
        	return (order.equals(DEFAULT.toString())) ? DEFAULT :
        		   (order.equals(TITLE.toString()))   ? TITLE :
        		   (order.equals(ARTIST.toString()))   ? ARTIST : DEFAULT;
        }
        /**
         * Matches the localized spinner labels instead of the names and returns null when nothing
         * matches, as for the header label at index 0.
         */
        public static SortOrder compareString(String order){
        	return (order.equals(Utils.getResources().getString(R.string.sort_default).toString())) ? DEFAULT :
        		(order.equals(Utils.getResources().getString(R.string.sort_title).toString()))   ? TITLE :
        		(order.equals(Utils.getResources().getString(R.string.sort_artist).toString()))   ? ARTIST : null;
        }
    }

    private SortOrder order = SortOrder.DEFAULT;

    private String filter = "";
	private class CustomSpinnerAdapter extends ArrayAdapter<String> {
	    LayoutInflater inflater;
	    private ArrayList<String> data;
        public CustomSpinnerAdapter(ArrayList<String> objects) {
	        super(Utils.getContext(), R.layout.favorite_spinner_row,objects);
	        data=objects;
	        inflater = (LayoutInflater) Utils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	View row = inflater.inflate(R.layout.favorite_spinner_row_expanded, parent, false);
	    	TextView tvCategory = (TextView) row.findViewById(R.id.favorite_type);
	    	ImageView checked=(ImageView) row.findViewById(R.id.favorite_checked);
	    	// Puts a check mark on the label of the current order; the header label maps to null
	    	// and so is never checked.
	    	if (getSortOrder().equals(SortOrder.compareString(data.get(position)))){
	    		checked.setVisibility(View.VISIBLE);
	    	}
	    	else
	    		checked.setVisibility(View.INVISIBLE);

            tvCategory.setText(data.get(position).toString());
            // Index 0 is the "sort by" header, drawn grey and not clickable or focusable so it
            // looks like a title, not an option.
            if(position==0){
            	tvCategory.setTextColor(getContext().getResources().getColor(R.color.gray_grid_text));
            	row.setClickable(false);
            	row.setFocusable(false);
            }
            return row;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        return getCustomView(position, convertView, parent);
	    }

	    public View getCustomView(int position, View convertView, ViewGroup parent) {
	        // The closed spinner shows the same row layout for every position; the sort state is
	        // shown by the background icon that setSortOrder sets instead.
	        View row = inflater.inflate(R.layout.favorite_spinner_row, parent, false);
	        return row;
	    }
	}
    /**
     * Creates a new listener for keeping track of both the sort button & the filtering text
     */
    public SortAndFilterController(View content) {
        // The content view must contain both the filter_text and sort_button views. getActivity is
        // called here, during construction, so an implementation must not rely on fields that the
        // subclass sets in its own constructor.
        filterText = (SearchView) content.findViewById(R.id.filter_text);
        sortButton = (Spinner) content.findViewById(R.id.sort_button);
        String filterHint = getActivity().getString(R.string.filter_songs_placeholder);
        filterText.setQueryHint(filterHint);
        EditText queryTextView = (EditText) filterText.findViewById(R.id.search_src_text);
        queryTextView.setTextColor(Utils.getContext().getResources().getColor(R.color.color_black));

        // Expands the search field so it is always shown, then clears focus so the keyboard does
        // not open right away.
        filterText.onActionViewExpanded();
        filterText.clearFocus();
        filterText.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                // Returning true stops SearchView from running its own close handling, so the
                // field stays expanded.
                return true;
            }
        });
        filterText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onFilterFocused();
                // Returning false lets the touch go on to normal handling, so focus and typing
                // still work; onFilterFocused can run here and again when focus is gained.
                return false;
            }
        });



        filterText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The filter is trimmed and lower-cased, so "  Rock " is stored as "rock";
                // whitespace alone becomes empty.
                filter = filterText.getQuery().toString().trim().toLowerCase();
                onFilterTextChanged(filter);
                if(filter.length()==0){
                    // On an empty query, subclasses get onFilterTextChanged with the empty string
                    // first and then onFilterTextCleared.
                    onFilterTextCleared();
                }
                return false;
            }
        });
        filterText.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The soft keyboard follows focus: shown on gain, hidden on loss, with isFocused
                // kept in step.
                if(hasFocus){
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v.findFocus(), 0);
                    onFilterFocused();
                    isFocused=true;
                }else{
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    isFocused=false;
                }
            }
        });
        final ArrayList<String> spinnerData= new ArrayList<String>();
        getActivity().getString(R.string.sort_default);
        String sortHint = getActivity().getString(R.string.sort_default);
        final String sortTitle = getActivity().getString(R.string.sort_title);
        final String sortArtist = getActivity().getString(R.string.sort_artist);
        // Spinner entries are the header label at index 0, then the default, title and artist
        // labels at 1, 2 and 3, matching the positions used in onItemSelected.
        spinnerData.add(getActivity().getString(R.string.sort_menu_title));
	    spinnerData.add(sortHint);
	    spinnerData.add(sortTitle);
		spinnerData.add(sortArtist);

	    sortButton.setAdapter(new CustomSpinnerAdapter(spinnerData));
		sortButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing focus from the search field triggers its focus listener, which hides
				// the keyboard before the spinner opens.
				filterText.clearFocus();
				return false;
			}
		});
        sortButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,int pos, long id) {
                // Position 0 is the header label and is ignored; other labels map to a SortOrder,
                // with anything that is not the title or artist label taken as DEFAULT.
                if(pos != 0){
                String selectedItem = spinnerData.get(pos).toString(); // selected item
                SortOrder sel=(selectedItem.equals(sortTitle))?SortOrder.TITLE:
                    (selectedItem.equals(sortArtist))?SortOrder.ARTIST:SortOrder.DEFAULT;
	                // The callback runs only on a real change; picking the current order again
	                // does nothing.
	                if(sel!=order){
	                    setSortOrder(sel);
	                    onSortOrderChanged(order);
	                }
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> v) {
            }
        });

    }


    /**
     * Set whether the sort button and filter view are enabled.
     * The state of the buttons is changed to the provided enabled value
     * @param enabled True if this view is enabled, false otherwise.
     */
    public void setEnabled(boolean enabled) {
        sortButton.setEnabled(enabled);
	    filterText.setEnabled(enabled);
        // The inner text box of the SearchView is toggled as well so typing also follows the
        // enabled state.
        EditText searchViewEditText = (EditText)filterText.findViewById(R.id.search_src_text);
	    searchViewEditText.setEnabled(enabled);
    }

    /**
     * @return True if the filter text view has focus
     */
    public boolean isFocused() {
    return isFocused;
    }

    /**
     * @return The current sort order
     */
    public SortOrder getSortOrder() {
        return order;
    }

    /**
     * Sets the sort order and updates the sort button icon accordingly
     * @param orders The new sort order
     */
    public void setSortOrder(SortOrder orders) {
        order = orders;
        getActivity();
        int iconId;
		// The sort icon is blue for any order other than DEFAULT and black for DEFAULT.
		iconId = (order!=SortOrder.DEFAULT)?R.drawable.ic_sort_blue_48dp:R.drawable.ic_sort_black_48dp;
	    sortButton.setBackgroundResource(iconId);

    }

    /**
     * @return See {@link #filter}
     */
    public String getFilter() {
        return filter;
    }

    /**
     * @return True if including any filtering
     */
    public boolean isFiltered() {
        // Because the stored filter is trimmed, a query of spaces alone does not count as
        // filtered.
        return filter.length() > 0;
    }

    /**
     * Called when the sort order is changed through the button
     */
    abstract public void onSortOrderChanged(SortOrder order);

    /**
     * Called when the filter text is changed
     */
    abstract public void onFilterTextChanged(String filter);

    /**
     * Called when the filter text becomes empty
     */
    abstract public void onFilterTextCleared();

    /**
     * Called when the filter text is touched or gains focus
     */
    public void onFilterFocused(){};

    /**
     * @return The activity containing the views
     */
    abstract public Activity getActivity();

    /**
     * @return The filter editText
     */
    public SearchView getFilterText() {
        return filterText;
    }
}
