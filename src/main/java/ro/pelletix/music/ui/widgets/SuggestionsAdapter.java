/*
 * Feeds a sticky-header list of search suggestions from a JSON array, where each entry's "class"
 * field decides both how the entry is drawn and which section header it falls under. Entries of
 * class "song" get a single row with title, artist, cover and an unavailable marker, and every
 * other entry is drawn as a grid of up to four tiles taken from its "list" array. getItemViewType,
 * getView, getHeaderId and getHeaderView each read "class" again from the same entry, so they
 * agree only while the array stays unchanged between those calls. Taps on a row or a tile go
 * through an ItemClickListener that hands the stored class and name to the hosting MainActivity.
 */
package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SuggestionsAdapter extends SearchAdapter 
                                implements StickyListHeadersAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Backing data read by every method; each index is one row, and its position also serves as
     * the row id.
     */
    private JSONArray mEntries;

    private static final int TYPE_SONG = 0;
    private static final int TYPE_GRID  = 1;

    /**
     * The context is used for inflating here and is also cast to MainActivity on every click, so
     * it must be that activity.
     */
    public SuggestionsAdapter(Context context, JSONArray entries) {
        mContext = context;
        this.mEntries = entries;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void setEntries(JSONArray entries) {
        // Only swaps the reference; rows already on screen keep their old content until the list
        // asks for views again.
        mEntries = entries;
    }

    /**
     * The two layouts are recycled separately, so a song row's convertView never arrives for a
     * grid entry or the other way round.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Any class other than "song" (artist, album or unknown) maps to the grid layout, the same
     * split getView makes.
     */
    public int getItemViewType(int position) {
        JSONObject current = (JSONObject) mEntries.getJSONObject(position);
        if("song".equals(current.getString("class")))
            return TYPE_SONG;
        return TYPE_GRID;
    }

    @Override
    public int getCount() {
        return mEntries.length();
    }

    @Override
    public Object getItem(int position) {
        return mEntries.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different entry once the array is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SongViewHolder sv_holder;
        GridViewHolder gv_holder;
        JSONObject current = (JSONObject) mEntries.getJSONObject(position);

        // Must match getItemViewType exactly, otherwise a recycled view's tag would be cast to the
        // wrong holder type.
        if("song".equals(current.getString("class"))) {
            // View lookups run once per inflated row; recycled rows reuse the views and listener
            // stored in the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_suggestion_song, parent, false);

                sv_holder = new SongViewHolder();
                sv_holder.artist = (TextView) convertView.findViewById(R.id.sugg_song_artist);
                sv_holder.title = (TextView) convertView.findViewById(R.id.sugg_song_title);
                sv_holder.cover = (NetworkImageView) convertView.findViewById(R.id.sugg_song_cover);
                sv_holder.unavailableIV = (ImageView) convertView.findViewById(R.id.sugg_song_unavailable);
                // One listener lives per row and is rebound on every bind below, so a recycled row
                // never reports the entry it showed before.
                sv_holder.listener = new ItemClickListener();

                convertView.setOnClickListener(sv_holder.listener);
                convertView.setTag(sv_holder);
            } else {
                sv_holder = (SongViewHolder) convertView.getTag();
            }

            sv_holder.title.setText(current.getString("title"));
            sv_holder.artist.setText(current.getString("artist"));
            // Only the presence of the "unavailable" key matters; its value is never read.
            sv_holder.unavailableIV.setVisibility(current.has("unavailable") ? View.VISIBLE : View.GONE);
            // The entry's "name" field is what reaches MainActivity as the id on click.
            sv_holder.listener.updateDetails(current.getString("class"), current.getString("name"));
            
            ImageUtils.load(
                    sv_holder.cover,
                    current.getString("cover_url"),
                    mContext.getResources().getDimensionPixelSize(R.dimen.sugg_song_cover)
            );
            
        } else {
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_suggestion_grid, parent, false);

                gv_holder = new GridViewHolder();

                gv_holder.covers[0] = (NetworkImageView) convertView.findViewById(R.id.sugg_grid_cover_1);
                gv_holder.covers[1] = (NetworkImageView) convertView.findViewById(R.id.sugg_grid_cover_2);
                gv_holder.covers[2] = (NetworkImageView) convertView.findViewById(R.id.sugg_grid_cover_3);
                gv_holder.covers[3] = (NetworkImageView) convertView.findViewById(R.id.sugg_grid_cover_4);

                gv_holder.unavailables[0] = (ImageView) convertView.findViewById(R.id.sugg_grid_unavailable_1);
                gv_holder.unavailables[1] = (ImageView) convertView.findViewById(R.id.sugg_grid_unavailable_2);
                gv_holder.unavailables[2] = (ImageView) convertView.findViewById(R.id.sugg_grid_unavailable_3);
                gv_holder.unavailables[3] = (ImageView) convertView.findViewById(R.id.sugg_grid_unavailable_4);
                
                gv_holder.titles[0] = (TextView) convertView.findViewById(R.id.sugg_grid_title_1);
                gv_holder.titles[1] = (TextView) convertView.findViewById(R.id.sugg_grid_title_2);
                gv_holder.titles[2] = (TextView) convertView.findViewById(R.id.sugg_grid_title_3);
                gv_holder.titles[3] = (TextView) convertView.findViewById(R.id.sugg_grid_title_4);

                gv_holder.containers[0] = (RelativeLayout) convertView.findViewById(R.id.sugg_grid_container_1);
                gv_holder.containers[1] = (RelativeLayout) convertView.findViewById(R.id.sugg_grid_container_2);
                gv_holder.containers[2] = (RelativeLayout) convertView.findViewById(R.id.sugg_grid_container_3);
                gv_holder.containers[3] = (RelativeLayout) convertView.findViewById(R.id.sugg_grid_container_4);

                // Listeners go on the four tile containers rather than the row, so each tile
                // reports its own entry.
                for(int i = 0; i < 4; i++) {
                    gv_holder.listeners[i] = new ItemClickListener();
                    gv_holder.containers[i].setOnClickListener(gv_holder.listeners[i]);
                } 

                convertView.setTag(gv_holder);
            } else{
                gv_holder = (GridViewHolder) convertView.getTag();
            }

            JSONArray complexSuggestionList = current.getJSONArray("list");
            int i;

            // Fills at most four tiles; a "list" with six items shows only the first four, and the
            // hiding loop below then runs zero times.
            for(i = 0; i < complexSuggestionList.length() && i < 4; i++) {
                JSONObject currentComplexObject = complexSuggestionList.getJSONObject(i);
                ImageUtils.load(
                        gv_holder.covers[i],
                        currentComplexObject.getString("cover_url"),
                        mContext.getResources().getDimensionPixelSize(R.dimen.sugg_song_cover)
                );
                gv_holder.titles[i].setText(currentComplexObject.getString("title"));
                // Visibility is set back to visible because a recycled row may have had this tile
                // hidden for a shorter list.
                gv_holder.containers[i].setVisibility(View.VISIBLE);
                gv_holder.listeners[i].updateDetails(
                    currentComplexObject.getString("class"),
                    currentComplexObject.getString("name")
                );
            }

            // Hides the unused tiles: with a two-item list, slots 2 and 3 become invisible and
            // their details are cleared to null. INVISIBLE keeps their space, so the remaining
            // tiles keep their positions.
            for(i = complexSuggestionList.length(); i < 4; i++) {
                gv_holder.containers[i].setVisibility(View.INVISIBLE);
                gv_holder.listeners[i].updateDetails(null, null);
            }

        }
        
        return convertView;

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_suggestion_header, null);

            holder = new HeaderViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.sugg_header_title);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        JSONObject current = mEntries.getJSONObject(position);

        // Mirrors getHeaderId: song, artist, and anything else labelled as albums.
        if(current.getString("class").equals("song")) {
            holder.title.setText(Utils.getContext().getString(R.string.section_songs));
        } else if(current.getString("class").equals("artist")) {
            holder.title.setText(Utils.getContext().getString(R.string.section_artists));
        } else {
            holder.title.setText(Utils.getContext().getString(R.string.section_albums));
        }

        return convertView;
    
    }

    /**
     * Consecutive entries sharing an id are grouped under one header: song gives 1, artist 2, and
     * album or any unknown class 3, so unknown entries join the albums section.
     */
    @Override
    public long getHeaderId(int position) {
        JSONObject current = (JSONObject) mEntries.getJSONObject(position);
        if(current.getString("class").equals("song")) {
            return 1;
        }
        if(current.getString("class").equals("artist")) {
            return 2;
        }
        if(current.getString("class").equals("album")) {
            return 3;
        }
        return 3;
    }

    class HeaderViewHolder {
        TextView title;
    }

    class SongViewHolder {
        TextView title;
        TextView artist;
        NetworkImageView cover;
        ItemClickListener listener;
        ImageView unavailableIV;
    } 

    class GridViewHolder {
        NetworkImageView covers[] = new NetworkImageView[4];
        TextView titles[] = new TextView[4];
        RelativeLayout containers[] = new RelativeLayout[4];
        ItemClickListener listeners[] = new ItemClickListener[4];
        ImageView unavailables[] = new ImageView[4];
    }

    /**
     * Holds the class and id of whatever entry its view currently shows; updateDetails runs on
     * each bind, and onClick forwards the pair unchanged.
     */
    public class ItemClickListener implements View.OnClickListener {

        String _class;
        String _id;

        public void updateDetails(String _class, String _id) {
            this._class = _class;
            this._id = _id;
        }

        @Override
        public void onClick(View v) {
            // Throws ClassCastException if the adapter was built with any other context.
            MainActivity activity = (MainActivity) mContext;
            activity.processSuggestion(_class, _id);
        }
        
    }
    
}
