/*
 * Shows song rows from a database cursor in a list, with each row's playing marker, cover art,
 * availability dimming and download state. Each row's overflow button opens a popup menu for that
 * song. newView inflates a row once and attaches a ViewHolder with its own click listener.
 * bindView then refreshes that reused row for whatever cursor position it now shows and hands the
 * row's details to the listener, so a click acts on the row that was last bound. The playlist id
 * and the editable flag are shared by all rows.
 */
package ro.pelletix.music.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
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

import java.io.File;

import org.json.me.JSONObject;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.CloseKeyboardEvent;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadInfo;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class SongsCursorAdapter extends CursorAdapter {

	private static final String					TAG					= LogUtils.makeLogTag(SongsCursorAdapter.class);

	private LayoutInflater						mInflater;
	private PopupMenuWindow						mPopup;
	private String								mPlaylistId;
	private boolean								isPlaylistEditable	= true;
	/**
	 * Set by changeCursor only when the current cursor has a plSongsId column; bindView reads the
	 * playlist song id only in that case.
	 */
	private boolean								hasPlaylistSongId;
	private TagFromEnum							tagFromEnum;
	private String								entityIdentifier;

	public SongsCursorAdapter(Context ctx, TagFromEnum songFrom, String identifier) {
		// There is no cursor at construction and no automatic requery; rows appear once
		// changeCursor supplies a cursor.
		super(ctx, null, false);
		mInflater = LayoutInflater.from(ctx);
		mPopup = new PopupMenuWindow(ctx);
		hasPlaylistSongId = false;
		tagFromEnum = songFrom;
		entityIdentifier = identifier;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Reset before the check, so that switching from a playlist cursor to one without the
		// column does not leave the flag set.
		hasPlaylistSongId = false;

		if (cursor != null) {
			if (cursor.getColumnIndex("plSongsId") != -1) {
				hasPlaylistSongId = true;
			}

		}
	}

	public void setPlaylistEditable(boolean isEditable) {
		isPlaylistEditable = isEditable;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View ret = mInflater.inflate(R.layout.item_song_mini_playlist, parent, false);

		ViewHolder holder = new ViewHolder(ret);
		// Each row view owns one listener for its whole life, and bindView rewrites that
		// listener's details on every rebind.
		holder.listener = new OverflowClickListener();

		ret.setTag(holder);
		return ret;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor != null && !cursor.isClosed() && view.getTag() != null) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// Columns are read by fixed position: 1 song id, 2 title, 3 cover, 5 download url
			// base, 7 offline path, 12 favourite value, 16 artist name, 17 artist id, 18 album id
			// and 19 playlist song id. The cursor's projection must keep this order; only the
			// enabled column is looked up by name.
			String songTitle = cursor.getString(2);
			String songId = cursor.getString(1);
			String artistTitle = cursor.getString(16);

			holder.artist.setText(artistTitle);
			holder.title.setText(songTitle);

			SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(tagFromEnum, entityIdentifier, cursor.getPosition());
			// A row counts as the current song when its id matches the Quicklist's current track
			// and either it was started from this same list and position or UserUtils.isLokal()
			// holds. While playing, only the indicator shows and the thumbnail is hidden; while
			// paused, both show.
			if ((Quicklist.getInstance().getCurrentTrack() != null)
					&& Quicklist.getInstance().getCurrentTrack().equals(cursor.getString(1))
					&& (Quicklist.getInstance().getCurrentSongPlayDescriptor().equals(songPlayDescriptor) || UserUtils.isLokal())) {
				if (Quicklist.getInstance().getCurrentTrack().equals(cursor.getString(1))) {
					if (PlayerController.getInstance().isPlaying()) {
						holder.playIndicator.setVisibility(View.VISIBLE);
						holder.thumb.setVisibility(View.GONE);
					} else {
						holder.playIndicator.setVisibility(View.VISIBLE);
						holder.thumb.setVisibility(View.VISIBLE);
					}
					holder.title.setTypeface(Typeface.DEFAULT_BOLD);
				}
			} else {
				// Rows are recycled, so every row that is not current must reset the indicator,
				// thumbnail and typeface that an earlier bind may have changed.
				holder.playIndicator.setVisibility(View.GONE);
				holder.thumb.setVisibility(View.VISIBLE);
				holder.title.setTypeface(Typeface.DEFAULT);
			}

			String coverUri = cursor.getString(3);
			if (UserUtils.isOfflineMode()) {
				// In offline mode, the stored cover value is passed through
				// UIUtils.getAdapterCoverUrl before loading.
				coverUri = UIUtils.getAdapterCoverUrl(coverUri);
			}
			ImageUtils.loadPicasso(holder.thumb, coverUri, R.drawable.blank_song, context.getResources().getDimensionPixelSize(R.dimen.cover_medium));

			String id = cursor.getString(1);
			String albumId = cursor.getString(18);
			String artistId = cursor.getString(17);
			String offlineDataRef = cursor.getString(7);
			int favorited = cursor.getInt(12);

			cursor.getString(13);

			int plSongsId = 0;
			if (hasPlaylistSongId) {
				plSongsId = cursor.getInt(19);
			}

			holder.title.setEnabled(true);
			holder.artist.setEnabled(true);

			boolean enabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 1;

			if (enabled) {
				holder.unavailable.setVisibility(View.GONE);
				holder.thumb.setAlpha(1f);
				holder.title.setAlpha(1f);
				holder.artist.setAlpha(1f);
				holder.downloadMarkIV.setAlpha(1f);
				holder.downloadProgressIV.setAlpha(1f);
				holder.downloadWaitingIV.setAlpha(1f);
				holder.overflow.setAlpha(1f);
				holder.downloadContainer.setEnabled(true);

			} else {
				// Unavailable rows are dimmed: title, thumbnail and overflow drop to 0.25 alpha,
				// and the artist and download icons drop further to 0.13. The download container
				// also stops taking input.
				holder.unavailable.setVisibility(View.VISIBLE);
				holder.thumb.setAlpha(0.25f);
				holder.title.setAlpha(0.25f);
				holder.artist.setAlpha(0.13f);
				holder.downloadMarkIV.setAlpha(0.13f);
				holder.downloadProgressIV.setAlpha(0.13f);
				holder.downloadWaitingIV.setAlpha(0.13f);
				holder.overflow.setAlpha(0.25f);
				holder.downloadContainer.setEnabled(false);
			}

			// true when no offline copy of the song is stored on the device
			boolean notDownloaded = (offlineDataRef == null) || offlineDataRef.equals("") || !new File(offlineDataRef).exists();
			final DownloadInfo info = new DownloadInfo();

			info.songId = songId;
			// The url is column 5 with .hi appended, so a value of x becomes x.hi. The file name
			// joins title and artist, as in Title - Artist.
			info.url = cursor.getString(5) + ".hi";
			info.filename = songTitle + " - " + artistTitle;
			info.coverUrl = cursor.getString(3);
			info.entityFrom = tagFromEnum;
			info.isSongBySong = true;
			info.offlinePath = cursor.getString(7);

			DownloadUtils.updateDownloadUi(notDownloaded, holder.downloadContainer, info, holder.downloadMarkIV, holder.downloadProgressIV,
					holder.downloadWaitingIV, holder.progressBar);

			holder.listener.updateDetails(id, artistId, mPlaylistId, albumId, favorited, songTitle, artistTitle, plSongsId, info, enabled);
		}
	}

	/**
	 * Holds a snapshot of the last row bound to its view and opens the song popup for that row.
	 */
	private class OverflowClickListener implements View.OnClickListener {
		private String	playlistId;
		private String	songId;
		private String	songTitle;
		private String	artistId;
		private String	albumId;
		private String	artistTitle;
		private int		favorited;
		private int		playlistSongId;
		private boolean	enabled;

		private DownloadInfo	info;

		public void updateDetails(String songId, String artistId, String playlistId, String albumId, int fav, String songTitle, String artistTitle, int playlistSongId, DownloadInfo info, boolean enabled) {
			this.songId = songId;
			this.artistId = artistId;
			this.playlistId = playlistId;
			this.favorited = fav;
			this.albumId = albumId;
			this.songTitle = songTitle;
			this.artistTitle = artistTitle;
			this.playlistSongId = playlistSongId;
			this.info = info;
			this.enabled = enabled;
		}

		@Override
		public void onClick(View v) {
			boolean showadd = false;
			// Without an adapter playlist id, the add option is always offered.
			if (mPlaylistId == null) {
				showadd = true;
			}

			if (!showadd) {
				// Inside a playlist, the add option is offered only when the playlist's owner
				// differs from the logged-in user's name. The lookup uses the playlist id captured
				// at bind time.
				JSONObject playlist = DatabaseHelper.getPlaylistById(playlistId);
				String owner = playlist.getString("playlists_user_id");
				String username = UserUtils.loadUser().getUsername();
				if (!owner.equals(username)) {
					showadd = true;
				}
			}

			mPopup.setLocation("/tops/songs");
			// The popup receives the adapter's current playlist id rather than the snapshot, along
			// with the flag favorited <= 0, which is true for both 0 and -1.
			mPopup.showSong(v, songId, songTitle, artistTitle, albumId, artistId, mPlaylistId, playlistSongId, (favorited <= 0), showadd, true,
					isPlaylistEditable, info, enabled);

		}
	}

	/**
	 * Binds the row's views through ButterKnife, sets the title and artist fonts, and wires the
	 * overflow button unless offline mode hides it.
	 */
	static class ViewHolder {
		@BindView(R.id.song_iv_thumb)
		SquareImageViewPicasso	thumb;

		@BindView(R.id.quick_playIndicator)
		ImageView				playIndicator;

		@BindView(R.id.song_tv_title)
		TextView				title;

		@BindView(R.id.song_tv_artist)
		TextView				artist;

		@BindView(R.id.song_btn_overflow)
		ImageButton				overflow;

		@BindView(R.id.song_iv_offline)
		ImageView				downloadMarkIV;

		@BindView(R.id.song_offline_container)
		FrameLayout				downloadContainer;

		@BindView(R.id.song_progress_iv_offline)
		ImageView				downloadProgressIV;

		@BindView(R.id.song_waiting_iv_offline)
		ImageView				downloadWaitingIV;

		@BindView(R.id.song_iv_unavailable)
		ImageView				unavailable;

		@BindView(R.id.horizontal_progressbar)
		ProgressBar				progressBar;

		OverflowClickListener	listener;

		public ViewHolder(View v) {
			ButterKnife.bind(this, v);

			UIUtils.setRobotoMediumTypeface(title);
			UIUtils.setRobotoRegularTypeface(artist);

			if (UserUtils.isOfflineMode()) {
				overflow.setVisibility(View.GONE);
			} else {
				overflow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BusProvider.getInstance().post(new CloseKeyboardEvent());
						// listener is read only at click time, so newView has already set it even
						// though this constructor runs before that assignment.
						listener.onClick(overflow);

					}
				});
			}
		}
	}

	public String getPlaylistId() {
		return mPlaylistId;
	}

	public void setPlaylistId(String playlistId) {
		this.mPlaylistId = playlistId;
	}

}
