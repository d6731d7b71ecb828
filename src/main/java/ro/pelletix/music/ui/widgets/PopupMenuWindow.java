/*
 * Builds a context menu for a song, album, artist or playlist, shows it as a popup over the tapped
 * view, and runs the entry the user picks. Each show method clears and refills two shared
 * collections: the label list that PopupAdapter displays, and a map from each label to the
 * Runnable for it. A click looks up the clicked label in that map, posts the Runnable to the
 * handler and dismisses the popup. The Runnables log analytics from local database lookups, then
 * call sync, download, queue, navigation or share helpers, sometimes behind a confirmation dialog.
 * The show methods depend on the fields that init creates, and init runs only for an
 * AppCompatActivity context.
 */
package ro.pelletix.music.ui.widgets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.DownloadUpdateEvent;
import ro.pelletix.music.busevents.FavoriteChangedEvent;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncService;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.api.PelletixApiHelper;
import ro.pelletix.music.sync.download.extra.DeleteOfflineTask;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.responses.PlaylistFollow;
import ro.pelletix.music.ui.PlaylistChooserDialogFragment;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.FileHelper;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.ShareUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * One instance can be shown again and again, because every show method starts by clearing the
 * labels and actions left by the previous call.
 */
public class PopupMenuWindow extends PopupWindow
{

    /**
     * Labels in display order. PopupAdapter keeps a reference to this same list rather than a
     * copy, and each show method installs a fresh adapter after filling it.
     */
    private List<String> mMenuItems;
    
    /**
     * Keyed by the displayed text, so two entries with identical labels would share one slot, and
     * the Runnable put last would win.
     */
    private Map<String, Runnable> mActionsMap;

    private ListView mList;

    /**
     * Set only when the constructor receives an AppCompatActivity. Dialogs, the fragment manager,
     * broadcasts and Croutons all use it.
     */
    private AppCompatActivity mContext;
    
    /**
     * Created in init on the constructing thread. Clicked actions are posted here, so they run on
     * a later loop turn, after dismiss() has returned.
     */
    private Handler mHandler;
    
    /**
     * The three modes a DownloadPlsRunnable can run in. showPlaylist picks one from the playlist's
     * offline state.
     */
    private static final int DOWNLOAD_OFFLINE = 0;
    
    private static final int DELETE_OFFLINE = 1;
    
    private static final int STOP_OFFLINE = 2;
    
    /**
     * Source tag passed to favorite, share and download analytics. init sets it to empty, and it
     * keeps its value across show calls until setLocation changes it.
     */
    private String location;
    
	/**
	 * Filled by showAlbum for AddAlbumToPlsRunnable. It stays null when the artist lookup finds
	 * nothing.
	 */
	private String mArtistName;

	private String mAlbumTitle;

    /**
     * With any context other than an AppCompatActivity, init is skipped. mList, mMenuItems,
     * mActionsMap and mHandler then stay null.
     */
    public PopupMenuWindow(final Context ctx)
    {
        super(ctx);
        
        if (ctx instanceof AppCompatActivity) {
        	mContext = (AppCompatActivity) ctx;
        	init();
        }
    }
    
    /**
     * Call after construction. init, which runs inside the constructor, resets this value to
     * empty.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Inflates the popup layout and creates the list, the label and action collections and the
     * handler. It also wires dismissal on outside touches and makes a click run the action for the
     * clicked label.
     */
    private void init()
    {

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated with no root, because the popup window supplies the parent once
        // content is set.
        @SuppressLint("InflateParams")
		View contentView = inflater.inflate(R.layout.popup_menu, null);
        setContentView(contentView);
        // Only the height is fixed here. The width is set by every show method after the list has
        // been filled and measured.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Setup components
        mList = (ListView) contentView.findViewById(R.id.popup_list);
        mMenuItems = new ArrayList<>();
        mActionsMap = new HashMap<>();
        mHandler = new Handler();

        // Allow dismissing the popup
        setFocusable(true);
        // Outside touches dismiss the popup and are consumed. Every other touch returns false so
        // the list still receives its item clicks.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_OUTSIDE)
                {
                    dismiss();
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        // Handle click events
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // The adapter returns the label string itself, which is the key into mActionsMap.
                String item = (String) parent.getItemAtPosition(pos);
                // The action is posted, not run directly, so the popup is dismissed first and
                // dialogs opened by the action are not started from inside the click dispatch.
                mHandler.post(mActionsMap.get(item));
                dismiss();
            }
        });

        // An empty BitmapDrawable gives the window a non-null background without drawing anything.
        // Older platform versions need a background before PopupWindow reacts to outside touches
        // and back presses.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
        // With clipping on, the window is kept inside the screen bounds when the anchor sits near
        // an edge.
        setClippingEnabled(true);
        
        // This is a hack to solve the null exception for gingerbread
        UIUtils.fixGingerbreadNullError(this);
        // Starts every popup with an empty analytics source until setLocation is called.
        location = "";
    }

    /**
     * Menu for the song in the player. Add to playlist is always listed. The album and artist page
     * entries need online mode, a non-null context that is not RadioActivity, and a non-empty id.
     */
    public void showPlayerSong(View v, String sId, String aId, String arId) {
        mMenuItems.clear();
        mActionsMap.clear();
        String addToPlsText= Utils.loadStringFromResource(R.string.add_to_pls);

        mMenuItems.add(addToPlsText);
        // The playlist id is null and the row id is 0. AddToPlsRunnable keeps those two values
        // only for removals, so an add ignores them.
        mActionsMap.put(addToPlsText, new AddToPlsRunnable(sId, null, 0, true));
        // Offline mode, a missing context or the radio screen leaves only the add-to-playlist
        // entry.
        if (UserUtils.isOfflineMode() || mContext == null || mContext instanceof RadioActivity) {

            
        } else {
	        if (aId != null && !"".equals(aId))
	        {
	            String albumTxt = Utils.loadStringFromResource(R.string.album_page);
	            mMenuItems.add(albumTxt);
	            mActionsMap.put(albumTxt, new AlbumPageRunnable(aId));
	        }
	        if (arId != null && !"".equals(arId))
	        {
	            String artistTxt = Utils.loadStringFromResource(R.string.artist_page);
	            mMenuItems.add(artistTxt);
	            mActionsMap.put(artistTxt, new ArtistPageRunnable(arId));
	        }
        }


        // A fresh adapter over the refilled list. The list is then measured with unconstrained
        // specs, and its measured width becomes the popup width.
        mList.setAdapter(new PopupAdapter(mContext, mMenuItems));
        mList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(mList.getMeasuredWidth());

        // Shown over the anchor view at its on-screen position.
        showPopup(v);
    }

    /**
     * Full song menu. The flags decide which toggle labels appear: add or remove favorite, add or
     * remove from the quick list, and remove from playlist. downloadInfo together with
     * isOfflineEnabled controls the download entries.
     */
    public void showSong(View v, String sId, String sTitle, String arTitle, String aId, String arId,
                         String pId, int pSongId, boolean isAddToFav, boolean isAddToPls, boolean isAddToQuick,
                         boolean isPlaylistEditable, DownloadInfo downloadInfo, boolean isOfflineEnabled)
    {
        mMenuItems.clear();
        mActionsMap.clear();
        String addToPlsText= Utils.loadStringFromResource(R.string.add_to_pls);
        String removeFromPlsText = Utils.loadStringFromResource(R.string.remove_from_pls);

        // Add to playlist is always the first entry, whatever the flags say.
        mMenuItems.add(addToPlsText);
        mActionsMap.put(addToPlsText, new AddToPlsRunnable(sId, pId, pSongId, true));

        // Remove from playlist needs three things: isAddToPls false, isPlaylistEditable true and,
        // when a playlist id is given, that playlist not being the active download. For example,
        // with the service running and the playlist at queue index 0, the entry is hidden. At
        // index 3 it is shown.
        if (pId != null) {
            if(!isAddToPls) {
                if(isPlaylistEditable) {
                    // Index 0 is the playlist currently being downloaded. followPlaylist and
                    // DownloadPlsRunnable treat index 0 the same way, cancelling it instead of
                    // removing it from the queue.
                    if(!DownloadServiceHelper.isDownloadServiceRunning() || DownloadQueueManager.getIndexOfPlaylistInQueue(pId) != 0) {
                        mMenuItems.add(removeFromPlsText);
                        mActionsMap.put(removeFromPlsText, new AddToPlsRunnable(sId, pId, pSongId, false));
                    }
                }
            }

        } else if(!isAddToPls) {
            // With no playlist id, only the two flags decide. The removal Runnable then gets a
            // null playlistId, and running it shows the retry alert.
            if (isPlaylistEditable) {
                mMenuItems.add(removeFromPlsText);
                mActionsMap.put(removeFromPlsText, new AddToPlsRunnable(sId, pId, pSongId, false));
            }
        }

        String favText;

        // The label and the FavRunnable flag come from the same isAddToFav. The entry reads "add"
        // when true and "unfavorite" when false.
        if (isAddToFav) {
            favText = Utils.loadStringFromResource(R.string.add_to_fav);
        } else {
            favText = Utils.loadStringFromResource(R.string.quicklist_context_unfavorite);
        }
        mMenuItems.add(favText);
        mActionsMap.put(favText, new FavRunnable("song", sId, isAddToFav));

        String addToQuickTxt;
        // true offers to append the song to the player queue, and false offers to remove it.
        if (isAddToQuick)
        {
            addToQuickTxt = Utils.loadStringFromResource(R.string.add_to_quick);
        } else {
            addToQuickTxt = Utils.loadStringFromResource(R.string.remove_from_quick);
        }
        mMenuItems.add(addToQuickTxt);
        mActionsMap.put(addToQuickTxt, new AddToQuicklistRunnable(sId, isAddToQuick));
        
        // Share, album page and artist page all need network content, so offline mode lists none
        // of them.
        if (!UserUtils.isOfflineMode()) {
        
	        String shareTxt = Utils.loadStringFromResource(R.string.share);
	        mMenuItems.add(shareTxt);
	        // Only the song id, song title and artist title are passed, so ShareRunnable takes
	        // just its song branch.
	        mActionsMap.put(shareTxt, new ShareRunnable(sId, null, null, null, arTitle, sTitle, null, null));
	        
	        if (aId != null && !"".equals(aId))
	        {
	            String albumTxt = Utils.loadStringFromResource(R.string.album_page);
	            mMenuItems.add(albumTxt);
	            mActionsMap.put(albumTxt, new AlbumPageRunnable(aId));
	        }
	        if (arId != null && !"".equals(arId))
	        {
	            String artistTxt = Utils.loadStringFromResource(R.string.artist_page);
	            mMenuItems.add(artistTxt);
	            mActionsMap.put(artistTxt, new ArtistPageRunnable(arId));
	        }
        }

        // The offline entry has three states. With no offline path and no queued download, a
        // download entry appears, and only when online. A download in progress gives a stop entry.
        // A stored path gives a remove entry. Stop and remove both build OfflineRunnable(false),
        // which chooses between cancel and delete only when it runs.
        if(isOfflineEnabled && downloadInfo != null) {
            String offlineTxt;
            String curSongOfflinePath = DatabaseHelper.getSongOfflinePath(sId);
            if(curSongOfflinePath == null || curSongOfflinePath.isEmpty()) {
                // Both the running download service and the queue manager are checked, so a song
                // waiting in the queue counts as being downloaded too.
                if (!DownloadServiceHelper.downloadContainsValue(sId) && !DownloadQueueManager.downloadManagerContainsValue(sId)) {
                	if (!UserUtils.isOfflineMode()) {
	                    offlineTxt = Utils.loadStringFromResource(R.string.download_song);
	                    mMenuItems.add(offlineTxt);
	                    mActionsMap.put(offlineTxt, new OfflineRunnable(downloadInfo, true));
                	}
                } else {
                    offlineTxt = Utils.loadStringFromResource(R.string.stop_download_offline);
                    mMenuItems.add(offlineTxt);
                    mActionsMap.put(offlineTxt, new OfflineRunnable(downloadInfo, false));
                }
            } else {
                offlineTxt = Utils.loadStringFromResource(R.string.remove_song_offline);
                mMenuItems.add(offlineTxt);
                mActionsMap.put(offlineTxt, new OfflineRunnable(downloadInfo, false));
            }
        }

        mList.setAdapter(new PopupAdapter(mContext, mMenuItems));
        mList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(mList.getMeasuredWidth());

        showPopup(v);
    }

    /**
     * Album menu: add to playlist, favorite toggle, share, and the artist page unless
     * hideArtistPage is set. The artist name and album title are saved into fields for the
     * add-to-playlist action.
     */
    public void showAlbum(View v, String aId, String arId, boolean isAddToFav, boolean hideArtistPage, String albumTitle)
    {
        mMenuItems.clear();
        mActionsMap.clear();
		// Cleared first so a failed lookup cannot leave the artist name from an earlier showAlbum
		// call.
		mArtistName = null;
		JSONObject artistObj = DatabaseHelper.getArtistById(arId);
		if (artistObj != null) {
			// Only assigned when the artist is found. Otherwise mArtistName stays null.
			mArtistName = artistObj.getString("artists_title");
		}
		mAlbumTitle = albumTitle;

        String addToPlsText = Utils.loadStringFromResource(R.string.add_to_pls);
        mMenuItems.add(addToPlsText);
        // The album's Runnable stores only the id. Title and artist are read from the popup's
        // fields when it runs.
        mActionsMap.put(addToPlsText, new AddAlbumToPlsRunnable(aId));

        String text;
        if (isAddToFav) {
            text = Utils.loadStringFromResource(R.string.add_to_fav);
        } else {
            text = Utils.loadStringFromResource(R.string.quicklist_context_unfavorite);
        }
        mMenuItems.add(text);
        mActionsMap.put(text, new FavRunnable("album", aId, isAddToFav));

        String shareTxt = Utils.loadStringFromResource(R.string.share);
        mMenuItems.add(shareTxt);
        mActionsMap.put(shareTxt, new ShareRunnable(null, null, aId, null, null, null, null, albumTitle));

        if (!hideArtistPage) {
            if (arId != null && !"".endsWith(arId)) {
                String artistTxt = Utils.loadStringFromResource(R.string.artist_page);
                mMenuItems.add(artistTxt);
                mActionsMap.put(artistTxt, new ArtistPageRunnable(arId));
            }
        }

        mList.setAdapter(new PopupAdapter(mContext, mMenuItems));
        mList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(mList.getMeasuredWidth());

        showPopup(v);
    }

    /**
     * Artist menu with only the favorite toggle and share. Share receives the artist id and title.
     */
    public void showArtist(View v, String arId, boolean isAddToFav, String arTitle)
    {
        mMenuItems.clear();
        mActionsMap.clear();
        String text;
        if (isAddToFav) {
            text = Utils.loadStringFromResource(R.string.add_to_fav);
        } else {
            text = Utils.loadStringFromResource(R.string.quicklist_context_unfavorite);
        }
        mMenuItems.add(text);
        mActionsMap.put(text, new FavRunnable("artist", arId, isAddToFav));

        String shareTxt = Utils.loadStringFromResource(R.string.share);
        mMenuItems.add(shareTxt);
        mActionsMap.put(shareTxt, new ShareRunnable(null, arId, null, null, arTitle, null, null, null));

        mList.setAdapter(new PopupAdapter(mContext, mMenuItems));
        mList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(mList.getMeasuredWidth());

        int yOff = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62,
                Utils.getContext().getResources().getDisplayMetrics());
        showPopup(v);
    }

    /**
     * Playlist menu. Rename and remove are offered only for a playlist that is not followed.
     * Follow or unfollow is offered only for a followed playlist with a name while online. One
     * offline entry is chosen from the playlist's offline state.
     */
    public void showPlaylist(View v, String pId, boolean isFollowPls, boolean isFavoritePls,
                                    String[] arrayNames, String playlistName)
    {
        if (mMenuItems != null) {

            mMenuItems.clear();
        }
        if (mActionsMap != null) {
            mActionsMap.clear();
        }
        String text;
        // Rename needs the existing names list, which TextValidator uses to block duplicate names.
        if ( !isFollowPls && (arrayNames != null)) {
            text = Utils.loadStringFromResource(R.string.rename_pls);
            mMenuItems.add(text);
            mActionsMap.put(text, new ModifyPlsRunnable(pId, true,
                    false, false, arrayNames, playlistName));
        }

        text = Utils.loadStringFromResource(R.string.download_playlist);
        // Both counts come from the local database. Comparing them decides whether the whole
        // playlist is already stored offline.
        int playlistOfflineSongsCount = DatabaseHelper.getOfflineSongsCount(pId);
        int playlistSongCount = DatabaseHelper.getPlaylistSongCount(pId);

        // For example, 12 offline of 12 songs offers removal. 5 of 12 with the playlist queued
        // offers stop. 5 of 12 not queued offers download when online, and nothing when offline.
        // An empty playlist gives 0 equal to 0, which offers removal.
        if (playlistOfflineSongsCount == playlistSongCount) {
            text = Utils.loadStringFromResource(R.string.remove_song_offline);
            mMenuItems.add(text);
            mActionsMap.put(text, new DownloadPlsRunnable(pId, isFollowPls, DELETE_OFFLINE));
        } else if (DownloadQueueManager.contains(pId)) {
            text = Utils.loadStringFromResource(R.string.stop_download_offline);
            mMenuItems.add(text);
            mActionsMap.put(text, new DownloadPlsRunnable(pId, isFollowPls, STOP_OFFLINE));
        } else {
        	if (!UserUtils.isOfflineMode()) {
	            text = Utils.loadStringFromResource(R.string.download_playlist);
	            mMenuItems.add(text);
	            mActionsMap.put(text, new DownloadPlsRunnable(pId, isFollowPls, DOWNLOAD_OFFLINE));
        	}
        }
        // Removing the playlist itself goes through ModifyPlsRunnable in delete mode, which asks
        // for confirmation first.
        if (!isFollowPls) {
            text = Utils.loadStringFromResource(R.string.remove_pls);
            mMenuItems.add(text);
            mActionsMap.put(text, new ModifyPlsRunnable(pId, false, true,
                    false, null, null));
        }

        // FollowPlsRunnable receives isFavoritePls, so a playlist already favorited gets the
        // unfollow label and the unfollow path.
        if (isFollowPls && (playlistName != null) && Utils.isOnline()) {
            if( !isFavoritePls) {
                text = Utils.loadStringFromResource(R.string.follow_pls);
            } else {

                text = Utils.loadStringFromResource(R.string.unfollow_pls);
            }
            mMenuItems.add(text);
            mActionsMap.put(text, new FollowPlsRunnable(pId, isFavoritePls));
        }

        String shareTxt = Utils.loadStringFromResource(R.string.share);
        // Offline mode leaves share out of the visible list. The action is still put in the map,
        // but with no matching row it cannot be clicked.
        if (!UserUtils.isOfflineMode()) {
        	mMenuItems.add(shareTxt);
        }
        mActionsMap.put(shareTxt, new ShareRunnable(null, null, null, pId, null, null, playlistName, null));

        mList.setAdapter(new PopupAdapter(mContext, mMenuItems));
        mList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(mList.getMeasuredWidth());

        showPopup(v);
    }

    /**
     * Places the popup's top-left corner on the anchor's top-left screen coordinates with no
     * gravity, so it covers the anchor instead of dropping below it.
     */
    @SuppressLint("NewApi") 
    private void showPopup(View v)
    {
        int[] loc = {0,0};
        v.getLocationOnScreen(loc);
        
        showAtLocation(v, Gravity.NO_GRAVITY, loc[0], loc[1]);
        // Stores this popup in MainActivity's static popup field. Each popup shown replaces the
        // previous one there.
        MainActivity.popup = this;
    }

    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView item;
    }
    
    /**
     * Adapter over the label strings. The item id is the row position.
     */
    private class PopupAdapter extends BaseAdapter
    {
        private List<String> items;
        private LayoutInflater inflater;

        public PopupAdapter(Context context, List<String> data)
        {
            items = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public String getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A null convertView means a new row must be inflated and given a holder. Otherwise
            // the recycled row's tag already holds one.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_popup_menu, null);
                holder.item = (TextView) convertView.findViewById(R.id.popup_menu_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item.setText(items.get(position));
            return convertView;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }
    }

    /**
     * Opens the album page, then calls close() on the activity, but only when it is a
     * MainActivity.
     */
    private class AlbumPageRunnable implements Runnable
    {
        private String albumid;

        public AlbumPageRunnable(String id)
        {
            albumid = id;
        }

        @Override
        public void run()
        {
            NavigationUtils.goToAlbumPage(mContext, albumid, true);
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).close();
            }
        }
    }

    /**
     * Same flow as AlbumPageRunnable, for the artist page.
     */
    private class ArtistPageRunnable implements Runnable
    {
        private String artistId;

        public ArtistPageRunnable(String id)
        {
            artistId = id;
        }

        @Override
        public void run()
        {
            NavigationUtils.goToArtistPage(mContext, artistId, true);
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).close();
            }
        }
    }


    /**
     * mClass is one of "song", "album" or "artist". run logs analytics by type, syncs the add or
     * remove, tells listeners, then shows a Crouton. Analytics are skipped when a lookup fails,
     * and the artist type is logged only on removal, but the sync and the notification always
     * happen.
     */
    private class FavRunnable implements Runnable
    {
        private String mClass;

        private String mId;
        
        private boolean isAddToFav;

        public FavRunnable(String _class, String id, boolean add) {
            mClass = _class;
            mId = id;
            isAddToFav=add;
        }
        
        @Override
        public void run() {
        	
        	if (isAddToFav) {
        		if (mClass.equals("song")) {
                    JSONObject song_obj = DatabaseHelper.getSongById(mId);
                    JSONObject album_obj = null;
                    // A failure while reading id_album is printed and leaves album_obj null. That
                    // skips the song analytics but still lets the sync below run.
                    try {
                    	String id_album = song_obj.getString("id_album");
                    	album_obj = DatabaseHelper.getAlbumById(id_album);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	if (album_obj != null) {
                		String albumName = album_obj.getString("albums_title") ;
                		String arName = album_obj.getString("artists_title");
                		String dur = String.valueOf(song_obj
                				.getInt("songs_duration"));
                		String songName = song_obj.getString("songs_title");
                		FacebookAnalyticsLogs.logSongFavoriteEvent(songName, albumName, arName, "", dur, location);
                	}
                }
        		if (mClass.equals("album")) {
                    JSONObject album_obj = DatabaseHelper.getAlbumById(mId);
                	String albumName = album_obj.getString("albums_title");
                	String arName = album_obj.getString("artists_title");
                	FacebookAnalyticsLogs.logAddAlbumToFavoritesEvent(albumName, arName);
                }
            	// The server sync is started after the analytics, for all three types.
            	SyncServiceHelper.trySyncFavoriteAdd(mClass, mId);
        	} else {
        		if (mClass.equals("song")) {
                    JSONObject song_obj = DatabaseHelper.getSongById(mId);
                    JSONObject album_obj = null;
                    try {
                    	String id_album = song_obj.getString("id_album");
                    	album_obj = DatabaseHelper.getAlbumById(id_album);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	if (album_obj != null) {
                		String albumName = album_obj.getString("albums_title") ;
                		String arName = album_obj.getString("artists_title");
                		String dur = String.valueOf(song_obj
                				.getInt("songs_duration"));
                		String songName = song_obj.getString("songs_title");
                		FacebookAnalyticsLogs.logSongRemoveFavoriteEvent(songName, albumName, arName, "", dur, location);
                	}
                }
        		// Artist removals are logged only when the artist is found in the local database.
        		if (mClass.equals("artist")) {
        			JSONObject artist_obj = DatabaseHelper.getArtistById(mId);
        			if (artist_obj != null) {
    				String arName = artist_obj.getString("artists_title");
    				FacebookAnalyticsLogs.logArtistRemoveFromFavoritesEvent(arName, "", "", "", "");
        			}
        		}
        		if (mClass.equals("album")) {
                    JSONObject album_obj = DatabaseHelper.getAlbumById(mId);
                	String albumName = album_obj.getString("albums_title");
                	String arName = album_obj.getString("artists_title");
                	FacebookAnalyticsLogs.logRemoveAlbumFromFavoritesEvent(albumName, arName);
                }
            	SyncServiceHelper.trySyncFavoriteRemove(mClass, mId);
        	}
            // Song changes go out as a broadcast that carries the new state and the song id. Album
            // and artist changes go through the bus as a FavoriteChangedEvent carrying only the
            // flag.
            if (mClass.equals("song")) {
                Intent intent = new Intent();
                intent.setAction("ro.pelletix.music.action.update_favorite");
                intent.putExtra("ro.pelletix.music.id.favorite_state", isAddToFav);
                intent.putExtra("ro.pelletix.music.id.song_id", mId);
                mContext.sendBroadcast(intent);
            } else {
                BusProvider.getInstance().post(new FavoriteChangedEvent(isAddToFav));
            }

            // The confirmation is drawn in the favorite Crouton container of the current
            // activity's layout.
            if (isAddToFav) {
                Crouton.makeText(mContext, Utils.loadStringFromResource(R.string.added_to_fav), Constants.CROUTON_STYLE_NORMAL,
                        R.id.crouton_container_favoritel).show();
            } else {
                Crouton.makeText(mContext, Utils.loadStringFromResource(R.string.removed_from_fav), Constants.CROUTON_STYLE_NORMAL,
                        R.id.crouton_container_favoritel).show();
            }
        }
    }
    
    /**
     * isDownload true queues the download. false cancels the song if it is in the download service
     * or the queue manager, and otherwise deletes its offline file.
     */
    private class OfflineRunnable implements Runnable
    {

        private boolean isDownload;

        private DownloadInfo downloadInfo;



        public OfflineRunnable(DownloadInfo myDownloadInfo, boolean myIsDownload) {
            downloadInfo = myDownloadInfo;
            isDownload = myIsDownload;
        }

        @Override
        public void run()
        {
            JSONObject song_obj = DatabaseHelper.getSongById(downloadInfo.songId);
            // The download is logged only when both song and album are in the local database. The
            // enqueue below does not depend on that.
            if (song_obj != null && song_obj.has("id_album")) {
	            JSONObject album_obj = DatabaseHelper.getAlbumById(song_obj.getString("id_album"));
	            if (album_obj != null) {
	            	if (isDownload) {
	            		// The fixed "/my-music/downloaded" path is logged as the source here, not
	            		// the location field.
	            		FacebookAnalyticsLogs.logSongDownloadEvent(song_obj.getString("songs_title"), album_obj.getString("albums_title"), album_obj.getString("artists_title"), "", "", "/my-music/downloaded");
	            	}
	            }
            }       

            if (isDownload) {
                // The popup's location is passed along with the download request.
                DownloadServiceHelper.enqueueDownloadTask(downloadInfo, location);
            } else {

                // Checked when the action runs, not when the menu was built, so a download that
                // finished in between is deleted rather than cancelled.
                if (DownloadServiceHelper.downloadContainsValue(downloadInfo.songId)
                    || DownloadQueueManager.downloadManagerContainsValue(downloadInfo.songId)) {

                    DownloadServiceHelper.cancelCurrentDownloadSong(downloadInfo);
                } else {

                    DownloadUtils.deleteOfflineSong(downloadInfo.songId);
                }
            }
        }
    }

    /**
     * true appends the song to the end of the player queue, and false removes it from the queue.
     */
    private class AddToQuicklistRunnable implements Runnable
    {
        
        private String mId;
        
        private boolean isAddToQuick;
        
        public AddToQuicklistRunnable(String id, boolean add) {
            mId = id;
            isAddToQuick=add;
        }
        
        @Override
        public void run() {
        	if (isAddToQuick) {
            	JSONObject song_obj = DatabaseHelper.getSongById(mId);
                // Analytics are logged only when the song's album is found. The queue change below
                // happens either way.
                if (song_obj != null && song_obj.has("id_album")) {
    	            JSONObject album_obj = DatabaseHelper.getAlbumById(song_obj.getString("id_album"));
    	            if (album_obj != null) {
	            	FacebookAnalyticsLogs.logSongAddToQuicklistEvent(song_obj.getString("songs_title"), album_obj.getString("albums_title"), album_obj.getString("artists_title"), "", "", "");
    	            }
                } 
	            PlayerController.getInstance().addLast(mId);
	        } else {
	            JSONObject song_obj = DatabaseHelper.getSongById(mId);
	            if (song_obj != null && song_obj.has("id_album")) {
		            JSONObject album_obj = DatabaseHelper.getAlbumById(song_obj.getString("id_album"));
		            if (album_obj != null)
	            	FacebookAnalyticsLogs.logSongRemoveFromQuicklistEvent(song_obj.getString("songs_title"), album_obj.getString("albums_title"), album_obj.getString("artists_title"), "", "", "quick-list");
	            }
	            // Removal is by song id through the player controller. Analytics above need both
	            // song and album lookups to succeed.
	            PlayerController.getInstance().removeTrack(mId);
	        }
        }
    }

    /**
     * Adds a song to a playlist through the chooser dialog, or removes it from one playlist and
     * its offline copy.
     */
    private class AddToPlsRunnable implements Runnable
    {
        
        private String songId;

        private boolean isAddToPls;

        private String playlistId;

        private int pSongId;

        /**
         * Playlist id and row id are kept only for removals. For adds they stay null and 0.
         */
        public AddToPlsRunnable(String sId, String pId, int pSongId, boolean add)
        {
            songId = sId;
            isAddToPls = add;

            if(!isAddToPls){
                playlistId = pId;
                this.pSongId = pSongId;
            }
        }
        
        @Override
        public void run()
        {
            // The chooser opens only when the song exists in the local database. An unknown id
            // does nothing.
            if (isAddToPls) {
            	JSONObject song_obj = DatabaseHelper.getSongById(songId);
            	if (song_obj != null) {
	            	if (song_obj.has("id_album")) {
		            	JSONObject album_obj = DatabaseHelper.getAlbumById(song_obj.getString("id_album"));
		            	if (album_obj != null)
	            		FacebookAnalyticsLogs.logSongAddToPlaylistEvent(song_obj.getString("songs_title"), album_obj.getString("albums_title"), album_obj.getString("artists_title"), "", "", "");
	            	}
	                DialogFragment playlistChooser;
	                playlistChooser = new PlaylistChooserDialogFragment();
	                Bundle playlistChooserArgs = new Bundle();
	                playlistChooserArgs.putString("song_id", songId);
	                playlistChooser.setArguments(playlistChooserArgs);
	                // The chooser gets only the song id and uses the support fragment manager,
	                // which is why the context must be an AppCompatActivity.
	                playlistChooser.show(mContext.getSupportFragmentManager(),
	                        "PlaylistChooser");
            	}
            } else {
            	// A null playlistId, or a playlist sync in progress, shows the retry alert instead
            	// of removing the song.
            	if (playlistId != null && !SyncService.getIsSyncPlaylistInProgress()) {
            		JSONObject song_obj = DatabaseHelper.getSongById(songId);
		            if (song_obj != null) {
		            	JSONObject album_obj = DatabaseHelper.getAlbumById(song_obj.getString("id_album"));
		            	if (album_obj != null) {
		            	FacebookAnalyticsLogs.logSongRemoveFromPlaylistEvent(song_obj.getString("songs_title"), album_obj.getString("albums_title"), album_obj.getString("artists_title"), "", "", "");
		            	}
		            	
		                // Removal on the server uses pSongId, the song's row in the playlist, not
		                // the song id.
		                SyncServiceHelper.trySyncPlaylistRemoveSong(playlistId, pSongId);
		                
		                // The song row is read before the downloaded-playlist link is removed, so
		                // its offline path is still available below.
		                Cursor cursor = Utils.getContext().getContentResolver().query(
		                        PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(),
		                        QuerySongs.PROJECTION_SIMPLE, "id_song=?",
		                        new String[]{songId}, "songs._id ASC");
		                
		                DatabaseHelper.deleteSongFromPLaylistDownloaded(playlistId, songId);

		                if (cursor != null && cursor.moveToFirst()) {
		                    // Column index 7 of QuerySongs.PROJECTION_SIMPLE is read as the song's
		                    // offline file path.
		                    String offlinePath = cursor.getString(7);
		                    if (offlinePath != null && !"".equals(offlinePath)) {
		                    	File file = new File(offlinePath);
		                        if (file.exists()) {
			                    	// The file is deleted only when no other downloaded playlist
			                    	// holds the song and it is recorded as an offline song of this
			                    	// playlist. These checks run after the link for this playlist
			                    	// has been removed.
			                    	if (!DatabaseHelper.isSongInOtherPlaylistDownloaded(songId) && DatabaseHelper.isPlaylistOfflineSong(playlistId, songId)) {
		                        		DownloadUtils.deleteOfflineSong(songId);
		                    		}
			                    	// The playlist's offline count drops by one whenever the file
			                    	// existed, even if it was kept for another playlist. For
			                    	// example, 10 becomes 9.
			                    	UserUtils.setOfflinePlaylistCount(playlistId, UserUtils.getOfflinePlaylistCount(playlistId) - 1);
		                        }
		                    }
		                }
	                	// Closed after both branches, including a cursor that had no first row.
	                	if (cursor != null) {
	                        cursor.close();
	                	}
		            }
	              
            	} else {
            		showRetryActionAlert();
            	}
            }
        }
    }
    
    /**
     * Logs the album and opens the playlist chooser for the whole album. album_sync_needed asks
     * the chooser to sync the album's songs.
     */
    private class AddAlbumToPlsRunnable implements Runnable
    {

        private String mAlbumId;

        public AddAlbumToPlsRunnable(String id) {
            mAlbumId = id;
        }
        
        @Override
        public void run() {
            if (mAlbumId != null) {
            	JSONObject album_obj = DatabaseHelper.getAlbumById(mAlbumId);
            	FacebookAnalyticsLogs.logAddAlbumToPlaylistEvent(album_obj.getString("albums_title"), album_obj.getString("artists_title"));
            	
                DialogFragment playlistChooser;
                playlistChooser = new PlaylistChooserDialogFragment();
                Bundle playlistChooserArgs = new Bundle();
                playlistChooserArgs.putString("album_id", mAlbumId);
				// mAlbumTitle and mArtistName are fields of the popup and are read when the action
				// runs, not when it is built. They hold whatever the last showAlbum call left in
				// them. An artist that was not found leaves the artist name null.
				playlistChooserArgs.putString("album_title", mAlbumTitle);
				playlistChooserArgs.putString("artist_name", mArtistName);
                playlistChooserArgs.putBoolean("album_sync_needed", true);
                playlistChooser.setArguments(playlistChooserArgs);
                playlistChooser.show(mContext.getSupportFragmentManager(),
                        "PlaylistChooser");
            }
        }
    }

    /**
     * Runs either the rename dialog or the delete dialog. Callers set exactly one of isRename and
     * isDelete, and run checks each flag on its own.
     */
    private class ModifyPlsRunnable implements Runnable
    {

        private String playlistId;

        private boolean isRename, isDelete, isSave;

        private String[] playlistNames;

        private String playlistName;

        /**
         * The dialog shown last. TextValidator reads it to turn the rename button on or off.
         */
        private AlertDialog mAlertDialog;


        public ModifyPlsRunnable(String id, boolean rename, boolean delete,
                                 boolean save, String[] plsNames, String plsName) {
            playlistId = id;
            isDelete = delete;
            isRename = rename;
            isSave = save;
            playlistNames = plsNames;
            playlistName = plsName;
        }

        @Override
        public void run()
        {
            if (isDelete) {
                showDeletePlaylistDialog();
            }

            if (isRename) {
                showRenamePlaylistDialog();
            }
        }

        /**
         * Warns about shared downloads before deleting. When any offline song of this playlist is
         * downloaded in more than one playlist, a second paragraph is added to the message.
         */
        private void showDeletePlaylistDialog() {
            boolean show = false;
            String[] playlistOfflineSongIds = DatabaseHelper.getPlaylistOfflineSongIds(playlistId);

            if (playlistOfflineSongIds != null && playlistOfflineSongIds.length > 0) {
                for (String songId: playlistOfflineSongIds) {
                    if (DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) != null
                            && DatabaseHelper.getPlaylistDownloadedIdsBySong(songId).length > 1) {
                        show = true;
                    }
                }
            }
            String message = mContext.getString(R.string.remove_pls_confirm);
            if (show) {
                message += "\n\n" + mContext.getString(R.string.remove_pls_confirm_second);
            }
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(Utils.loadStringFromResource(R.string.remove_pls))
                    .setMessage(message)
                    .setPositiveButton(Utils.loadStringFromResource(R.string.remove_pls),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int whichButton) {
                                	JSONObject playlist_obj = DatabaseHelper.getPlaylistById(playlistId);
                                	FacebookAnalyticsLogs.logPlaylistDeleteEvent(playlist_obj.getString("playlists_title"),
                                			String.valueOf(playlist_obj.getInt("playlists_count_songs")),
                                			String.valueOf(playlist_obj.getInt("count_followers")));
                                    // The offline files are deleted first. The server delete is
                                    // started in onPostExecute, so it only runs once the
                                    // background deletion has finished.
                                    DeleteOfflineTask o = new DeleteOfflineTask() {

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected void onPostExecute(Void result)
                                        {
                                            SyncServiceHelper.trySyncPlaylistDelete(playlistId);
                                        }
                                    };
                                    // Run through AsyncTaskInstrumentation.execute when it is an
                                    // AsyncTask, with the playlist id as its parameter.
                                    if(o instanceof AsyncTask) {
                                        AsyncTaskInstrumentation.execute(o, playlistId);
                                    } else {
                                        o.execute(playlistId);
                                    }
                                }
                            })
                    .setNegativeButton(Utils.loadStringFromResource(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                // Do nothing.
                        }
                    }).show();
        }

        /**
         * Enables the dialog's positive button only for a non-empty name that matches no existing
         * playlist name exactly. With names {"Road", "Gym"}, typing "Gym" disables it, while "gym"
         * or "Gyms" enables it.
         */
        private class TextValidator implements TextWatcher {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = true;
                String name = s.toString();
                if (s.length() == 0) {
                    enabled = false;
                } else {
                    if (playlistNames != null && playlistNames.length != 0) {
                        for (int i = 0; i < playlistNames.length; i++) {
                            if (name.equals(playlistNames[i])) {
                                enabled = false;
                                break;
                            }
                        }
                    }
                }
                // Called after each edit. It relies on mAlertDialog having been shown, because
                // getButton returns the button only after show().
                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                        enabled);
            }
        }

        /**
         * Rename dialog with an EditText that starts empty. The current name appears only as a
         * hint, so the user has to type a full new name.
         */
        private void showRenamePlaylistDialog()
        {
            final EditText input = new EditText(mContext);
            input.setTextColor(mContext.getResources().getColor(
                    R.color.black_actionBar));
            input.setHint(playlistName);
            // The validator is attached before the dialog is built and fires only on edits. Until
            // the first edit, the disable at the end of this method decides the button state.
            input.addTextChangedListener(new TextValidator());
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(Utils.loadStringFromResource(R.string.rename_pls))
                    .setMessage(Utils.loadStringFromResource(R.string.new_pls)).setView(input)
                    .setPositiveButton(Utils.loadStringFromResource(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    JSONObject playlist_obj = DatabaseHelper.getPlaylistById(playlistId);
                                    FacebookAnalyticsLogs.logPlaylistRenameEvent(playlist_obj.getString("playlists_title"),
                                            String.valueOf(playlist_obj.getInt("playlists_count_songs")),
                                            String.valueOf(playlist_obj.getInt("count_followers")));

									// The name is read at click time. The validator has already
									// blocked empty text and existing names.
									String newName = input.getText().toString();
                                    SyncServiceHelper.trySyncPlaylistRename(playlistId, newName);
                                }
                            })
                            .setNegativeButton(Utils.loadStringFromResource(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    // Do nothing.
                                }
                            }).show();
            // Must follow show(), since AlertDialog creates its buttons during show. It starts the
            // OK button disabled because the field is empty.
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * The constructor Javadoc gives the meaning of follow. run picks between a direct
     * followPlaylist call and a confirmation first.
     */
    private class FollowPlsRunnable implements Runnable
    {
        private String playlistId;

        private boolean follow;

        /**
         * follow receives the caller's isFavoritePls value: true asks to unfollow.
         */
        public FollowPlsRunnable(String playlistId, boolean follow) {
            this.follow = follow;
            this.playlistId = playlistId;
        }
        
        @Override
        public void run() {
            // Unfollowing asks for confirmation only when some offline song of the playlist is
            // downloaded in at most one playlist, this one, so unfollowing would remove its only
            // offline copy.
            if (follow) {

                boolean show = false;
                String[] playlistOfflineSongIds = DatabaseHelper.getPlaylistOfflineSongIds(playlistId);

                if (playlistOfflineSongIds != null && playlistOfflineSongIds.length > 0) {
                    for (String songId : playlistOfflineSongIds) {
                        // A song counts when its downloaded-playlist list is null or has at most
                        // one entry.
                        if (DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) == null
                                || DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) == null
                                || DatabaseHelper.getPlaylistDownloadedIdsBySong(songId).length <= 1) {
                            show = true;
                        }
                    }
                }
                if (playlistOfflineSongIds != null && playlistOfflineSongIds.length > 0 && show) {
                    showConfirmUnfollowDialog(playlistId);
                } else {
                    // Reached with follow true, so !follow passes false and the playlist is
                    // unfollowed without a dialog.
                    followPlaylist(!follow, playlistId);
                }
            } else {
                // follow false means the playlist is not yet favorited, so !follow passes true and
                // it is followed.
                followPlaylist(!follow, playlistId);
            }
        }
    }

    /**
     * On OK, cancels the playlist's active download, deletes its offline files in the background,
     * unfollows it, then logs analytics. Cancel does nothing.
     */
    private void showConfirmUnfollowDialog(final String playlistId) {

        String message = mContext.getString(R.string.confirm_unfollow_second);

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.confirm_unfollow))
                .setMessage(message)
                .setPositiveButton(mContext.getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                DownloadServiceHelper.cancelCurrentDownload(playlistId);
                                DeleteOfflineTask o = new DeleteOfflineTask();
                                if(o instanceof AsyncTask) {
                                    AsyncTaskInstrumentation.execute(o, playlistId);
                                } else {
                                    o.execute(playlistId);
                                }

                                // followPlaylist(false) also checks the queue. It runs after the
                                // cancel and the task start above, not after the deletion has
                                // finished.
                                followPlaylist(false, playlistId);
                                
                                JSONObject playlist_obj = DatabaseHelper.getPlaylistById(playlistId);
                                FacebookAnalyticsLogs.logPlaylistUnfollowEvent(playlist_obj.getString("playlists_title"),
                                		String.valueOf(playlist_obj.getInt("playlists_count_songs")),
                                		String.valueOf(playlist_obj.getInt("count_followers")));
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                            }
                        })
                .show();
    }
    
    
    /**
     * When unfollowing, the active download is cancelled if the playlist is at queue index 0, and
     * any other queued entry is removed. The local follow record is then written, and the API call
     * follows.
     */
    private void followPlaylist(boolean follow, String playlistId) {
        if (!follow) {
            if(DownloadQueueManager.getIndexOfPlaylistInQueue(playlistId) == 0) {
                DownloadServiceHelper.cancelCurrentDownload(playlistId);
            } else if(DownloadQueueManager.contains(playlistId)) {
                DownloadQueueManager.removeFromQueue(playlistId);
            }
        }

        // The local database is updated at once, before the server answers.
        DatabaseHelper.addFollowToDb(playlistId, "playlist", follow);
        // The API receives !follow while the local record receives follow. Neither callback
        // changes the local record afterwards, whatever the server answers.
        PelletixApiHelper.getInstance().setFollowPlaylist(
                new Callback<PlaylistFollow>() {

                    @Override
                    public void onResponse(
                            Response<PlaylistFollow> playlistFollow,
                            Retrofit retrofit) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                            }
                        });

                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }

                }, playlistId, !follow);
    }

    /**
     * Runs one offline action on a whole playlist. mOfflineType is one of DOWNLOAD_OFFLINE,
     * DELETE_OFFLINE or STOP_OFFLINE.
     */
    private class DownloadPlsRunnable implements Runnable
    {

        private String mPlaylistId;

        boolean isFollowPls;

        int mOfflineType;


        public DownloadPlsRunnable(String id, boolean isFollowPls,int offLocally) {
            mPlaylistId = id;
            this.isFollowPls = isFollowPls;
            mOfflineType = offLocally;
        }
        @Override
        public void run()
        {
            // Downloading is logged, then checks the network. Without a good network and with
            // mobile downloads off, the mobile-data dialog is shown. Otherwise the download
            // starts.
            if(mOfflineType == DOWNLOAD_OFFLINE) {
            	JSONObject playlist_obj = DatabaseHelper.getPlaylistById(mPlaylistId);
            	FacebookAnalyticsLogs.logPlaylistDownloadEvent(playlist_obj.getString("playlists_title"),
                		String.valueOf(playlist_obj.getInt("playlists_count_songs")),
                		playlist_obj.getString("count_followers"));

                    if(!Utils.isNetworkGood() && !UserUtils.isDwdMobileEnabled()) {
                        showDownloadMobileDialog();
                    } else {

                        startDownload();
                    }
            } else if(mOfflineType == DELETE_OFFLINE) {
                showConfirmDeleteDialog();

            } else if(mOfflineType == STOP_OFFLINE){

                    // Index 0 is the active download, so it is cancelled. A playlist further back
                    // in the queue is just removed from the queue.
                    if(DownloadQueueManager.getIndexOfPlaylistInQueue(mPlaylistId) == 0 ){
                        DownloadServiceHelper.cancelCurrentDownload(mPlaylistId);
                    }
                    else if(DownloadQueueManager.contains(mPlaylistId)){
                        DownloadQueueManager.removeFromQueue(mPlaylistId);
                    }
            }
            // Posted straight after the branch runs, before any dialog it opened has been
            // answered.
            BusProvider.getInstance().post(new DownloadUpdateEvent());
        }

        /**
         * Same shared-download check as the delete-playlist dialog. OK here deletes only the
         * offline files, and the playlist itself stays.
         */
        private void showConfirmDeleteDialog() {

            boolean show = false;
            String[] playlistOfflineSongIds = DatabaseHelper.getPlaylistOfflineSongIds(mPlaylistId);

            if (playlistOfflineSongIds != null && playlistOfflineSongIds.length > 0) {
                for (String songId: playlistOfflineSongIds) {
                    if (DatabaseHelper.getPlaylistDownloadedIdsBySong(songId) != null
                            && DatabaseHelper.getPlaylistDownloadedIdsBySong(songId).length > 1) {

                        show = true;
                    }
                }
            }
            String message = mContext.getString(R.string.confirm_delete);
            if (show) {
                message += "\n\n" + mContext.getString(R.string.confirm_delete_second);
            }

            new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.delete_offline_playlist))
                    .setMessage(message)
                    .setPositiveButton(mContext.getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    // The deletion runs in the background. The analytics below are
                                    // logged at once, without waiting for it.
                                    DeleteOfflineTask o = new DeleteOfflineTask() {
                                    };
                                    if (o instanceof AsyncTask) {
                                        AsyncTaskInstrumentation.execute(o, mPlaylistId);
                                    } else {
                                        o.execute(mPlaylistId);
                                    }
                                    
                                	JSONObject playlist_obj = DatabaseHelper.getPlaylistById(mPlaylistId);
                                	FacebookAnalyticsLogs.logPlaylistDeleteEvent(playlist_obj.getString("playlists_title"),
                                			String.valueOf(playlist_obj.getInt("playlists_count_songs")),
                                			String.valueOf(playlist_obj.getInt("count_followers")));
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                }
                            })
                    .show();
        }

        /**
         * Downloading a followed playlist first runs FollowPlsRunnable with false, which reaches
         * followPlaylist(true) and records a follow. Then a storage location is chosen if needed.
         */
        private void startDownload() {
            if(isFollowPls){
                FollowPlsRunnable followPlsRunnable = new FollowPlsRunnable(mPlaylistId, false);
                followPlsRunnable.run();
            }

            // The path dialog appears only when no storage option is saved and more than one
            // storage path exists. For example, a null option with two paths shows the dialog, and
            // a null option with one path downloads straight away.
            if((UserUtils.getDownloadPathOption() == null) && (FileHelper.getSDCardPath().size() > 1)) {
                showDownloadPlaylistDialog();
            } else {
                DownloadUtils.loadAndDownloadPlaylist(mPlaylistId);
            }
        }

        /**
         * Asks before downloading over mobile data. When the checkbox is ticked, the answer is
         * saved for both mobile settings: true on yes, false on no.
         */
        private void showDownloadMobileDialog() {
            View view = View.inflate(mContext, R.layout.checkbox,null);
            final CheckBox cb = (CheckBox) view.findViewById(R.id.remember_this);
            new AlertDialog.Builder(mContext)
                    .setTitle(Utils.loadStringFromResource(R.string.download_mobile_notif_title))
                    .setMessage(Utils.loadStringFromResource(R.string.download_mobile_notif_message))
                    .setView(view)
                    .setPositiveButton(Utils.loadStringFromResource(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {


                                    if(cb.isChecked()){
                                        UserUtils.setDwdMobileEnabled(true);
                                        UserUtils.setUserMobileEnabled(true);
                                    }

                                    // Yes goes back through startDownload, so the follow step and
                                    // the storage-path check still run.
                                    startDownload();
                                    
                                	JSONObject playlist_obj = DatabaseHelper.getPlaylistById(mPlaylistId);
                                	FacebookAnalyticsLogs.logPlaylistDownloadEvent(playlist_obj.getString("playlists_title"),
                                			String.valueOf(playlist_obj.getInt("playlists_count_songs")),
                                			String.valueOf(playlist_obj.getInt("count_followers")));
                                }
                            })
                    .setNegativeButton(Utils.loadStringFromResource(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                        if(cb.isChecked()){
                                            UserUtils.setDwdMobileEnabled(false);
                                            UserUtils.setUserMobileEnabled(false);
                                        }
                                        dialog.dismiss();
                                }
                            })
                    .show();
        }

        /**
         * Each button saves its storage option before downloading. Because that option is no
         * longer null, later calls to startDownload skip this dialog.
         */
        private void showDownloadPlaylistDialog(){
            new AlertDialog.Builder(mContext)
                    .setTitle(Utils.loadStringFromResource(R.string.download_path))
                    .setMessage(Utils.loadStringFromResource(R.string.download_path_select))
                    .setPositiveButton(Utils.loadStringFromResource(R.string.download_default),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {

                                    JSONObject playlist_obj = DatabaseHelper.getPlaylistById(mPlaylistId);
                                	FacebookAnalyticsLogs.logPlaylistDownloadEvent(playlist_obj.getString("playlists_title"),
                                    		String.valueOf(playlist_obj.getInt("playlists_count_songs")),
                                    		String.valueOf(playlist_obj.getInt("count_followers")));

                                    UserUtils.setDownloadPathOption("option_internal");
                                    DownloadUtils.loadAndDownloadPlaylist(mPlaylistId);


                                }
                            })
                    .setNegativeButton(Utils.loadStringFromResource(R.string.download_sd_card),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {

                                UserUtils.setDownloadPathOption("option_sd_card");
                                DownloadUtils.loadAndDownloadPlaylist(mPlaylistId);
                            }
                        }).show();
        }
    }

    /**
     * Every non-null id starts its own share. Callers pass exactly one id, so one share runs per
     * click.
     */
    private class ShareRunnable implements Runnable
    {

        private String songId;

        private String albumId;

        private String artistId;

        private String playlistId;

        private String artistTitle;

        private String songTitle;

        private String playlistTitle;

		private String albumTitle;

        /**
         * Argument order is song id, artist id, album id, playlist id, then artist, song, playlist
         * and album titles. Passing them in the wrong order picks the wrong share branch.
         */
        public ShareRunnable(String sId, String arId, String alId, String pId, String arTitle, String sTitle, String plTitle, String alTitle)
        {
            songId = sId;
            artistId = arId;
            albumId = alId;
            playlistId = pId;
            artistTitle = arTitle;
            songTitle = sTitle;
            playlistTitle = plTitle;
            albumTitle = alTitle;
        }

        @Override
        public void run()
        {
            // Song shares log the stored song title, with album and artist names looked up from
            // the database. A failed lookup skips the log but still shares.
            if(songId != null) {
            	JSONObject song_obj = DatabaseHelper.getSongById(songId);
            	JSONObject album_obj = null;
            	try {
		        	String id_album = song_obj.getString("id_album");
		        	album_obj = DatabaseHelper.getAlbumById(id_album);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	if (album_obj != null) {
	        		String albumName = album_obj.getString("albums_title") ;
	        		String arName = album_obj.getString("artists_title");
	        		String dur = String.valueOf(song_obj
	        				.getInt("songs_duration"));
	        		FacebookAnalyticsLogs.logSongShareEvent(songTitle, albumName, arName, "", dur, location);
	        	}
                ShareUtils.shareSong(mContext, songId, songTitle, artistTitle);
            }
            if(albumId != null){
            	JSONObject album_obj = null;
            	try {
            		album_obj = DatabaseHelper.getAlbumById(albumId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (album_obj != null) {
            		String arName = album_obj.getString("artists_title");
            		FacebookAnalyticsLogs.logAlbumShareEvent(albumTitle, arName);
            	}
                ShareUtils.shareAlbum(mContext, albumId, albumTitle);
            }
            // Artist shares are logged from the passed title alone, with no database lookup.
            if(artistId != null){
            	FacebookAnalyticsLogs.logArtistShareEvent(artistTitle, "","","","");
                ShareUtils.shareArtist(mContext, artistId, artistTitle);
            }
            // The playlist's song and follower counts come from the local database at share time.
            if(playlistId != null){
            	JSONObject playlist_obj = DatabaseHelper.getPlaylistById(playlistId);
            	FacebookAnalyticsLogs.logPlaylistShareEvent(playlistTitle, String.valueOf(playlist_obj.getInt("playlists_count_songs")), String.valueOf(playlist_obj.getInt("count_followers")));
                ShareUtils.sharePlaylist(mContext, playlistId, playlistTitle);
            }
        }
    }
    
    /**
     * A single button with a null listener, which only closes the alert.
     */
    private AlertDialog getRetryActionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(Utils.loadStringFromResource(R.string.retry_action_alert_message));
        builder.setPositiveButton(Utils.loadStringFromResource(R.string.retry_action_alert_button), null);
        AlertDialog alert = builder.create();
        return alert;
    }
    
    private void showRetryActionAlert() {
        AlertDialog alert = getRetryActionAlert();
        alert.show();
    }
}
