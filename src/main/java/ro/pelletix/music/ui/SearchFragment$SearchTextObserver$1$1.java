package ro.pelletix.music.ui;

import android.content.ContentProviderOperation;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.me.JSONArray;

import ro.pelletix.music.io.HandlerHelper;
import ro.pelletix.music.model.Album;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Playlist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.Utils;

/**
 * Parses one Algolia answer off the main thread. The "_id" prefix of each hit gives its type
 * ("s:" song, "b:" album, "t:" artist, "p:" playlist). The first hit is the top result; the others
 * fill capped per-type lists. The hits are also stored in the provider, so their pages and
 * playback find them. The results are shown only if the search text has not changed meanwhile.
 */
class SearchFragment$SearchTextObserver$1$1 extends AsyncTask<Void, Void, Void> {

  private static final int MAX_SONGS = 5;
  private static final int MAX_ITEMS = 10;

  final SearchFragment$SearchTextObserver$1 handler;

  final JSONObject jsonResult;

  private Object mTopResult;
  private final List<Song> mSongs = new ArrayList<>();
  private final List<Album> mAlbums = new ArrayList<>();
  private final List<Artist> mArtists = new ArrayList<>();
  private final List<Playlist> mPlaylists = new ArrayList<>();

  SearchFragment$SearchTextObserver$1$1(SearchFragment$SearchTextObserver$1 handler, JSONObject jsonResult) {
    this.handler = handler;
    this.jsonResult = jsonResult;
  }

  @Override
  protected Void doInBackground(Void... params) {
    // The org.json answer is reparsed into the org.json.me type the rest of the app reads.
    JSONArray hits = new org.json.me.JSONObject(JSONObjectInstrumentation.toString(jsonResult)).getJSONArray("hits");
    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    for (int i = 0; i < hits.length(); i++) {
      org.json.me.JSONObject hit = hits.getJSONObject(i);
      try {
        Object item = parse(hit);
        if (item != null) {
          HandlerHelper.algoliaParseEntryForDatabase(batch, hit);
          if (mTopResult == null) {
            mTopResult = item;
          } else {
            add(item);
          }
        }
      } catch (RuntimeException e) {
        // A hit missing a field it needs is left out.
        LogUtils.LOGE("SEARCH_PARSE", e.getMessage());
      }
    }
    try {
      Utils.getContext().getContentResolver().applyBatch("ro.pelletix.music", batch);
    } catch (Exception e) {
      LogUtils.LOGE("SEARCH_PARSE", "applyBatch", e);
    }
    return null;
  }

  private void add(Object item) {
    if (item instanceof Song && mSongs.size() < MAX_SONGS) {
      mSongs.add((Song) item);
    } else if (item instanceof Album && mAlbums.size() < MAX_ITEMS) {
      mAlbums.add((Album) item);
    } else if (item instanceof Artist && mArtists.size() < MAX_ITEMS) {
      mArtists.add((Artist) item);
    } else if (item instanceof Playlist && mPlaylists.size() < MAX_ITEMS) {
      mPlaylists.add((Playlist) item);
    }
  }

  /**
   * Availability follows available_for_lokal; a hit without it counts as unavailable.
   */
  private static Object parse(org.json.me.JSONObject hit) {
    String rawId = hit.getString("_id");
    String id = rawId.substring(2);
    boolean unavailable = !(hit.has("available_for_lokal") && hit.getBoolean("available_for_lokal"));
    if (rawId.startsWith("s:")) {
      Artist artist = new Artist();
      artist.setId(hit.getString("artist_id"));
      artist.setTitle(hit.getString("artist"));
      Album album = new Album();
      album.setArtist(artist);
      if (hit.has("album_id")) {
        album.setId(hit.getString("album_id"));
        album.setTitle(hit.getString("album"));
      }
      Song song = new Song();
      song.setId(id);
      song.setTitle(hit.getString("title"));
      song.setCoverUrl(hit.getString("cover_url"));
      if (hit.has("duration")) {
        song.setDuration(hit.getInt("duration"));
      }
      song.setArtist(artist);
      song.setAlbum(album);
      song.setUnavailable(unavailable);
      return song;
    } else if (rawId.startsWith("b:")) {
      Artist artist = new Artist();
      if (hit.has("artist_id")) {
        artist.setId(hit.getString("artist_id"));
      }
      if (hit.has("artist")) {
        artist.setTitle(hit.getString("artist"));
      }
      Album album = new Album();
      album.setId(id);
      album.setTitle(hit.getString("title"));
      album.setCoverUrl(hit.getString("cover_url"));
      album.setArtist(artist);
      album.setUnavailable(unavailable);
      return album;
    } else if (rawId.startsWith("t:")) {
      Artist artist = new Artist();
      artist.setId(id);
      artist.setTitle(hit.getString("title"));
      artist.setCoverUrl(hit.getString("cover_url"));
      artist.setUnavailable(unavailable);
      return artist;
    } else if (rawId.startsWith("p:")) {
      Playlist playlist = new Playlist();
      playlist.setId(id);
      playlist.setTitle(hit.getString("title"));
      playlist.setCoverUrl(hit.getString("cover_url"));
      playlist.setCountSongs(hit.getInt("count_entries"));
      if (hit.has("count_followers")) {
        playlist.setCountFollowers(hit.getInt("count_followers"));
      }
      playlist.setUnavailable(unavailable);
      return playlist;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    SearchFragment fragment = handler.observer.searchFragment;
    if (fragment.currentSearchString.equals(handler.query.getQuery())) {
      fragment.showResults(mTopResult, mSongs, mAlbums, mArtists, mPlaylists);
    }
  }
}
