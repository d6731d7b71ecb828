/*
 * Shows artist rows from a cursor as grid items, using the same item layout as the album grid.
 * newView inflates a view, binds a ViewHolder, wires a per-view overflow listener and records the
 * view in a list exposed through getViews. bindView reads the row into an ArtistPayload and fills
 * the name, album count, unavailable badge and cover. It then refreshes the listener so the shared
 * popup menu opens for that artist.
 */
package ro.pelletix.music.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.model.ArtistPayload;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;

public class ArtistsCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private List<View> mViews;
    private ImageUtils imageUtils = new ImageUtils();

    public ArtistsCursorAdapter(Context context) {
        // The adapter starts with no cursor and without auto-requery; rows appear only once a
        // cursor is supplied.
        super(context, null, false);

        mInflater = LayoutInflater.from(context);
        // A single popup window serves every row; the listeners only feed it the clicked artist's
        // data.
        mPopup = new PopupMenuWindow(context);
        mViews = new ArrayList<>();
    }

    private PopupMenuWindow mPopup;

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.item_grid, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        holder.listener = new OverflowClickListener();
        holder.overflow.setOnClickListener(holder.listener);

        // Every newly inflated view is appended and never removed here, so the list grows with
        // each created row view until setViews replaces it.
        mViews.add(view);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view.getTag() != null) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            ArtistPayload payload = getAlbumPayload(cursor, context);
            holder.title.setText(payload.getArtistTitle());
            holder.noAlbums.setText(payload.getNoAlbums());
            // Column 6 is the unavailable flag; any non-zero value shows the badge.
            holder.unavailable.setVisibility(cursor.getInt(6) != 0 ? View.VISIBLE : View.GONE);

            setupCover(holder, context, payload.getCoverUrl());

            holder.listener.updateDetails(payload.getArtistId(), payload.getFavoriteId(),
                    payload.getArtistTitle());
        }
    }

    private void setupCover(final ViewHolder holder, Context context, String coverUrl) {
        final Resources res = context.getResources();
        int size = res.getDimensionPixelSize(R.dimen.cover_medium);
        // The artist placeholder is shown at once, so a recycled view never keeps the previous
        // artist's image while loading.
        final int defaultResource = R.drawable.blank_artist;

        if (null != holder.thumb) {
            holder.thumb.setImageResource(defaultResource);
        }

        imageUtils.loadPicasso(holder.thumb, coverUrl, defaultResource,
                size);
    }

    /**
     * Columns are read by fixed index: 1 is the artist id, 2 the name, 3 the cover URL, 4 the
     * album count, 5 the favorite id and 6 the unavailable flag. The count is joined to the albums
     * section label, so 4 becomes "4 " followed by that label.
     */
    private ArtistPayload getAlbumPayload(Cursor cursor, Context context) {
        String artistTitle = cursor.getString(2);
        String noAlbums = cursor.getInt(4) + " " +
                context.getResources().getString(R.string.section_albums);
        String coverUrl = cursor.getString(3);
        String artistId = cursor.getString(1);
        int favoriteId = cursor.getInt(5);
        int isUnavailable = cursor.getInt(6);

        return new ArtistPayload(artistTitle, noAlbums, coverUrl, artistId,
                favoriteId, isUnavailable);
    }

    public List<View> getViews() {
        return mViews;
    }

    public void setViews(List<View> views) {
        this.mViews = views;
    }

    /**
     * Being static, the holder keeps no reference to the adapter; the generated binding fills its
     * annotated fields.
     */
    public static class ViewHolder {
        @BindView(R.id.grid_iv_thumb) SquareImageViewPicasso thumb;
        @BindView(R.id.grid_iv_unavailable) ImageView unavailable;
        @BindView(R.id.grid_tv_title) TextView title;
        @BindView(R.id.grid_tv_artist) TextView noAlbums;
        @BindView(R.id.grid_btn_overflow) ImageButton overflow;

        OverflowClickListener listener;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class OverflowClickListener implements View.OnClickListener {

        private String artistId;
        private int favorited;
        private String artistTitle;

        public void updateDetails(String id, int fav, String artistT) {
            artistId = id;
            favorited = fav;
            artistTitle = artistT;
        }

        @Override
        public void onClick(View v) {
            // The third argument is true when the favorite id is zero or negative, for example 0
            // or -1, and false for any positive id.
            mPopup.showArtist(v, artistId, favorited <= 0, artistTitle);
        }
    }
}
