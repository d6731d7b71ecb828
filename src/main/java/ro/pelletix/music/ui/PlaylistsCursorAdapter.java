/*
 * Fills the rows of a playlist list from a cursor whose columns 1 to 4 hold the playlist id, name,
 * cover URL and song count. newView inflates a row once and caches its child views and a per-row
 * overflow click listener in a holder. bindView reuses that holder to write the title, a song
 * count that may include how many songs are stored offline, the cover, and a download-state icon.
 * The flags set by the second constructor decide when the overflow button is hidden, and they are
 * passed to the popup menu along with the names set by setPlaylistNames.
 */
package ro.pelletix.music.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.pelletix.music.R;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UserUtils;

public class PlaylistsCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private PopupMenuWindow mPopup;

    private ViewGroup mParent = null;
    /**
     * Read by both enabled checks below. It is true until setSelectionEnabled changes it, and it
     * applies to every row alike.
     */
    private boolean isSelectionEnabled = true;
    private boolean isFromPlaylistsChooser = false;
    private boolean isFromPlaylistsFragment = false;
    private boolean isFromFollow = false;
    private boolean isFollowed = false;

    private String[] mPlaylistNames;

    /*
     * Constructor
     */
    public PlaylistsCursorAdapter(Context context) {
        // Starts with no cursor and no auto-requery, so rows appear only after a cursor is handed
        // to the adapter through the CursorAdapter cursor methods.
        super(context, null, false);

        mInflater = LayoutInflater.from(context);
        mPopup = new PopupMenuWindow(context);
    }

    /**
     * Constructor that also sets where the adapter is used and the follow state,
     * which control the overflow button of each item.
     */
    public PlaylistsCursorAdapter(Context context, boolean isFromPlaylistsFragment, boolean isFromPlaylistsChooser, boolean isFromFollow, boolean isFollowed) {
        this(context);
        this.isFromPlaylistsFragment = isFromPlaylistsFragment;
        this.isFromPlaylistsChooser = isFromPlaylistsChooser;
        this.isFromFollow = isFromFollow;
        this.isFollowed = isFollowed;
    }

    /**
     * ViewHolder Class
     */
    private static class ViewHolder {
        public TextView title;
        public TextView noSongs;
        public SquareImageViewPicasso thumb;
        public ImageView unavailable;
        public ImageButton overflow;
        public ImageView offline;
        public ProgressBar progressBar;
        public OverflowClickListener listener;
    }

    /*
     * CursorAdapter Methods
     */
    @Override
    public boolean areAllItemsEnabled() {
        return isSelectionEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return isSelectionEnabled;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Keeps only the first parent passed in; later calls leave it unchanged.
        if (mParent == null) {
            mParent = parent;
        }

        View view = mInflater.inflate(R.layout.item_playlists, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.thumb = (SquareImageViewPicasso) view.findViewById(R.id.playlist_iv_thumb);
        holder.unavailable = (ImageView) view.findViewById(R.id.playlist_iv_unavailable);
        holder.title = (TextView) view.findViewById(R.id.playlist_tv_title);
        holder.noSongs = (TextView) view.findViewById(R.id.playlist_tv_artist);
        holder.overflow = (ImageButton) view.findViewById(R.id.playlist_btn_overflow);
        holder.offline = (ImageView) view.findViewById(R.id.playlist_iv_offline);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.download_pb);
        // Each row gets its own listener, created once here and refreshed by bindView. A recycled
        // row's button therefore opens the menu for the playlist the row currently shows.
        holder.listener = new OverflowClickListener();
        holder.overflow.setOnClickListener(holder.listener);

        // Decided once per inflated row: hidden in the chooser, or when offline mode is on for the
        // follow context at inflation time.
        if (isFromPlaylistsChooser || (UserUtils.isOfflineMode() && isFromFollow)) {
            holder.overflow.setVisibility(View.GONE);
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows without a holder are left untouched.
        if (view.getTag() != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            String playlistId = cursor.getString(1);
            String playlistName = cursor.getString(2);
            int noSongs = cursor.getInt(4);
            int playlistSize = UserUtils.getOfflinePlaylistCount(playlistId);

            holder.title.setText(cursor.getString(2));

            // Clamps the offline count so it never exceeds the song count reported by the cursor.
            if (playlistSize > noSongs) {
                playlistSize = noSongs;
            }

            // Shows the plain count when nothing, everything, or no song exists offline. Example:
            // 4 of 10 songs offline gives "4 / " followed by the plural text for 10. With 12
            // offline, the count clamps to 10 and only the plural text is shown.
            if (playlistSize == 0 || playlistSize == noSongs || noSongs == 0) {
                holder.noSongs.setText(
                        context.getResources().getQuantityString(R.plurals.songs, noSongs, noSongs));

            } else {
                String offlineSongsCount = playlistSize + " / " +
                        context.getResources().getQuantityString(R.plurals.songs, noSongs, noSongs);
                holder.noSongs.setText(offlineSongsCount);
            }

            // This hides the overflow only when all three conditions hold at bind time, whereas
            // newView hides it when either of its conditions holds.
            if (isFromPlaylistsChooser && UserUtils.isOfflineMode() && isFromFollow) {
                holder.overflow.setVisibility(View.GONE);
            }

            String url = cursor.getString(3);
            int smallCover = context.getResources().getDimensionPixelSize(R.dimen.cover_medium);
            ImageUtils.loadPicasso(holder.thumb, url, R.drawable.blank_album, smallCover);

            // Reset first because the row may be recycled from another playlist; each branch below
            // sets visibility again.
            holder.offline.setVisibility(View.GONE);

            // First in the download queue while the service runs and the priority queue is
            // non-empty: the icon is fully opaque and is animated outside the chooser.
            if (DownloadQueueManager.contains(playlistId) && DownloadServiceHelper.isDownloadServiceRunning() && !DownloadQueueManager.isPriorityEmpty() && DownloadQueueManager.getIndexOfPlaylistInQueue(playlistId) == 0) {
                holder.offline.setVisibility(View.VISIBLE);
                holder.offline.setAlpha(1.0f);

                if (!isFromPlaylistsChooser) {
                    holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_progress_black);
                    DownloadUtils.startAnimation(holder.offline);
                }

            } else if (DownloadQueueManager.contains(playlistId) && DownloadServiceHelper.isDownloadServiceRunning() && !DownloadQueueManager.isPriorityEmpty() && DownloadQueueManager.getIndexOfPlaylistInQueue(playlistId) != 0) {
                // Queued behind another playlist: a half-opacity icon with its animation stopped,
                // because the row may be recycled from the playlist that was animating.
                holder.offline.setVisibility(View.VISIBLE);
                holder.offline.setAlpha(0.5f);

                if (!isFromPlaylistsChooser) {
                    holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_progress_black);
                }
                DownloadUtils.stopAnimation(holder.offline);

            } else if (noSongs == playlistSize && noSongs != 0 && DatabaseHelper.isPlaylistDownloaded(playlistId)) {
                // Reached when the playlist is not in the active queue, every song is counted
                // offline, and the database marks the playlist as downloaded: green done icon.
                holder.offline.setVisibility(View.VISIBLE);
                holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_done_green);
                holder.offline.setAlpha(1.0f);
                DownloadUtils.stopAnimation(holder.offline);

            } else if (playlistSize < noSongs && noSongs != 0 && playlistSize > 0 && DatabaseHelper.isPlaylistDownloaded(playlistId)) {
                // Partly offline but marked downloaded: dimmed progress icon without animation.
                holder.offline.setVisibility(View.VISIBLE);
                holder.offline.setBackgroundResource(R.drawable.pelletix_iconsic_dwn_progress_black);
                holder.offline.setAlpha(0.5f);
                DownloadUtils.stopAnimation(holder.offline);

            } else {
                // Neither queued nor downloaded, or downloaded with no songs counted offline.
                holder.offline.setVisibility(View.GONE);
            }

            // Points this row's listener at the playlist just bound.
            holder.listener.updateDetails(playlistName, playlistId);
        }
    }

    /**
     * Names are read when a menu opens, so a later call applies to subsequent clicks without
     * rebinding rows.
     */
    public void setPlaylistNames(String[] playlistNames) {
        mPlaylistNames = playlistNames;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.isSelectionEnabled = selectionEnabled;
    }

    private class OverflowClickListener implements View.OnClickListener {
        private String playlistName;
        private String playlistId;

        public void updateDetails(String playlistName, String playlistId) {
            this.playlistName = playlistName;
            this.playlistId = playlistId;
        }

        @Override
        public void onClick(View v) {
            // Uses the adapter's flags and names as they are at click time, not as they were when
            // the row was bound.
            mPopup.showPlaylist(v, playlistId, isFromFollow, isFollowed, mPlaylistNames, playlistName);
        }
    }
}
