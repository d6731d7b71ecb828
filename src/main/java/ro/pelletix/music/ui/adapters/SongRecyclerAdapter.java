/*
 * Shows a cursor of song rows in a RecyclerView list: each row gets title, artist and cover, a
 * highlight when Quicklist reports it as the current track, dimming when column 15 is 0, and
 * download state through DownloadUtils. Rows appear only after updateSongsCursor supplies an open
 * cursor, which also reloads the cover URL list by row index and refreshes the list. While rows
 * are bound, their song ids are gathered in batches and pushed to ManifestCacheManager. Tapping a
 * row opens the whole cursor as a playlist at that position and logs an analytics event. The
 * overflow button opens a PopupMenuWindow for the row's song.
 */
package ro.pelletix.music.ui.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.me.JSONObject;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.cache.ManifestCacheManager;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class SongRecyclerAdapter extends RecyclerView.Adapter<SongRecyclerAdapter.SongHolder> {


    /**
     * Holds cover URLs indexed by cursor row. getCovers fills it and onBindViewHolder reads it by
     * adapter position.
     */
    List<String> coverList = new ArrayList<>();
    private Activity mContext;
    private LayoutInflater mInflater;
    private Cursor mSongsCursor;
    /**
     * Holds song ids already handed to ManifestCacheManager; a row whose id is listed here is not
     * queued again when it is rebound.
     */
    private List<String> mAlreadyCachedItems = new ArrayList<>();
    /**
     * Holds ids queued since the last push, in bind order.
     */
    private List<String> mPendingCacheItems = new ArrayList<>();
    /**
     * Stays false until the first push; it switches the batch size from 10 to 5.
     */
    private boolean mCachedFirstBatch = false;
    /**
     * Origin tag used in every SongPlayDescriptor built here, both when playing a row and when
     * matching the current track.
     */
    private TagFromEnum tagFromEnum;


    public SongRecyclerAdapter(Activity context, TagFromEnum songFrom) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        tagFromEnum = songFrom;
    }


    public void updateSongsCursor(Cursor songsCursor) {
        // Only a different cursor instance triggers a reload; passing the same cursor again
        // refreshes neither covers nor rows.
        if(mSongsCursor != songsCursor ) {
            mSongsCursor = songsCursor;
            getCovers(mSongsCursor);
            notifyDataSetChanged();
        }
    }

    /**
     * Fills coverList on the calling thread with column 3 of every row. Skipped for a null or
     * closed cursor.
     */
    private void getCovers(final Cursor mSongsCursor) {

        // coverList is cleared only inside this branch, so a null or closed cursor leaves the
        // previous URLs in place.
        if( mSongsCursor != null && !mSongsCursor.isClosed()){
            coverList.clear();

            for (int i = 0; i< mSongsCursor.getCount(); i++) {

                mSongsCursor.moveToPosition(i);

                coverList.add(mSongsCursor.getString(3) );

            }
        }

    }


    @Override
    public SongHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; viewGroup only
        // supplies layout params.
        View view = mInflater.inflate(R.layout.item_recycler_song, viewGroup, false);
        SongHolder holder = new SongHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SongHolder songHolder, int position) {


        // With a closed cursor nothing is set, so a recycled holder keeps whatever it last
        // displayed.
        if (!mSongsCursor.isClosed()) {
            mSongsCursor.moveToPosition(position);

            songHolder.titleTV.setText(mSongsCursor.getString(2));
            songHolder.artistTV.setText(mSongsCursor.getString(16));



            // number holds column 2, the same column shown as the title; together with artist it
            // builds the download file name.
            String songId = mSongsCursor.getString(1);
            String number = mSongsCursor.getString(2);
            String artist = mSongsCursor.getString(16);

            SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(tagFromEnum, null, position);
            // The row counts as current when its column 1 id equals Quicklist's current track and
            // either the current play descriptor equals one built here from tagFromEnum, null and
            // this position, or UserUtils.isLokal() is true.
            if (    Quicklist.getInstance().getCurrentTrack() != null
                    && Quicklist.getInstance().getCurrentTrack().equals(mSongsCursor.getString(1))
                    && (Quicklist.getInstance().getCurrentSongPlayDescriptor().equals(songPlayDescriptor)
                        || UserUtils.isLokal())
                    && Quicklist.getInstance().getCurrentTrack().equals(mSongsCursor.getString(1))) {
                // While playing, the indicator replaces the thumbnail; when paused, both are
                // visible.
                if (PlayerController.getInstance().isPlaying()){

                    songHolder.playIndicator.setVisibility(View.VISIBLE);
                    songHolder.thumnailNIV.setVisibility(View.GONE);

                } else {

                    songHolder.playIndicator.setVisibility(View.VISIBLE);
                    songHolder.thumnailNIV.setVisibility(View.VISIBLE);

                }
                songHolder.titleTV.setTextColor(mContext.getResources().getColor(R.color.selected_color));
                songHolder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);


            } else {
                // Every property set in the highlight branch is reset here, because holders are
                // recycled between rows.
                songHolder.playIndicator.setVisibility(View.GONE);
                songHolder.thumnailNIV.setVisibility(View.VISIBLE);
                songHolder.titleTV.setTextColor(mContext.getResources().getColor(R.color.color_black));
                songHolder.titleTV.setTypeface(Typeface.DEFAULT);


            }

            //Set cover
            if ( coverList != null && coverList.size() > 0 && coverList.size() > position ) {
                // Loads coverList at this position, sized to item_details_cover_size, with
                // blank_song as placeholder. A position at or past the list size falls to the else
                // branch: for example, position 20 in a 20-entry list.
                ImageUtils.loadPicasso(songHolder.thumnailNIV, coverList.get(position), R.drawable.blank_song, mContext.getResources().getDimensionPixelSize(R.dimen.item_details_cover_size));
            } else {
                songHolder.thumnailNIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.blank_song));
            }
            //Unavailable
            String offlinePath = mSongsCursor.getString(7);


            // Column 15 equal to 0 marks the song unavailable. The row is dimmed to 0.25 for
            // thumbnail, title and overflow and to 0.13 for the rest, and the download container
            // is disabled. Both branches set every value because holders are reused.
            if (mSongsCursor.getInt(15) == 0) {
                songHolder.unavailableIV.setVisibility(View.VISIBLE);
                songHolder.thumnailNIV.setAlpha(0.25f);
                songHolder.titleTV.setAlpha(0.25f);
                songHolder.artistTV.setAlpha(0.13f);
                songHolder.downloadMarkIV.setAlpha(0.13f);
                songHolder.downloadProgressIV.setAlpha(0.13f);
                songHolder.downloadWaitingIV.setAlpha(0.13f);
                songHolder.overflowIB.setAlpha(0.25f);
                songHolder.downloadContainer.setEnabled(false);
            } else {
                songHolder.unavailableIV.setVisibility(View.GONE);
                songHolder.thumnailNIV.setAlpha(1f);
                songHolder.titleTV.setAlpha(1f);
                songHolder.artistTV.setAlpha(1f);
                songHolder.downloadMarkIV.setAlpha(1f);
                songHolder.downloadProgressIV.setAlpha(1f);
                songHolder.downloadWaitingIV.setAlpha(1f);
                songHolder.overflowIB.setAlpha(1f);
                songHolder.downloadContainer.setEnabled(true);


            }

            // True when the offline path is null, empty, or names a file that no longer exists; a
            // stored path to a deleted file still counts as needing download.
            boolean needsDownload = offlinePath == null || offlinePath.equals("") || !(new File(offlinePath).exists()) ;

            DownloadInfo di = new DownloadInfo();
            di.songId = songId;
            // The URL is column 5 plus the ".hi" suffix, and the file name joins number and artist
            // with " - ".
            di.url = mSongsCursor.getString(5) + ".hi";
            di.filename = number + " - " + artist;
            di.coverUrl = mSongsCursor.getString(3);
            di.entityFrom = TagFromEnum.FROM_WHATSNEW;
            di.isSongBySong = true;
            di.offlinePath = mSongsCursor.getString(7);
            //Cache the whole screen
            if (!mAlreadyCachedItems.contains(songId)) {
                mPendingCacheItems.add(songId);

                //Push 10 pending items for the first batch, then 5 at a time
                if ( (mPendingCacheItems.size() >= 10 && !mCachedFirstBatch) || (mPendingCacheItems.size()>= 5 && mCachedFirstBatch) ){
                    mAlreadyCachedItems.addAll(mPendingCacheItems);
                    // A subList over the whole list is a view, so reverse reorders
                    // mPendingCacheItems itself and the most recently bound id is pushed first.
                    List<String> songsList = mPendingCacheItems.subList(0,mPendingCacheItems.size());
                    Collections.reverse(songsList);
                    ManifestCacheManager.getInstance().pushSongIds(songsList);
                    mPendingCacheItems.clear();
                    mCachedFirstBatch = true;
                }
            }

            // Hands needsDownload, di, the download container, the three download image views and
            // the progress bar to DownloadUtils.updateDownloadUi for this row's download area.
            DownloadUtils.updateDownloadUi(needsDownload, songHolder.downloadContainer, di, songHolder.downloadMarkIV, songHolder.downloadProgressIV, songHolder.downloadWaitingIV, songHolder.progressBar);
        }
    }


    @Override
    public int getItemCount() {
        // A null or closed cursor reports 0 rows, so nothing is bound until an open cursor is
        // supplied.
        return (mSongsCursor != null && !mSongsCursor.isClosed() ? mSongsCursor.getCount() : 0);
    }


    /**
     * Inner class, so its listeners read the adapter's current mSongsCursor, tagFromEnum and
     * mContext at click time.
     */
    class SongHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.song_iv_offline)
        ImageView downloadMarkIV;
        @BindView(R.id.song_iv_unavailable)
        ImageView unavailableIV;
        @BindView(R.id.song_progress_iv_offline)
        ImageView downloadProgressIV;
        @BindView(R.id.song_waiting_iv_offline)
        ImageView downloadWaitingIV;
        @BindView(R.id.song_offline_container)
        FrameLayout downloadContainer;
        @BindView(R.id.horizontal_progressbar)
        ProgressBar progressBar;
        @BindView(R.id.song_iv_thumb)
        SquareImageViewPicasso thumnailNIV;
        @BindView(R.id.song_tv_title)
        TextView titleTV;
        @BindView(R.id.song_tv_artist)
        TextView artistTV;
        @BindView(R.id.song_btn_overflow)
        ImageButton overflowIB;
        @BindView(R.id.quick_playIndicator)
        ImageView playIndicator;



        public SongHolder(View itemView) {
            super(itemView);

            // Binding must come before the typeface calls, which use titleTV and artistTV.
            ButterKnife.bind(this, itemView);


            UIUtils.setRobotoMediumTypeface(titleTV);
            UIUtils.setRobotoRegularTypeface(artistTV);



            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs while the row is being removed or the data is changing;
                    // the tap is then ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String songId = MusicUtils.getSongId(mSongsCursor, getAdapterPosition());
                    //Generate a playdescriptor
                    SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(tagFromEnum, null, getAdapterPosition());

                    //Play the actual song
                    PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);

                    // Rebinds every row so that the highlight moves to the tapped song.
                    notifyDataSetChanged();

                    // The song and its album are looked up by id, and the analytics event is
                    // logged only when both are found.
                    JSONObject songJSON = DatabaseHelper.getSongById(songId);

                    if (songJSON != null) {
                        JSONObject albumJSON = DatabaseHelper.getAlbumById(songJSON.getString("id_album"));
                        if (albumJSON != null)
                        FacebookAnalyticsLogs.logSongPlayEvent(songJSON.getString("songs_title"), albumJSON.getString("albums_title"), albumJSON.getString("artists_title"),"", "", "/descopera");

                    }
                }
            });

        }

        @OnClick(R.id.song_btn_overflow)
        void onOverflowClicked() {
            // The popup is created before the cursor check, so with a null or closed cursor it is
            // never shown.
            PopupMenuWindow pmw = new PopupMenuWindow(mContext);
            if (mSongsCursor != null && !mSongsCursor.isClosed()) {

                // The cursor is shared by all rows, so it is moved to this holder's position
                // before any column is read.
                mSongsCursor.moveToPosition(getPosition());
                boolean overPlayScreenEnabled;

                // Column 15 equal to 1 enables the play-screen option; this is the same column
                // that dims unavailable rows.
                if (mSongsCursor.getInt(15) == 1 ) {
                    overPlayScreenEnabled = true;
                } else {
                    overPlayScreenEnabled = false;
                }
                pmw.setLocation("/descopera");
                // The flag taken from column 12 is true when that column is 0. Download info is
                // built for the song id with the FROM_WHATSNEW tag.
                pmw.showSong(titleTV, mSongsCursor.getString(1), mSongsCursor.getString(2),
                        mSongsCursor.getString(16), mSongsCursor.getString(18),
                        mSongsCursor.getString(17), null, 0,
                        mSongsCursor.getInt(12) == 0,
                        true, true, false, DownloadServiceHelper.getDownloadInfo(mSongsCursor.getString(1),
                                TagFromEnum.FROM_WHATSNEW, null, true), overPlayScreenEnabled);
            }
        }
    }

}
