/*
 * Holds the app's play queue as a singleton: an array of song ids, a current index, shuffle and
 * repeat modes, and radio or public-stream state, all written to SharedPreferences and read back
 * when the instance is built. Song metadata is cached in a map from id to SongMin, filled from
 * DatabaseHelper lookups or from SongMin lists passed in. Methods that change the queue (open,
 * enqueue, remove, clear) update the array and its length, rebuild or extend that map, save, and
 * broadcast change actions through MusicUtils.notifyChange. Position helpers pick the next or
 * previous index under the repeat and shuffle rules, returning POSITION_NONE or POSITION_RADIO as
 * sentinels. The instance also listens on the event bus and empties the queue when the plan type
 * becomes "free".
 */
package ro.pelletix.music.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.PlanChangedEvent;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class Quicklist {

	/**
	 * Created lazily by getInstance and set back to null by clearInstance, so the next getInstance
	 * builds a new queue from preferences.
	 */
	private static Quicklist mQuicklist;

	/**
	 * Action codes for enqueue: NEXT inserts after the current item when one follows it, NOW
	 * appends and starts the first appended item, and any other value appends only.
	 */
	public static final int NOW = 1;
	public static final int NEXT = 2;
	public static final int LAST = 3;

	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_ALL = 1;

	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;

	/**
	 * Sentinels from getNextPosition and getPrevPosition: -1 means there is no track to move to,
	 * -2 means the next track comes from radio.
	 */
	public static final int POSITION_NONE = -1;
	public static final int POSITION_RADIO = -2;

	/**
	 * Preference file and keys; save and savePropertiesOnly write them and load reads them back
	 * with matching defaults.
	 */
	private static final String QUICKLIST_PREF = "quicklist.pref";
	private static final String PREF_LIST = "pref.list";
	private static final String PREF_POS = "pref.pos";
	private static final String PREF_REPEAT = "pref.repeat";
	private static final String PREF_SHUFFLE = "pref.shuffle";
	private static final String PREF_RADIO = "pref.radio";
	private static final String PREF_RADIO_GENRE = "pref.radio.genre";
	private static final String PREF_RADIO_SONGID = "pref.radio.songid";
	private static final String PREF_PUBLIC_STREAM = "pref.radio.public_stream";
	private static final String PREF_PUBLIC_STREAM_ID = "pref.radio.public_stream_id";
	private static final String PREF_SONG_ID = "pref.song.id";
	private static final String DEFAULT_PLAYING_ID = "default";
	public static final String EMPTY_PLAYING_ID = "";
	private static final String RADIO_PREF_NONE = "";

	private String mCurrentPlayingId = DEFAULT_PLAYING_ID;
	
	/**
	 * Backing array; after addToPlayList it can be longer than mPlaylistLen, and only the first
	 * mPlaylistLen slots hold queue entries, the rest being null.
	 */
	private String[] mPlaylist;
	private int mShuffleMode = SHUFFLE_NONE;
	private int mRepeatMode = REPEAT_NONE;
	private int mPlaylistLen = 0;
	/**
	 * Index into mPlaylist; becomes -1 once removeTracksInternal empties the queue.
	 */
	private int mCurrentPos = 0;
	private boolean isPublicStream = false;
	private boolean isRadioEnabled = false;
	private String mRadioGenre = RADIO_PREF_NONE;
	private String mRadioSong = RADIO_PREF_NONE;
	private String mRadioStreamId = null;

	private SongPlayDescriptor mCurrentSongPlayDescriptor;

	private Shuffler mRand;
	private SharedPreferences mPreferences;
	/**
	 * Id to SongMin cache used by the getSongMin* lookups; ids without a database row or offline
	 * file get no entry.
	 */
	private HashMap<String, SongMin> mSongsHash;

	public String getCurrentPlayingId() {
		return mCurrentPlayingId;
	}

	public void setCurrentPlayingId(String currentPlayingId) {
		this.mCurrentPlayingId = currentPlayingId;
	}

	/**
	 * Not synchronized; the first call reads preferences in the constructor and registers on the
	 * bus so onPlanChanged receives events.
	 */
	public static Quicklist getInstance() {
		if (mQuicklist == null) {
			mQuicklist = new Quicklist();
			mQuicklist.registerBus();
		}
		return mQuicklist;
	}

	/**
	 * Radio counts as playing when a genre is set, even if the radio flag is off, or when a public
	 * stream is open.
	 */
	public boolean isRadioPlaying() {
		return isNextRadioPlaying() || isPublicStream();
	}

	public boolean isNextRadioPlaying() {
		return getRadioGenre() != null && !getRadioGenre().isEmpty();
	}

	/**
	 * Also removes the stored queue, mode and radio keys, so a later getInstance starts from
	 * defaults instead of the old queue.
	 */
	public static void clearInstance() {
		if (mQuicklist != null) {
			if (mQuicklist.mSongsHash != null) {
				mQuicklist.mSongsHash.clear();
			}
			mQuicklist.mPlaylist = null;
			mQuicklist.mSongsHash = null;
			mQuicklist.mRand = null;
			mQuicklist.deletePreferences();
			mQuicklist.unregisterBus();
		}
		mQuicklist = null;
	}

	/**
	 * Needs Utils.getContext() to be ready, because preferences are opened and load() runs here.
	 */
	private Quicklist() {
		mPreferences = Utils.getContext().getSharedPreferences(QUICKLIST_PREF,
				Context.MODE_PRIVATE);
		mRand = new Shuffler();
		load();

	}

	public void registerBus() {
		BusProvider.getInstance().register(this);
	}

	public void unregisterBus() {
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Writes the full state; apply() commits to memory at once and writes to disk in the
	 * background.
	 */
	public void save() {
		Editor ed = mPreferences.edit();
		ed.putString(PREF_LIST, getPersistedString(mPlaylist));
		ed.putString(PREF_SONG_ID, getCurrentTrack());
		ed.putInt(PREF_POS, mCurrentPos);
		ed.putInt(PREF_REPEAT, mRepeatMode);
		ed.putInt(PREF_SHUFFLE, mShuffleMode);
		ed.putBoolean(PREF_RADIO, isRadioEnabled);
		ed.putString(PREF_RADIO_GENRE, mRadioGenre);
		ed.putString(PREF_RADIO_SONGID, mRadioSong);
		ed.putBoolean(PREF_PUBLIC_STREAM, isPublicStream);
		ed.putString(PREF_PUBLIC_STREAM_ID, mRadioStreamId);
		ed.apply();
	}

	/**
	 * Joins ids with a trailing ";" and skips null or empty slots, which drops the null capacity
	 * tail; for example ["a", null, "b"] becomes "a;b;", and load's split(";") gives back
	 * ["a","b"] because split drops trailing empty strings.
	 */
	private String getPersistedString(String[] array) {
		String[] list = array;
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String song : list) {
				if (song != null && !"".equals(song)) {
					sb.append(song).append(";");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Writes position, modes and radio settings only; the list, current song id and public-stream
	 * fields keep their last saved values.
	 */
	public void savePropertiesOnly() {
		Editor ed = mPreferences.edit();
		ed.putInt(PREF_POS, mCurrentPos);
		ed.putInt(PREF_REPEAT, mRepeatMode);
		ed.putInt(PREF_SHUFFLE, mShuffleMode);
		ed.putBoolean(PREF_RADIO, isRadioEnabled);
		ed.putString(PREF_RADIO_GENRE, mRadioGenre);
		ed.putString(PREF_RADIO_SONGID, mRadioSong);
		ed.apply();
	}

	private void deletePreferences() {
		Editor ed = mPreferences.edit();
		ed.remove(PREF_LIST);
		ed.remove(PREF_POS);
		ed.remove(PREF_REPEAT);
		ed.remove(PREF_SHUFFLE);
		ed.remove(PREF_RADIO);
		ed.remove(PREF_RADIO_GENRE);
		ed.remove(PREF_RADIO_SONGID);
		ed.remove(PREF_PUBLIC_STREAM);
		ed.remove(PREF_PUBLIC_STREAM_ID);
		ed.apply();
	}

	public int getSize() {
		return mPlaylistLen;
	}

	/**
	 * Restores every field from preferences, then rebuilds the metadata map in the way that
	 * matches the stored public-stream flag.
	 */
	public void load() {
		mPlaylist = null;
		mPlaylistLen = 0;
		mCurrentPos = mPreferences.getInt(PREF_POS, 0);
		mRepeatMode = mPreferences.getInt(PREF_REPEAT, REPEAT_NONE);
		mShuffleMode = mPreferences.getInt(PREF_SHUFFLE, SHUFFLE_NONE);
		isRadioEnabled = mPreferences.getBoolean(PREF_RADIO, false);
		mRadioGenre = mPreferences.getString(PREF_RADIO_GENRE, RADIO_PREF_NONE);
		mRadioSong = mPreferences.getString(PREF_RADIO_SONGID, RADIO_PREF_NONE);
		isPublicStream = mPreferences.getBoolean(PREF_PUBLIC_STREAM, false);
		mRadioStreamId = mPreferences.getString(PREF_PUBLIC_STREAM_ID, null);
		String currId = mPreferences.getString(PREF_SONG_ID, null);

		String list = mPreferences.getString(PREF_LIST, null);
		if (list != null && list.length() > 0) {
			String[] entries = list.split(";");
			int len = (entries != null) ? entries.length : 0;
			mPlaylist = entries;
			mPlaylistLen = len;
		}

		if (isPublicStream) {
			buildPublicStreamSongsHashMap();
		} else {
			buildSongsHashMap();
		}

		// In shuffle mode the stored index is replaced by the index of the saved current song id;
		// if that id is not found, the stored index is kept.
		if (isShuffle() && mCurrentPos != Quicklist.POSITION_NONE
				&& currId != null && mPlaylistLen != 0) {
			for (int i = 0; i < mPlaylistLen; i++) {
				if (currId.equals(mPlaylist[i])) {
					mCurrentPos = i;
					break;
				}
			}
		}

		// Change broadcasts go out only when a list was restored.
		if (mPlaylist != null) {
			MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
			MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
		}
	}

	/**
	 * A public stream queue has one entry, so the map gets one SongMin built from the Radio row,
	 * with the station title used as both title and artist; with no row the map stays empty.
	 */
	private void buildPublicStreamSongsHashMap() {
		mSongsHash = new HashMap<String, SongMin>();
		if (mPlaylist != null && mPlaylistLen > 0) {
			String stream = mPlaylist[0];
			SongMin sm = new SongMin();
			Radio r = DatabaseHelper.getRadioById(stream);
			if(r != null){
				sm.setCoverUrl(r.getCover());
				sm.setTitle(r.getTitle());
				sm.setArtistTitle(r.getTitle());
				sm.setId(r.getId());
				sm.setPublicStream(true);
				mSongsHash.put(stream,sm);
			}
			
		}
	}

	/**
	 * Otto calls this on the bus thread for each PlanChangedEvent; only the "free" plan type
	 * clears the queue, and radio settings stay as they are.
	 */
	@Subscribe
	public void onPlanChanged(PlanChangedEvent event){
		if (TextUtils.equals(event.getPlanType(), "free")) {
			clearPlaylist();
		}
	}
	
	/**
	 * Looks up all queued ids in the database; offline mode keeps only songs whose offline file
	 * exists, online mode keeps songs with a non-null id, and filteredList gets the kept ids in
	 * the order the query returns them. With an empty queue filteredList is not reassigned.
	 */
	private void buildSongsHashMap() {
		mSongsHash = new HashMap<String, SongMin>();
		if (mPlaylistLen > 0) {
			ArrayList<SongMin> songs = DatabaseHelper.getSongMinsByIds(mPlaylist);
			if (UserUtils.isOfflineMode()) {
				filteredList = new ArrayList<String>();
				for (SongMin min : songs) {
					// Offline mode needs a second database read per song to get its stored file
					// path.
					String path = DatabaseHelper.getSongById(min.getId()).getString("songs_offline_path");
					if (path != null && path.length() > 0 && (new File(path)).exists()) {
						mSongsHash.put(min.getId(), min);
						filteredList.add(min.getId());
					}
				}
			} else {
				filteredList = new ArrayList<String>();
				Iterator<SongMin> it = songs.iterator();
				while (it.hasNext()) {
					SongMin s = it.next();
					if (s.getId() != null) {
						mSongsHash.put(s.getId(), s);
						filteredList.add(s.getId());
					}
				}
			}
		}
	}
	
	/**
	 * Same filtering as the other overload, but it works on the SongMin objects passed in and
	 * reads the offline path from them, so no database query is made.
	 */
	private void buildSongsHashMap(List<SongMin> allSongs) {
		mSongsHash = new HashMap<String, SongMin>();
		if (mPlaylistLen > 0) {
			if (UserUtils.isOfflineMode()) {
				filteredList = new ArrayList<String>();
				for (SongMin min : allSongs) {
					String path = min.getOfflinePath();
					if (path != null && path.length() > 0 && (new File(path)).exists()) {
						mSongsHash.put(min.getId(), min);
						filteredList.add(min.getId());
					}
				}
			} else {
				filteredList = new ArrayList<String>();
				Iterator<SongMin> it = allSongs.iterator();
				while (it.hasNext()) {
					SongMin s = it.next();
					mSongsHash.put(s.getId(), s);
					filteredList.add(s.getId());
				}
			}
		}
	}

	/**
	 * Reads only the cache; a queued id that was filtered out returns null here as well.
	 */
	public SongMin getSongMinById(final String id) {
		if (id == null) {
			return null;
		}
		return mSongsHash.get(id);
	}

	/**
	 * Opens a one-song queue; with radio on, the new descriptor keeps the current source and
	 * identifier with position 0, otherwise null gives the default descriptor.
	 */
	public void open(String id) {
		open(new String[] { id }, isRadioEnabled ? new SongPlayDescriptor(getCurrentSongPlayDescriptor().getFrom(),
				getCurrentSongPlayDescriptor().getIdentifier(), 0) : null);
	}

	/**
	 * The clone keeps later changes to the caller's array out of the queue. Position and current
	 * id come from the descriptor, and any public-stream state is cleared before the map is
	 * rebuilt, saved and broadcast.
	 */
	public void open(String[] list, SongPlayDescriptor play) {
		if (list == null || list.length == 0) {
			return;
		}
		mPlaylistLen = list.length;
		mPlaylist = list.clone();
		if (play == null) {
			mCurrentSongPlayDescriptor = new SongPlayDescriptor(
					TagFromEnum.FROM_WHATSNEW, null, 0);
		} else {
			mCurrentSongPlayDescriptor = play;
		}
		mCurrentPos = mCurrentSongPlayDescriptor.getPosition();
		isPublicStream = false;
		mRadioStreamId = null;
		mCurrentPlayingId = mCurrentSongPlayDescriptor.getSongId();
		buildSongsHashMap();
		save();
		MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
		MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
	}
	
	/**
	 * Same flow as the array overload, but ids are taken from the SongMin list and the map is
	 * built from those objects.
	 */
	public void open(List<SongMin> songArray, SongPlayDescriptor play) {
		if (songArray == null || songArray.size() == 0) {
			return;
		}
		mPlaylist = new String[songArray.size()];
		for (int i = 0; i < mPlaylist.length; i++) {
			mPlaylist[i] = songArray.get(i).getId();
		}
		mPlaylistLen = mPlaylist.length;
		if (play == null) {
			mCurrentSongPlayDescriptor = new SongPlayDescriptor(
					TagFromEnum.FROM_WHATSNEW, null, 0);
		} else {
			mCurrentSongPlayDescriptor = play;
		}
		mCurrentPos = mCurrentSongPlayDescriptor.getPosition();
		isPublicStream = false;
		mRadioStreamId = null;
		mCurrentPlayingId = mCurrentSongPlayDescriptor.getSongId();
		buildSongsHashMap(songArray);
		save();
		MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
		MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
	}

	/**
	 * Replaces the queue with a single stream id and marks it as a public stream, which load also
	 * relies on to pick buildPublicStreamSongsHashMap.
	 */
	public void openRadioStream(String stream) {
		if (stream == null) {
			return;
		}
		mPlaylist = new String[] { stream };
		mPlaylistLen = 1;
		mCurrentPos = 0;
		isPublicStream = true;
		mRadioStreamId = stream;
		mCurrentPlayingId = mRadioStreamId;
		buildPublicStreamSongsHashMap();
		save();
		MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
		MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
	}

	/**
	 * The genre stands in as the playing id while SyncServiceHelper fetches the next radio track
	 * for the stored genre and seed song.
	 */
	public void openNextRadio(boolean forced) {
		mCurrentPlayingId = mRadioGenre;
		SyncServiceHelper.tryNextRadio(mRadioGenre, mRadioSong, forced);
	}

	public void clearRadio() {

		isRadioEnabled = false;
		setRadioSettings(RADIO_PREF_NONE, RADIO_PREF_NONE);
	}

	/**
	 * Returns null when there is no list, the position is -1, the queue is empty or the position
	 * is past mPlaylistLen.
	 */
	public synchronized String getCurrentTrack() {

		String[] list = getCurrentList();
		if (list == null || mCurrentPos == Quicklist.POSITION_NONE
				|| mPlaylistLen == 0 || list.length == 0
				|| mCurrentPos >= mPlaylistLen) {
			return null;
		}

		return list[mCurrentPos];
	}

	/**
	 * Saves the whole state, the list included, not only the position.
	 */
	public void setCurrentItem(int pos) {
		mCurrentPos = pos;
		save();
	}

	/**
	 * Reports -1 as 0, so callers never see the empty-queue sentinel here.
	 */
	public int getCurrentPosition() {
		return (mCurrentPos == Quicklist.POSITION_NONE) ? 0 : mCurrentPos;
	}

	/**
	 * Scans only the first mPlaylistLen slots; a missing id and a null list both return 0, the
	 * same as a match at index 0.
	 */
	public synchronized int getSongPositionById(String songId) {

		String[] list = getCurrentList();
		if (list == null) {
			return 0;
		}

		for (int i = 0; i < mPlaylistLen; i++) {
			if (list[i].equals(songId)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Only a null list is checked; pos must be a valid array index, and slots past mPlaylistLen
	 * return null.
	 */
	public synchronized String getTrack(int pos) {

		String[] list = getCurrentList();
		if (list == null) {
			return null;
		}
		return list[pos];
	}

	/**
	 * Ignored while radio is on; otherwise broadcasts a queue change and saves properties only.
	 */
	public synchronized void setShuffleMode(int shufflemode) {

		if (!isRadioEnabled) {
			mShuffleMode = shufflemode;
			MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");

			savePropertiesOnly();
		}
	}

	public void setRepeatMode(int repeatmode) {

		if (!isRadioEnabled) {
			mRepeatMode = repeatmode;
			savePropertiesOnly();
		}
	}

	/**
	 * Turning radio on forces a fetch of the next radio track; turning it off stops the player. In
	 * both cases the flag is persisted.
	 */
	public void setRadioState(boolean isOn) {

		isRadioEnabled = isOn;
		if (isOn) {
			openNextRadio(true);
		} else {
			PlayerController.getInstance().stop(false);
		}
		savePropertiesOnly();
	}

	private String mRadioLabel;

	/**
	 * Settings are applied before the state so that openNextRadio uses the new genre and song.
	 */
	public void setRadioState(boolean isOn, String genre, String songid,
			String label) {

		mRadioLabel = label;
		setRadioSettings(genre, songid);
		setRadioState(isOn);
	}

	public void setRadioState(boolean isOn, String genre, String songid) {

		setRadioSettings(genre, songid);
		setRadioState(isOn);
	}

	/**
	 * Swaps in a radio play descriptor. A null argument keeps the stored value, while
	 * RADIO_PREF_NONE ("") clears it, which makes isNextRadioPlaying false.
	 */
	public void setRadioSettings(String genre, String songid) {
		SongPlayDescriptor spd = new SongPlayDescriptor(
				TagFromEnum.FROM_RADIO, null, 0);
		Quicklist.getInstance().setCurrentSongPlayDescriptor(spd);
		if (genre != null) {
			mRadioGenre = genre;
		}
		if (songid != null) {
			mRadioSong = songid;
		}
		MusicUtils.notifyChange("ro.pelletix.music.action.radiochanged");
		savePropertiesOnly();
	}

	public boolean isRadioOn() {

		return isRadioEnabled;
	}

	public String getRadioGenre() {

		return mRadioGenre;
	}

	public String getRadioLabel() {
		return mRadioLabel;
	}

	/**
	 * While radio is on, shuffle and repeat report NONE; the stored modes are kept and come back
	 * when radio is turned off.
	 */
	public synchronized int getShuffleMode() {

		return isRadioEnabled ? SHUFFLE_NONE : mShuffleMode;
	}

	public synchronized int getRepeatMode() {

		return isRadioEnabled ? REPEAT_NONE : mRepeatMode;
	}

	/**
	 * Example with 5 items at index 0: returns 4 when forced or shuffling, otherwise -1. Radio
	 * state is not checked here.
	 */
	public int getPrevPosition(boolean force) {

		if (mCurrentPos > 0) {
			return mCurrentPos - 1;
		}

		// at the start, wrap around only when forced or shuffling
		if (force || isShuffle()) {
			return mPlaylistLen - 1;
		}

		return POSITION_NONE;
	}

	/**
	 * Repeat-current without force stays on the current index (-1 maps to 0). At the last index,
	 * repeat-all, force or shuffle wrap to 0, and anything else returns -1; for example 3 items at
	 * index 2 with REPEAT_NONE gives -1, with REPEAT_ALL gives 0. Otherwise it returns index + 1.
	 */
	public int getNextPosition(boolean force) {

		if (isRadioEnabled)
			return POSITION_RADIO;

		if (mRepeatMode == REPEAT_CURRENT && !force) {
			if (mCurrentPos >= 0) {
				return mCurrentPos;
			} else {
				return 0;
			}
		} else if (mCurrentPos >= mPlaylistLen - 1) {
			if (mRepeatMode == REPEAT_NONE && !force && !isShuffle()) {
				return POSITION_NONE;
			} else if (mRepeatMode != REPEAT_ALL && !force && !isShuffle()) {
				return POSITION_NONE;
			}

			return 0;
		} else {
			return mCurrentPos + 1;
		}
	}

	/**
	 * The copy is cut to mPlaylistLen, which drops null capacity slots and keeps callers from
	 * writing into the internal array.
	 */
	public synchronized String[] getQueue() {

		String[] queue = getCurrentList();
		if (queue == null) {
			return new String[0];
		}

		return Arrays.copyOf(queue, mPlaylistLen);
	}

	/**
	 * Ids with no cached SongMin are skipped, so the result can be shorter than getSize().
	 */
	public SongMin[] getSongMinQueue(boolean Original) {
		String[] queue = getCurrentList();
		if (Original) {
			queue = mPlaylist;//original list
		}
		if (queue == null) {
			return new SongMin[0];
		}

		List<SongMin> songs = Lists.newArrayList();
		for (int i = 0; i < mPlaylistLen; i++) {
			SongMin song = mSongsHash.get(queue[i]);
			if (song != null) {
				songs.add(song);
			}
		}
		return songs.toArray(new SongMin[songs.size()]);
	}

	public SongMin[] getSongMinQueue() {
		return getSongMinQueue(false);
	}

	/**
	 * The bound check uses the array length, so a position in the capacity tail returns null and
	 * does not throw.
	 */
	public synchronized SongMin getSongMin(int position) {
		SongMin song = null;
		if (mSongsHash != null && mSongsHash.size() != 0 && position >= 0) {
			String[] queue = getCurrentList();
			if (queue != null && position < queue.length) {
				song = mSongsHash.get(queue[position]);
			}
		}

		return song;
	}

	/**
	 * A negative position overwrites the queue and a position past the end appends. Example:
	 * [a,b,c] with [x,y] inserted at 1 moves c to 4 and b to 3, then writes x and y, giving
	 * [a,x,y,b,c] with length 5.
	 */
	private void addToPlayList(String[] list, int position) {

		int addlen = list.length;
		if (position < 0) { // overwrite
			mPlaylistLen = 0;
			position = 0;
		}

		ensurePlayListCapacity(mPlaylistLen + addlen);

		if (position > mPlaylistLen) {
			position = mPlaylistLen;
		}

		// move part of list after insertion point
		int tailsize = mPlaylistLen - position;
		// Copying from the end backwards keeps tail items from being overwritten before they have
		// moved.
		for (int i = tailsize; i > 0; i--) {
			mPlaylist[position + addlen + i - 1] = mPlaylist[position + i - 1];
		}

		// copy list into playlist
		for (int i = 0; i < addlen; i++) {
			mPlaylist[position + i] = list[i];
		}

		// Adds metadata from the database without the offline-file filter and without updating
		// filteredList.
		addSongsToHashMap(list);

		mPlaylistLen += addlen;
		MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
		save();
	}

	/**
	 * Reallocates to twice the requested size whenever it exceeds the current length, copying
	 * every slot of the old array.
	 */
	private void ensurePlayListCapacity(int size) {

		if (mPlaylist == null || size > mPlaylistLen) {
			String[] newlist = new String[size * 2];
			int len = (mPlaylist != null) ? mPlaylist.length : mPlaylistLen;
			for (int i = 0; i < len; i++) {
				newlist[i] = mPlaylist[i];
			}
			mPlaylist = newlist;
		}
	}

	/**
	 * Ids kept by the last buildSongsHashMap; enqueue does not change it.
	 */
	private List<String> filteredList;
	
	public List getCurrentFilteredList() {
		return filteredList;
	}
	
	/**
	 * Shuffle is switched off for the removal and switched back on afterwards. The range is
	 * clamped to the queue. If the current item is removed, the index moves to first and playback
	 * restarts there; if the current item follows the range, its index drops by the count, so 5
	 * items at index 4 with 1..2 removed gives index 2.
	 */
	private synchronized int removeTracksInternal(int first, int last) {

		boolean shuffleBack = false;
		if (isShuffle()) {
			shuffleBack = true;
			setShuffleMode(SHUFFLE_NONE);
		}

		// An empty range, such as clearing an empty queue (0, -1), removes nothing, and the
		// shuffle mode is restored before returning.
		if (last < first) {
			if (shuffleBack) {
				setShuffleMode(SHUFFLE_ALL);
			}
			return 0;
		}
		if (first < 0)
			first = 0;
		if (last >= mPlaylistLen) {
			last = mPlaylistLen - 1;
		}

		boolean gotonext = false;
		if (first <= mCurrentPos && mCurrentPos <= last) {
			mCurrentPos = first;
			gotonext = true;
		} else if (mCurrentPos > last) {
			mCurrentPos -= last - first + 1;
		}
		int num = mPlaylistLen - last - 1;
		for (int i = 0; i < num; i++) {
			mPlaylist[first + i] = mPlaylist[last + 1 + i];
		}

		for (int i = mPlaylistLen - (last - first + 1); i < mPlaylistLen; i++) {
			mPlaylist[i] = null;
		}

		mPlaylistLen -= last - first + 1;

		if (gotonext) {
			// Emptying the queue drops the array and sets the index to -1, which enqueue later
			// uses as the sign to start playback.
			if (mPlaylistLen == 0) {
				mPlaylist = null;
				PlayerController.getInstance().stop(false);
				mCurrentPos = -1;
			} else {
				// When the removed block was at the end, playback wraps to the first item.
				if (mCurrentPos >= mPlaylistLen) {
					mCurrentPos = 0;
				}
				PlayerController.getInstance().stop(false);
				PlayerController.getInstance().openPlaylist(getQueue(),
						mCurrentSongPlayDescriptor);
			}
		}

		if (shuffleBack) {
			setShuffleMode(SHUFFLE_ALL);
		}
		save();
		return last - first + 1;
	}

	/**
	 * NEXT inserts after the current item only when one follows it; otherwise the items are
	 * appended, since Integer.MAX_VALUE is clamped to the end. NOW makes the first appended item
	 * current and opens it, then returns.
	 */
	public void enqueue(String[] list, int action) {

		synchronized (this) {
			if (action == NEXT && mCurrentPos + 1 < mPlaylistLen) {
				addToPlayList(list, mCurrentPos + 1);
			} else {
				addToPlayList(list, Integer.MAX_VALUE);
				if (action == NOW) {
					mCurrentPos = mPlaylistLen - list.length;

					mCurrentPlayingId = mPlaylist[mCurrentPos];
					PlayerController.getInstance().openSingle(
							mPlaylist[mCurrentPos], false);
					return;
				}
			}
			// With an index of -1 from an emptied queue, the new first item is made current and
			// played.
			if (mCurrentPos < 0) {
				mCurrentPos = 0;
				mCurrentPlayingId = mPlaylist[mCurrentPos];
				PlayerController.getInstance().openSingle(
						mPlaylist[mCurrentPos], false);
			}
		}
	}

	public int removeTracks(int first, int last) {

		int numremoved = removeTracksInternal(first, last);
		if (numremoved > 0) {
			MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
		}
		return numremoved;
	}

	/**
	 * Every copy of the id is removed; i-- checks the same index again because removal shifts the
	 * next item into it. The map is then rebuilt from the database, even when nothing was removed.
	 */
	public int removeTrack(String id) {

		int numremoved = 0;
		synchronized (this) {
			for (int i = 0; i < mPlaylistLen; i++) {
				if (mPlaylist != null && mPlaylist[i] != null) {
					if (mPlaylist[i].equals(id)) {
						numremoved += removeTracksInternal(i, i);
						i--;
					}
				}
			}
		}
		if (numremoved > 0) {
			MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
		}
		
		buildSongsHashMap();
		
		return numremoved;
	}

	/**
	 * After a removal, any remote Cast playback is also stopped, and Cast errors are only printed.
	 * The metadata cache is cleared in every case, and radio settings are left as they are.
	 */
	public void clearPlaylist() {

		int numremoved = removeTracksInternal(0, mPlaylistLen - 1);
		if (numremoved > 0) {
			MusicUtils.notifyChange("ro.pelletix.music.action.queuechanged");
			VideoCastManager castManager = VideoCastManager.getInstance();
			if(castManager != null){
				try {
					if (castManager.isRemoteMediaPlaying()) {
						castManager.stop(); 
					}
				} catch (TransientNetworkDisconnectionException e) {
					e.printStackTrace();
				} catch (NoConnectionException e) {
					e.printStackTrace();
				} catch (CastException e) {
					e.printStackTrace();
				}
			}
		}
		if (mSongsHash != null) {
			mSongsHash.clear();
		}
	}

	private void addSongsToHashMap(String[] list) {

		if (mSongsHash == null) {
			mSongsHash = new HashMap<String, SongMin>();
		}

		ArrayList<SongMin> songs = DatabaseHelper.getSongMinsByIds(list);

		Iterator<SongMin> it = songs.iterator();
		while (it.hasNext()) {
			SongMin s = it.next();
			mSongsHash.put(s.getId(), s);
		}
	}

	/**
	 * Changes the cached SongMin itself, so anyone holding that object sees the new favourite
	 * state.
	 */
	public void modifyFavoriteState(String songId, boolean isFavorite) {

		SongMin sm = mSongsHash.get(songId);
		if (sm != null) {
			sm.setFavorite(isFavorite);
		}
	}

	public boolean isPublicStream() {

		return isPublicStream;
	}

	public String getRadioStreamId() {

		return mRadioStreamId;
	}

	/**
	 * nextInt draws again until the result differs from the previous one whenever interval > 1.
	 * Because mPrevious starts at 0, the first call never returns 0 in that case. interval must be
	 * positive, as Random.nextInt requires.
	 */
	private static class Shuffler {

		private int mPrevious;
		private Random mRandom;

		public Shuffler() {
			super();
			mRandom = new Random();
		}

		public int nextInt(int interval) {

			int ret;
			do {
				ret = mRandom.nextInt(interval);
			} while (ret == mPrevious && interval > 1);
			mPrevious = ret;
			return ret;
		}
	}

	/**
	 * Returns the internal array itself, including null slots past mPlaylistLen.
	 */
	public synchronized String[] getCurrentList() {

		return mPlaylist;
	}

	/**
	 * Shuffle takes effect only when it is selected and neither radio nor a public stream is
	 * active.
	 */
	private boolean isShuffle() {

		return mShuffleMode == SHUFFLE_ALL && !isRadioEnabled
				&& !isPublicStream;
	}

	/**
	 * Returns 0 when there is no queue, and requestedPos unchanged otherwise.
	 */
	public int getPosition(int requestedPos, boolean asNext) {

		if (mPlaylist == null || mPlaylistLen == 0) {
			return 0;
		}

		return requestedPos;
	}

	/**
	 * A null descriptor is ignored, so the previous one stays.
	 */
	public void setCurrentSongPlayDescriptor(SongPlayDescriptor spd) {
		if (spd != null)
			mCurrentSongPlayDescriptor = spd;
	}

	/**
	 * Creates the default descriptor on first use and writes the current index into it on every
	 * call, so callers share that one object.
	 */
	public SongPlayDescriptor getCurrentSongPlayDescriptor() {
		if (mCurrentSongPlayDescriptor == null) {
			mCurrentSongPlayDescriptor = new SongPlayDescriptor(
					TagFromEnum.FROM_WHATSNEW, null, 0);
		}
		mCurrentSongPlayDescriptor.setPos(mCurrentPos);
		return mCurrentSongPlayDescriptor;
	}
	
	public void setCurrentRadioLabel(String radioLabel) {
		this.mRadioLabel = radioLabel;
	}
}
