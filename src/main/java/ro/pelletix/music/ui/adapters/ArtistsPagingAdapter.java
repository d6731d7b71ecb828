/*
 * Feeds a paging grid with Artist objects from the inherited items list, using the same cell
 * layout as the album grid. getView inflates or reuses a cell and shows the artist title, an album
 * count line, and a cover with the artist placeholder. It also gives the overflow button a fresh
 * OverflowClickListener holding the artist's id, favorite flag and title. A tap on that button
 * opens the artist menu of the one shared PopupMenuWindow.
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
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.Utils;

public class ArtistsPagingAdapter extends PagingBaseAdapter<Artist> {

    private PopupMenuWindow mPopup;
    private LayoutInflater mInflater;
    private ImageUtils imageUtils;

    public ArtistsPagingAdapter(Context context) {
        imageUtils = new ImageUtils();
        mPopup = new PopupMenuWindow(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the adapter's own list object, so edits to it show up in later getView calls.
     */
    public List<Artist> getItems() {

        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Artist getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // On the first use of a cell, it is inflated, its views are bound, a listener is attached,
        // and the holder is stored in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid, parent, false);
            holder = new ViewHolder(convertView);
            holder.listener = new OverflowClickListener();
            holder.overflow.setOnClickListener(holder.listener);
            convertView.setTag(holder);
        } else if (convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind, and updateDetails below loads it with this
        // position's artist.
        holder.listener = new OverflowClickListener();
        holder.overflow.setOnClickListener(holder.listener);

        // Update the views
        Artist currentArtist = items.get(position);

        holder.title.setText(currentArtist.getTitle());
        // For example, an artist with 12 albums gets "12 " followed by the section_albums string.
        // The string comes from the resources of Utils.getContext(), not from the inflater's
        // context.
        holder.noAlbums.setText(currentArtist.getCountAlbums() + " "
                + Utils.getContext().getResources().getString(R.string.section_albums));

        setupCover(holder, Utils.getContext(), currentArtist.getCoverUrl());

        holder.listener.updateDetails(currentArtist.getId(), currentArtist.isFavorite(), currentArtist.getTitle());

        return convertView;
    }

    /**
     * Shows blank_artist at once so a reused cell drops the old cover, then asks
     * ImageUtils.loadPicasso for the cover in the cover_medium size in pixels.
     */
    private void setupCover(ViewHolder holder, Context mContext, String cover_url) {

        int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.cover_medium);
        int placeHolderResId = R.drawable.blank_artist;
        if (holder.thumb != null) {
            holder.thumb.setImageResource(placeHolderResId);
        }

        ImageUtils.loadPicasso(holder.thumb, cover_url, placeHolderResId, imageSize);
    }

    /**
     * Private, so only this adapter creates it. It reads mPopup from the enclosing adapter.
     */
    private class OverflowClickListener implements View.OnClickListener {


        /**
         * The id of the artist shown in this item
         */
        private String artistId;

        private boolean isFavorited;

        private String artistTitle;

        public void updateDetails(String artistId, boolean isFavorited,
                                  String artistTitle) {
            this.artistId = artistId;
            this.isFavorited = isFavorited;
            this.artistTitle = artistTitle;
        }

        @Override
        public void onClick(View v) {
            // The favorite flag is inverted before it reaches showArtist.
            mPopup.showArtist(v, artistId, !isFavorited, artistTitle);
        }
    }

    /**
     * Static, because it reaches no adapter state. Its listener field is filled in by getView.
     */
    public static class ViewHolder {
        @BindView(R.id.grid_iv_thumb)
        SquareImageViewPicasso thumb;
        @BindView(R.id.grid_iv_unavailable)
        ImageView unavailable;
        @BindView(R.id.grid_tv_title)
        TextView title;
        @BindView(R.id.grid_tv_artist)
        TextView noAlbums;
        @BindView(R.id.grid_btn_overflow)
        ImageButton overflow;
        OverflowClickListener listener;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
