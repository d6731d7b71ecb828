/*
 * Feeds a paging grid with Album objects held in the inherited items list. getView inflates or
 * reuses a grid cell, fills in its title, artist name and cover, and gives the cell a fresh
 * OverflowClickListener loaded with that album's ids, favorite flag and title. Tapping the
 * overflow button opens the single shared PopupMenuWindow for the album whose data that listener
 * last received. Positions map directly to list indexes, so items must hold every position the
 * grid asks for.
 */
package ro.pelletix.music.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.paging.gridview.PagingBaseAdapter;

import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Album;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;

public class AlbumsPagingAdapter extends PagingBaseAdapter<Album> {

    private PopupMenuWindow mPopup;
    private LayoutInflater mInflater;
    private ImageUtils imageUtils;

    public AlbumsPagingAdapter(Context context) {
        imageUtils = new ImageUtils();
        mPopup = new PopupMenuWindow(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the adapter's own list object, not a copy, so changes made through it affect later
     * getView calls.
     */
    public List<Album> getItems() {

        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Album getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an album's id changes whenever items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means no recycled cell is available. The cell is inflated, its views
        // are bound, the typefaces are set once, and the holder is stored in the tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid, parent, false);
            holder = new ViewHolder(convertView);
            holder.listener = new OverflowClickListener();
            holder.overflow.setOnClickListener(holder.listener);
            UIUtils.setRobotoMediumTypeface(holder.title);
            UIUtils.setRobotoRegularTypeface(holder.artist);
            convertView.setTag(holder);
        } else if (convertView.getTag() != null) {
            // For a recycled cell, the holder stored in its tag is reused instead of looking the
            // views up again.
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind and then loaded by updateDetails below. The
        // overflow button therefore always carries the listener that holds the album now shown.
        holder.listener = new OverflowClickListener();
        holder.overflow.setOnClickListener(holder.listener);

        // Update the views
        Album currentAlbum = items.get(position);

        holder.title.setText(currentAlbum.getTitle());
        // getArtist() must be non-null for every album shown in this grid.
        holder.artist.setText(currentAlbum.getArtist().getTitle());

        setupCover(holder, Utils.getContext(), currentAlbum.getCoverUrl());

        // Passes the artist id and then the album id, matching the parameter order of
        // updateDetails.
        holder.listener.updateDetails(currentAlbum.getArtist().getId(), currentAlbum.getId(), currentAlbum.isFavorite(),
                currentAlbum.getTitle());

        return convertView;
    }

    /**
     * Resets the thumbnail to the placeholder first, so a recycled cell stops showing the previous
     * cover before loadPicasso is called. It then passes the url and the cover_medium size in
     * pixels.
     */
    private void setupCover(ViewHolder holder, Context mContext, String cover_url) {

        int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.cover_medium);
        int placeHolderResId = R.drawable.blank_album;
        if (holder.thumb != null) {
            holder.thumb.setImageResource(placeHolderResId);
        }

        ImageUtils.loadPicasso(holder.thumb, cover_url, placeHolderResId, imageSize);
    }

    /**
     * Remembers the album the cell currently shows, so that a tap can open that album's menu.
     */
    public class OverflowClickListener implements View.OnClickListener {


        /**
         * The id of the artist this album belongs to
         */
        private String artistId;

        private boolean isFavorited;

        private String albumId;

        private String albumTitle;

        public void updateDetails(String artistId, String albumId, boolean isFavorited,
                                  String albumTitle) {
            this.artistId = artistId;
            this.isFavorited = isFavorited;
            this.albumId = albumId;
            this.albumTitle = albumTitle;
        }

        @Override
        public void onClick(View v) {
            // showAlbum receives the album id before the artist id, and the favorite flag is
            // inverted before it is passed.
            mPopup.showAlbum(v, albumId, artistId, !isFavorited, false, albumTitle);
        }
    }

    public class ViewHolder {
        @BindView(R.id.grid_iv_thumb)
        SquareImageViewPicasso thumb;
        @BindView(R.id.grid_iv_unavailable)
        ImageView unavailable;
        @BindView(R.id.grid_tv_title)
        TextView title;
        @BindView(R.id.grid_tv_artist)
        TextView artist;
        @BindView(R.id.grid_btn_overflow)
        ImageButton overflow;
        /**
         * Set by getView, not by ButterKnife.
         */
        OverflowClickListener listener;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
