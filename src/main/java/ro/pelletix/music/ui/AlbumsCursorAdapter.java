/*
 * Shows album rows from a cursor as grid items. newView inflates the item layout, binds a
 * ViewHolder, attaches a per-view overflow listener and stores the holder as the view's tag.
 * bindView then reads the current row by column index into an AlbumPayload and fills the title,
 * artist, cover and unavailable badge. It also pushes the row's ids into that view's listener, so
 * the shared popup opens for the album the view currently shows.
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

import ro.pelletix.music.R;
import ro.pelletix.music.model.AlbumPayload;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UIUtils;

public class AlbumsCursorAdapter extends CursorAdapter {

    private static final String TAG = LogUtils.makeLogTag(AlbumsCursorAdapter.class);
    private LayoutInflater mInflater;
    private PopupMenuWindow mPopup;
    private ImageUtils imageUtils = new ImageUtils();

    public AlbumsCursorAdapter(Context ctx) {
        // The adapter starts with no cursor and no auto-requery, so no rows appear until a cursor
        // is supplied.
        super(ctx, null, false);

        mInflater = LayoutInflater.from(ctx);
        // One popup window is shared by every row; each listener only supplies its album's data
        // when clicked.
        mPopup = new PopupMenuWindow(ctx);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(
                R.layout.item_grid, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        // Each inflated view gets its own listener instance. bindView updates it on every rebind
        // instead of replacing it.
        holder.listener = new OverflowClickListener();
        holder.overflow.setOnClickListener(holder.listener);
        UIUtils.setRobotoMediumTypeface(holder.title);
        UIUtils.setRobotoRegularTypeface(holder.artist);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views without a holder tag are left untouched.
        if(view.getTag() != null){
            final ViewHolder holder = (ViewHolder)view.getTag();
            AlbumPayload payload = getAlbumPayload(cursor);
            holder.title.setText(payload.getAlbumTitle());
            holder.artist.setText(payload.getArtistTitle());
            setupCover(holder, context, payload.getCoverUrl());
            // Column 8 is the unavailable flag. Any non-zero value shows the badge: for example, 1
            // shows it and 0 hides it.
            holder.unavailable.setVisibility(cursor.getInt(8) != 0 ? View.VISIBLE : View.GONE);
            holder.listener.updateDetails(payload.getArtistId(), payload.getAlbumId(),
                    payload.getFavoriteId(), payload.getAlbumTitle());
        }
    }

    /**
     * Columns are read by fixed index: 1 is the album id, 2 the album title, 3 the cover URL, 4
     * the artist title, 5 the artist id, 6 the favorite id and 8 the unavailable flag. The
     * cursor's projection must keep this order.
     */
    private AlbumPayload getAlbumPayload(Cursor cursor){
        String albumTitle = cursor.getString(2);
        String artistTitle = cursor.getString(4);
        String albumId = cursor.getString(1);
        int favoriteId = cursor.getInt(6);
        String artistId = cursor.getString(5);
        String coverUrl = cursor.getString(3);
        int isUnavailable = cursor.getInt(8);

        return new AlbumPayload(artistTitle, artistId, albumTitle, albumId,
                                favoriteId, coverUrl, isUnavailable);
    }

    private void setupCover(final ViewHolder holder, Context context, String coverUrl) {
        final Resources res = context.getResources();
        int size = res.getDimensionPixelSize(R.dimen.cover_medium);
        final int defaultResource = R.drawable.blank_album;
        // The placeholder is set first so a recycled view does not keep the previous album's cover
        // while the new image loads.
        if (null != holder.thumb) {
            holder.thumb.setImageResource(defaultResource);
        }
        imageUtils.loadPicasso(holder.thumb, coverUrl,
                defaultResource, size);
    }

    public class ViewHolder {
        @BindView(R.id.grid_iv_thumb) SquareImageViewPicasso thumb;
        @BindView(R.id.grid_tv_title) TextView title;
        @BindView(R.id.grid_tv_artist) TextView artist;
        @BindView(R.id.grid_btn_overflow) ImageButton overflow;
        @BindView(R.id.grid_iv_unavailable) ImageView unavailable;

        OverflowClickListener listener;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public class OverflowClickListener implements View.OnClickListener {

        private String artistId;
        private int favorited;
        private String albumId;
        private String albumTitle;

        public void updateDetails(String aId, String alId, int fav, String albumT) {
            artistId = aId;
            favorited = fav;
            albumId = alId;
            albumTitle = albumT;
        }

        @Override
        public void onClick(View v) {
            // The fourth argument is true only when the stored favorite id is exactly 0. The
            // artist adapter uses <= 0 for the same kind of flag.
            mPopup.showAlbum(v, albumId, artistId, favorited == 0, false, albumTitle);
        }
    }
}
