/*
 * Shows a list of playlists as a header-placeholder row followed by one row per playlist, read
 * directly from a cursor that callers hand in through updateSongsCursor. Each new cursor closes
 * the previous one, then starts a background load of cover URLs and rebuilds the list of cell
 * types that drives getCount, getItemViewType and getView. Rows show the title, a song count that
 * can include how many songs are stored offline, a cover from the loaded URL list, and an icon for
 * the download state. The cursor is used as its own lock, both by the background cover task and by
 * row binding, because both move its position.
 */
package ro.pelletix.music.ui.widgets;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UserUtils;

public class PlaylistsSectionCursorAdapter extends CursorAdapter {
    /**
     * Cell type values stored in mCellTypes and returned by getItemViewType; getViewTypeCount
     * returns 2 to match these two values.
     */
    private static final int TYPE_SONG = 0;
    private static final int TYPE_PLACEHOLDER = 1;

    /**
     * Holds the playlist rows; this adapter reads from this cursor, not from the one kept by
     * CursorAdapter, and every access that moves its position locks on the cursor object itself.
     */
    Cursor mSongsCursor;
    private LayoutInflater mInflater;

    private ViewGroup mParent = null;
    private PopupMenuWindow mPopup;

    private boolean isSelectionEnabled = true;
    private boolean isFromPlaylistsChooser = false;
    private boolean isFromPlaylistsFragment = false;
    private boolean isFromFollow = false;
    private boolean isFollowed = false;
    /**
     * Cover URLs in cursor row order, so index n belongs to cursor row n; it is replaced as a
     * whole each time the background cover task finishes.
     */
    List<String> coverList = new ArrayList<String>();


    // The cell types in the order they are drawn
    private ArrayList<Integer> mCellTypes = new ArrayList<Integer>(512);
    /**
     * List position of the first playlist row; it is 1 whenever the cursor has rows, because
     * position 0 is always the placeholder.
     */
    private int mSongStart = 0;
    private int viewHeight;

    public PlaylistsSectionCursorAdapter(Context context) {
        // No cursor is given to CursorAdapter and automatic requery is off; getCount and getView
        // are overridden and work from mCellTypes and mSongsCursor instead.
        super(context, null, false);
        mInflater = LayoutInflater.from(context);
        mPopup = new PopupMenuWindow(context);
    }

    /**
     * The four flags are stored in order as playlists-fragment, playlists-chooser, follow and
     * followed; the chooser and follow flags change overflow-button visibility and the popup
     * contents.
     */
    public PlaylistsSectionCursorAdapter(Context ctx, boolean one, boolean two, boolean three, boolean four) {
        this(ctx);
        isFromPlaylistsFragment = one;
        isFromPlaylistsChooser = two;
        isFromFollow = three;
        isFollowed = four;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row, the placeholder included, is selectable or not together, following
        // setSelectionEnabled.
        return isSelectionEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return isSelectionEnabled;
    }

    public String getSongId(int position) {
        // List positions are shifted by one because of the placeholder, so position 3 reads cursor
        // row 2; position 0, or a position past the end, gives null.
        synchronized (mSongsCursor) {
            // The first row is the placeholder
            if (mSongsCursor.moveToPosition(position - 1)) {
                return mSongsCursor.getString(1);
            } else {
                return null;
            }
        }
    }

    public void notifyDataSetChanged() {
        // Rewinds the cursor before each refresh; the closed check avoids touching a cursor that
        // updateSongsCursor has already closed.
        if (mSongsCursor != null && !mSongsCursor.isClosed()) {
            synchronized (mSongsCursor) {
                mSongsCursor.moveToFirst();
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Reloads cover URLs for the current cursor.
     */
    private void getCovers() {
        if (mSongsCursor != null && !mSongsCursor.isClosed()) {
            // The cursor is captured here so the finished task can check whether it is still the
            // adapter's current cursor.
            final Cursor cursor = mSongsCursor;
            new AsyncTask<String, Void, List<String>>() {
                @Override
                protected List<String> doInBackground(String... params) {
                    List<String> covers = new ArrayList<String>();
                    synchronized (cursor) {
                        if (cursor.isClosed()) {
                            return covers;
                        }
                        // Covers are collected only when the first row has a non-empty artwork
                        // URL; otherwise the list stays empty and every row shows the blank cover.
                        // Once started, one URL is added for each row.
                        if (cursor.moveToFirst() && !cursor.isNull(Constants.INDEX_PLAYLIST_ARTWORK_URL) && !cursor.getString(Constants.INDEX_PLAYLIST_ARTWORK_URL).equals("")) {
                            do {
                                covers.add(ImageUtils.getPlaylistArtworkUrl2X(cursor.getString(Constants.INDEX_PLAYLIST_ARTWORK_URL)));
                            } while (cursor.moveToNext());
                            // Puts the cursor back at the first row after the loop leaves it past
                            // the end.
                            cursor.moveToPosition(0);
                        }
                    }
                    return covers;
                }

                @Override
                protected void onPostExecute(List<String> covers) {
                    // Results from an older cursor are dropped, so a slow task cannot place covers
                    // from a replaced data set onto the new rows.
                    if (cursor == mSongsCursor) {
                        coverList.clear();
                        coverList.addAll(covers);
                        notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    /**
     * This method allows the PlaylistSectionCursorAdapter to change it's cursor to reflect a new data set
     *
     * @param cursor The new data set to be referenced
     */
    public void updateSongsCursor(Cursor cursor) {
        if (cursor != null) {
            synchronized (this) {
                // The old cursor is closed only when a different, still-open cursor replaces it;
                // passing the same cursor again keeps it open. A null argument is ignored and the
                // current cursor is kept.
                if (mSongsCursor != null && mSongsCursor != cursor && !mSongsCursor.isClosed()) {
                    synchronized (mSongsCursor) {
                        mSongsCursor.close();
                    }
                }
                mSongsCursor = cursor;
                // The cover load runs in the background while the cell types are rebuilt right
                // away, so rows first draw with blank covers and are refreshed again when the URLs
                // arrive.
                getCovers();
                validateCursorsAndUpdate();
            }
        }
    }

    /**
     * @return true if the provided cursor is ready to be used
     */
    public boolean isDataSourceAvailable() {
        return mSongsCursor != null;
    }

    /**
     * Checks the cursor and builds an array of cells that should be drawn to the screen
     */
    private void validateCursorsAndUpdate() {
        if (mSongsCursor == null || !isDataSourceAvailable()) {
            return;
        }
        buildTypeArrayAndUpdate();
    }

    private void buildTypeArrayAndUpdate() {
        // Static item at top for the image
        mCellTypes.clear();
        // Position 0 is always the placeholder, so even an empty cursor yields a count of 1.
        mCellTypes.add(TYPE_PLACEHOLDER);

        if (mSongsCursor.getCount() > 0) {
            for (int i = 0; i < mSongsCursor.getCount(); i++) {
                mCellTypes.add(TYPE_SONG);
            }
        }

        // indexOf gives 1 when there are rows, and -1 when the cursor is empty; in that case no
        // song cell exists, so the value is never used.
        mSongStart = mCellTypes.indexOf(TYPE_SONG);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mCellTypes.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mCellTypes.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_PLACEHOLDER: {
                convertView = configurePlaceholderView(convertView);
                break;
            }
            case TYPE_SONG: {
                // Converts the list position to a cursor row; with mSongStart 1, list position 4
                // binds cursor row 3.
                convertView = configurePlaylistView(convertView, position - mSongStart, parent);
                break;
            }
        }
        return convertView;
    }

    /**
     * View a 'blank' view that creates padding to match the height of the album art
     *
     * @param cell The cell to configure
     * @return The configured view
     */
    private View configurePlaceholderView(View cell) {
        // Height is set only when the view is created; a recycled placeholder keeps the size it
        // was given then, and the offline header height is used in offline mode.
        if (cell == null) {
            cell = new View(mContext);
            if (UserUtils.isOfflineMode()) {
                cell.setLayoutParams(new AbsListView.LayoutParams((int) mContext.getResources().getDimension(R.dimen.artist_header_height), (int) mContext.getResources().getDimension(R.dimen.playlists_offline_header_height_collapsed)));
            } else {
                cell.setLayoutParams(new AbsListView.LayoutParams((int) mContext.getResources().getDimension(R.dimen.artist_header_height), (int) mContext.getResources().getDimension(R.dimen.playlists_header_height_collapsed)));
            }
        }
        return cell;
    }

    /**
     * Individual playlist view that sets title, song count, cover and download state
     *
     * @param cell     The cell to configure
     * @param position The location of the cell
     * @param parent   Its parent
     * @return The configured view
     */
    private View configurePlaylistView(View cell, int position, ViewGroup parent) {
        ViewHolder holder;

        if (cell == null) {
            cell = mInflater.inflate(R.layout.item_playlists, parent, false);

            holder = new ViewHolder();
            holder.thumb = (SquareImageViewPicasso) cell.findViewById(R.id.playlist_iv_thumb);
            holder.unavailable = (ImageView) cell.findViewById(R.id.playlist_iv_unavailable);
            holder.title = (TextView) cell.findViewById(R.id.playlist_tv_title);
            holder.noSongs = (TextView) cell.findViewById(R.id.playlist_tv_artist);
            holder.overflow = (ImageButton) cell.findViewById(R.id.playlist_btn_overflow);
            holder.offline = (ImageView) cell.findViewById(R.id.playlist_iv_offline);
            holder.progressBar = (ProgressBar) cell.findViewById(R.id.download_pb);
            // Each row view owns one click listener, which is updated with the bound playlist on
            // every bind, so a recycled row opens the popup for the playlist it currently shows.
            holder.listener = new OverflowClickListener();
            if (UserUtils.isOfflineMode()) {
                holder.overflow.setVisibility(View.GONE);

            } else {
                holder.overflow.setOnClickListener(holder.listener);
                if (isFromPlaylistsChooser || UserUtils.isOfflineMode() && isFromFollow)
                    holder.overflow.setVisibility(View.GONE);
            }
            cell.setTag(holder);

        } else {
            holder = (ViewHolder) cell.getTag();
        }
        // When the cursor is closed the view is returned without rebinding, so it keeps whatever
        // it showed before.
        if (!mSongsCursor.isClosed()) {
            synchronized (mSongsCursor) {
                // Columns are read by index: 1 is the playlist id, 2 the title and 4 the total
                // song count.
                mSongsCursor.moveToPosition(position);
                String id = mSongsCursor.getString(1);
                String title = mSongsCursor.getString(2);
                int noSongs = mSongsCursor.getInt(4);
                int offlineSongs = UserUtils.getOfflinePlaylistCount(id);
                // The offline count is clamped to the range 0 to noSongs; for example, 12 offline
                // with 10 total becomes 10.
                if (offlineSongs < 0)
                    offlineSongs = 0;
                holder.title.setText(title);
                if (offlineSongs > noSongs)
                    offlineSongs = noSongs;
                // A split count appears only for a partial download: 3 offline of 10 shows "3 / "
                // followed by the plural string for 10, while 0 or all 10 offline shows the plural
                // string alone.
                if (offlineSongs != 0 && offlineSongs != noSongs && noSongs != 0) {
                    String text = offlineSongs + " / " + mContext.getResources().getQuantityString(R.plurals.songs, noSongs, noSongs);
                    holder.noSongs.setText(text);
                } else {
                    holder.noSongs.setText(mContext.getResources().getQuantityString(R.plurals.songs, noSongs, noSongs));
                }
                if (isFromPlaylistsChooser && UserUtils.isOfflineMode() && isFromFollow)
                    holder.overflow.setVisibility(View.GONE);

                // Rows without a loaded cover URL, such as before the cover task finishes, get the
                // blank album drawable.
                if (coverList.size() > position)
                    ImageUtils.loadPicasso(holder.thumb, coverList.get(position), R.drawable.blank_album, mContext.getResources().getDimensionPixelSize(R.dimen.cover_medium));
                else
                    holder.thumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.blank_album));
                // Hidden first because views are recycled; each branch below sets the state for
                // this row.
                holder.offline.setVisibility(View.GONE);

                // The playlist at the front of the download queue, while the service runs and the
                // priority queue has entries, gets an animated progress icon at full opacity,
                // except in the chooser.
                if (DownloadQueueManager.contains(id) && DownloadServiceHelper.isDownloadServiceRunning() && !DownloadQueueManager.isPriorityEmpty() &&
                        DownloadQueueManager.getIndexOfPlaylistInQueue(id) == 0) {
                    holder.offline.setVisibility(View.VISIBLE);
                    holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_progress_black);
                    if (!isFromPlaylistsChooser) {
                        holder.offline.setAlpha(1f);
                        DownloadUtils.startAnimation(holder.offline);
                    }
                } else if (DownloadQueueManager.contains(id) && DownloadServiceHelper.isDownloadServiceRunning() && !DownloadQueueManager.isPriorityEmpty() &&
                        DownloadQueueManager.getIndexOfPlaylistInQueue(id) != 0) {
                    // Queued playlists further back get the same icon, still and at half opacity
                    // outside the chooser.
                    holder.offline.setVisibility(View.VISIBLE);
                    holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_progress_black);
                    if (!isFromPlaylistsChooser) {
                        holder.offline.setAlpha(0.5f);
                    }
                    DownloadUtils.stopAnimation(holder.offline);

                } else if (noSongs == offlineSongs && noSongs != 0 && DatabaseHelper.isPlaylistDownloaded(id)) {
                    // A fully downloaded playlist, where every song is offline and the database
                    // marks it downloaded, shows the green done icon.
                    holder.offline.setVisibility(View.VISIBLE);
                    holder.offline.setAlpha(1f);
                    holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_done_green);
                    DownloadUtils.stopAnimation(holder.offline);
                } else if (offlineSongs < noSongs && noSongs != 0 && offlineSongs > 0 && DatabaseHelper.isPlaylistDownloaded(id)) {
                    // A partially downloaded playlist has its icon prepared as half-opacity
                    // progress but left hidden.
                    holder.offline.setVisibility(View.GONE);
                    holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_progress_black);
                    holder.offline.setAlpha(0.5f);
                    DownloadUtils.stopAnimation(holder.offline);
                } else
                    holder.offline.setVisibility(View.GONE);
                // Keeps the overflow popup pointed at this row's title and id.
                holder.listener.updateDetails(title, id);
            }
        }
        return cell;
    }

    public void setPlaylistNames(String[] names) {
        mPlaylistNames = names;
    }

    private String[] mPlaylistNames;

    /**
     * Opens the shared popup for one playlist, passing the follow flags and the names given
     * through setPlaylistNames.
     */
    private class OverflowClickListener implements View.OnClickListener {
        private String playlistName;
        private String playlistId;

        public void updateDetails(String playlistName, String playlistId) {
            this.playlistName = playlistName;
            this.playlistId = playlistId;
        }

        @Override
        public void onClick(View v) {
            mPopup.showPlaylist(v, playlistId, isFromFollow, isFollowed, mPlaylistNames, playlistName);
        }
    }

    /**
     * Caches row subviews in the cell's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {

        OverflowClickListener listener;
        TextView title;
        TextView noSongs;
        ImageView unavailable;
        ImageView offline;
        ImageButton overflow;
        ProgressBar progressBar;
        SquareImageViewPicasso thumb;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // getView is overridden and never calls newView or bindView, so both are left empty.
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /**
     * Takes effect through areAllItemsEnabled and isEnabled the next time the list asks about
     * them.
     */
    public void setSelectionEnabled(boolean isSelectionEnabled) {
        this.isSelectionEnabled = isSelectionEnabled;
    }
}
