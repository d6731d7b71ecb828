/*
 * Shows albums from a Cursor as card rows in a RecyclerView. updateAlbumsCursor swaps in a new
 * cursor and refreshes the list, and getItemCount reports its row count. onBindViewHolder moves
 * the shared cursor to each position to fill the title, subtitle, cover, unavailable badge and
 * album id of an AlbumHolder. A tap on a card opens that album's page, and a tap on its overflow
 * button repositions the same cursor to build a popup menu, so every read depends on moving the
 * cursor first.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.NavigationUtils;

public class AlbumRecyclerAdapter extends RecyclerView.Adapter<AlbumRecyclerAdapter.AlbumHolder> {

    /**
     * Shared by binding and by overflow clicks. Its position changes on every read, and it may be
     * null or closed.
     */
    private Cursor mAlbumsCursor;
    private Activity mContext;
    private LayoutInflater mInflater;

    public AlbumRecyclerAdapter(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only a different cursor instance triggers notifyDataSetChanged. Passing the same object
     * again does nothing, even if its rows changed, and the previous cursor is not closed here.
     */
    public void updateAlbumsCursor(Cursor albumsCursor) {
        if (mAlbumsCursor != albumsCursor) {
            mAlbumsCursor = albumsCursor;
            notifyDataSetChanged();
        }
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Passing attachToRoot as false lets RecyclerView add the row itself while the row still
        // gets the parent's layout params.
        final View view = mInflater.inflate(R.layout.item_recycler_playlist, viewGroup, false);
        return new AlbumHolder(view);

    }

    @Override
    public void onBindViewHolder(AlbumHolder albumHolder, int position) {

        // Cursor columns: 1 id, 2 title, 3 cover url, 4 subtitle
        mAlbumsCursor.moveToPosition(position);
        albumHolder.titleTV.setText(mAlbumsCursor.getString(2));
        albumHolder.subtitleTV.setText(mAlbumsCursor.getString(4));
        ImageUtils.loadPicasso(
                albumHolder.thumbSIV, mAlbumsCursor.getString(3),
                R.drawable.blank_album,
                (int) mContext.getResources().getDimension(R.dimen.item_recycler_playlist_width));
        // A nonzero value in column 8 shows the unavailable overlay. Zero hides it with GONE, so
        // it takes no space in the row.
        albumHolder.unavailableIV.setVisibility(mAlbumsCursor.getInt(8) != 0 ? View.VISIBLE : View.GONE);

        // The id is cached in the holder because onItemClicked navigates without touching the
        // cursor.
        albumHolder.setAlbumId(mAlbumsCursor.getString(1));
    }

    @Override
    public int getItemCount() {

        // A null or closed cursor counts as empty. The list therefore shows nothing before the
        // first cursor arrives or after the cursor is closed, rather than reading from a dead
        // cursor.
        return mAlbumsCursor == null || mAlbumsCursor.isClosed() ? 0 : mAlbumsCursor.getCount();
    }

    /**
     * A non-static inner class, so its click handlers can reach the adapter's mContext and
     * mAlbumsCursor.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.irp_card_container)
        CardView containerCV;
        @BindView(R.id.irp_tv_title)
        TextView titleTV;
        @BindView(R.id.irp_tv_subtitle)
        TextView subtitleTV;
        @BindView(R.id.irp_siv_thumb)
        SquareImageViewPicasso thumbSIV;
        @BindView(R.id.irp_ib_overflow)
        ImageButton overflowIB;
        @BindView(R.id.irp_siv_unavailable)
        ImageView unavailableIV;

        private String mAlbumId;

        public AlbumHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields and hooks up the @OnClick methods through this holder's
            // binding class.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.irp_card_container)
        void onItemClicked() {

            NavigationUtils.goToAlbumPage(mContext, mAlbumId, true);
        }

        @OnClick(R.id.irp_ib_overflow)
        void onOverflowClicked() {
            PopupMenuWindow popupMenuWindow = new PopupMenuWindow(mContext);
            // Re-reads the row at the holder's position instead of using cached values. It reads
            // columns 1, 5, 6 and 2 directly, and a zero in column 6 is passed as true.
            mAlbumsCursor.moveToPosition(getPosition());
            // The popup is anchored to the title view, not to the overflow button that was tapped.
            popupMenuWindow.showAlbum(titleTV,
                    mAlbumsCursor.getString(1),
                    mAlbumsCursor.getString(5),
                    mAlbumsCursor.getInt(6) == 0,
                    false,
                    mAlbumsCursor.getString(2)
            );
        }

        public void setAlbumId(String albumId) {
            mAlbumId = albumId;
        }
    }
}
