package ro.pelletix.music.ui.widgets;

import android.widget.BaseAdapter;

import org.json.me.JSONArray;

/**
 * Base of the adapters that show search answers as JSON entries; each new answer replaces the
 * entries as a whole.
 */
public abstract class SearchAdapter extends BaseAdapter {

    public abstract void setEntries(JSONArray entries);
}
