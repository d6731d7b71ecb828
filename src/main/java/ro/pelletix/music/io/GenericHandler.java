/*
 * Applies the local side effects of a finished write-style API call. parse decodes the response,
 * and an error key that is present with a null value counts as success. On success, the ApiMethod
 * given at construction picks which provider updates to queue, using the request params kept in
 * mParams. Most cases re-key locally created playlists to server ids and mark rows synced. Any
 * other response is read as an error and turned into bus events; methods with no case return an
 * empty batch.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ChangedPasswordEvent;
import ro.pelletix.music.busevents.ErrorNotAllowedEvent;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.Utils;

import static ro.pelletix.music.util.LogUtils.LOGD;
import static ro.pelletix.music.util.LogUtils.LOGE;
import static ro.pelletix.music.util.LogUtils.LOGI;

public class GenericHandler extends SimpleJsonHandler {

    private ApiMethod mApiMethod;

    /**
     * The JSON params of the request this response answers; the cases read title, identifier,
     * name, overwrite_if_exists and other keys from it, so it has to match what was sent for
     * mApiMethod.
     */
    private JSONObject mParams;

    public GenericHandler(ApiMethod apiMethod, JSONObject params) {
        mApiMethod = apiMethod;
        mParams = params;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (json == null || "".equals(json)) {
            LOGE("GenericHandler", "Null response!");
            return batch;
        }

        JSONObject response;
        try {
            response = new JSONObject(json);
        } catch (JSONException e1) {
            // Unparseable text yields an empty batch without logging.
            return batch;
        }
        // Success needs the error key present with a null value; a response with no error key at
        // all falls into the else branch, which reads error as an object.
        if (response.has("error") && response.isNull("error") == true) {
            switch (mApiMethod) {
                case PLAYLIST_SAVE:
                    // When overwrite_if_exists is true, the song updates below select rows by this
                    // server-returned identifier.
                    String playlistId = response.getJSONObject("result").getString("identifier");

                    // A new playlist is stored locally under the md5 of its title, so that id
                    // selects its songs. The playlist row itself is matched by title, given the
                    // server identifier and marked synced and no longer new.
                    if (mParams.getBoolean("overwrite_if_exists") == false) {
                        playlistId = Utils.md5(mParams.getString("title"));
                        LOGE("GenericHandler",
                                "Playlist was just created, id: "
                                        + playlistId + " name: " + mParams.getString("title")
                                        + " new ID: " + response.getJSONObject("result").getString("identifier"));
                        Builder playlistRenameBuilder = ContentProviderOperation
                                .newUpdate(PelletixContract.Playlists.CONTENT_URI);
                        playlistRenameBuilder.withSelection("playlists_title=?",
                                new String[]{mParams.getString("title")});
                        playlistRenameBuilder.withValue("id_playlist",
                                response.getJSONObject("result").getString("identifier"));
                        playlistRenameBuilder
                                .withValue("playlists_synced", 1);
                        playlistRenameBuilder.withValue("playlists_new", 0);
                        batch.add(playlistRenameBuilder.build());
                    }
                    // here we should delete all songs which are marked to be deleted
                    // and after mark to synced all which are marked to added to the new playlist
                    Builder builderDeletedSongs = ContentProviderOperation
                            .newDelete(PelletixContract.PlaylistSongs.CONTENT_URI);
                    builderDeletedSongs.withSelection("id_playlist=? AND playlist_songs_deleted =?",
                            new String[]{playlistId, "1"});

                    Builder builder = ContentProviderOperation
                            .newUpdate(PelletixContract.PlaylistSongs.CONTENT_URI);
                    builder.withSelection("id_playlist=?",
                            new String[]{playlistId});
                    builder.withValue("playlist_songs_synced", 1);
                    // For a new playlist, the surviving songs move from the md5 id to the server
                    // id in the same update that marks them synced.
                    if (mParams.getBoolean("overwrite_if_exists") == false) {
                        builder.withValue("id_playlist",
                                response.getJSONObject("result").getString("identifier"));
                    }

                    // The delete is queued before the update because both select by the old id; if
                    // the update ran first and moved rows to the server id, rows flagged deleted
                    // would no longer match.
                    batch.add(builderDeletedSongs.build());
                    batch.add(builder.build());

                    break;

                case PLAYLIST_APPEND:
                    // Here result is a plain string holding the playlist's server id. For a
                    // playlist created offline, the row found by title and its songs found by
                    // md5(title) are moved to that id and marked synced.
                    if (mParams.has("newPlaylist") && mParams.getBoolean("newPlaylist") == true) {
                        Builder playlistRenameBuilder = ContentProviderOperation
                                .newUpdate(PelletixContract.Playlists.CONTENT_URI);
                        playlistRenameBuilder.withSelection("playlists_title=?",
                                new String[]{mParams.getString("title")});
                        playlistRenameBuilder.withValue("id_playlist",
                                response.getString("result"));
                        playlistRenameBuilder.withValue("playlists_synced", 1);
                        playlistRenameBuilder.withValue("playlists_new", 0);
                        batch.add(playlistRenameBuilder.build());
                        LOGD("GenericHandler", "Offline created playlist synced!");
                        Builder builder2 = ContentProviderOperation
                                .newUpdate(PelletixContract.PlaylistSongs.CONTENT_URI);
                        builder2.withSelection("id_playlist=?",
                                new String[]{Utils.md5(mParams.getString("title"))});
                        builder2.withValue("id_playlist",
                                response.getString("result"));
                        builder2.withValue("playlist_songs_synced", 1);
                        batch.add(builder2.build());
                    }

                    // Each appended song id is then marked synced under the server id; this comes
                    // after the re-keying above, so rows just moved still match.
                    JSONArray identifiers = mParams.getJSONArray("identifier");
                    for (int i = 0; i < identifiers.length(); i++) {
                        Builder songBuilder;
                        String song_id = identifiers.getString(i);
                        songBuilder = ContentProviderOperation
                                .newUpdate(PelletixContract.PlaylistSongs.CONTENT_URI);
                        songBuilder.withSelection("id_song=? AND id_playlist=?",
                                new String[]{song_id, response.getString("result")});
                        songBuilder.withValue("playlist_songs_synced", 1);
                        batch.add(songBuilder.build());

                    }

                    break;

                case PLAYLIST_REMOVE:
                    Builder builder1 = ContentProviderOperation.newDelete(PelletixContract.PlaylistSongs.CONTENT_URI);
                    // Removes only the song named by the identifier param from the playlist whose
                    // id the response returns.
                    builder1.withSelection(
                            "id_song=? AND id_playlist=?",
                            new String[]{mParams.getString("identifier"), response.getString("result")});
                    batch.add(builder1.build());
                    break;

                case PLAYLIST_DELETE:
                    Builder playlistRemoveBuilder = ContentProviderOperation
                            .newDelete(PelletixContract.Playlists.CONTENT_URI);
                    // The name param is matched against id_playlist here.
                    playlistRemoveBuilder.withSelection("id_playlist=?",
                            new String[]{mParams.getString("name")});
                    batch.add(playlistRemoveBuilder.build());

                    break;
                case PLAYLIST_RENAME:
                    Builder playlistRenameBuilder = ContentProviderOperation
                            .newUpdate(PelletixContract.Playlists.CONTENT_URI);
                    playlistRenameBuilder.withSelection("id_playlist=?",
                            new String[]{mParams.getString("name")});

                    // Only the synced flag changes; this update writes no title.
                    playlistRenameBuilder.withValue("playlists_synced", 1);
                    batch.add(playlistRenameBuilder.build());

                    break;

                case PLAYLIST_DUPLICATE:

                    // result describes the new copy: its name becomes the id_playlist of both the
                    // playlist row and its songs, replacing temp_playlist_id, and its cover_url
                    // and provider are stored on the playlist.
                    JSONObject data = response.getJSONObject("result");

                    Builder playlistDuplicate = ContentProviderOperation
                            .newUpdate(PelletixContract.Playlists.CONTENT_URI);
                    playlistDuplicate.withSelection("id_playlist=?",
                            new String[]{mParams.getString("temp_playlist_id")});
                    playlistDuplicate.withValue("id_playlist",
                            data.getString("name"));
                    playlistDuplicate.withValue("playlists_cover_url",
                            data.getString("cover_url"));
                    playlistDuplicate.withValue("playlists_provider",
                            data.getString("provider"));
                    playlistDuplicate.withValue("playlists_synced", 1);
                    playlistDuplicate.withValue("playlists_new", 0);
                    batch.add(playlistDuplicate.build());

                    Builder playlistSetState = ContentProviderOperation
                            .newUpdate(PelletixContract.PlaylistSongs.CONTENT_URI);
                    playlistSetState.withSelection("id_playlist=?",
                            new String[]{mParams.getString("temp_playlist_id")});
                    playlistSetState.withValue("id_playlist",
                            data.getString("name"));
                    playlistSetState.withValue("playlist_songs_synced", 1);
                    batch.add(playlistSetState.build());
                    break;

                case PLAYLIST_SET_PRIVACY:
                    Builder builder3 = ContentProviderOperation
                            .newUpdate(PelletixContract.Playlists.CONTENT_URI);
                    builder3.withSelection("id_playlist=?",
                            new String[]{mParams.getString("name")});

                    // The stored privacy value is derived from the result string by
                    // Playlists.getPrivacy.
                    builder3.withValue("playlists_privacy",
                            PelletixContract.Playlists.getPrivacy(response.getString("result")));
                    builder3.withValue("playlists_synced", 1);
                    batch.add(builder3.build());
                    break;

                case PUSH_REGISTER:
                    // Nothing is stored; the response is only logged.
                    LOGI(TAG, "Device was successfully registered, response: " + json);
                    break;

                case SONG_GET:
                    // parseSong queues the song's rows and returns its id; when that id matches
                    // the song the download service currently holds, that download is started with
                    // its current info.
                    String songId = HandlerHelper.parseSong(response.getJSONObject("result"), batch);
                    if (songId != null
                            && DownloadServiceHelper.getCurrentDownloadInfo() != null
                            && songId.equals(
                            DownloadServiceHelper.getCurrentDownloadInfo().songId)) {
                        DownloadServiceHelper.startDownload(
                                DownloadServiceHelper.getCurrentDownloadInfo());
                    }
                    break;
                case USER_CHANGE_PASSWORD:
                    // Success posts an event with no error message; the error branch below sets
                    // one.
                    BusProvider.getInstance().post(new ChangedPasswordEvent());
                    break;
            }
        }
        else {
            JSONObject error = response.getJSONObject("error");
            // A failed password change carries the error's human text; other failures are told
            // apart only by error.message.
            if (mApiMethod == ApiMethod.USER_CHANGE_PASSWORD) {
                ChangedPasswordEvent event = new ChangedPasswordEvent();
                event.setErrorMessage(error.getString("human"));
                BusProvider.getInstance().post(event);
            } else if (error.getString("message").equals("not_allowed_to_manage_playlists")) {
                ErrorNotAllowedEvent event = new ErrorNotAllowedEvent("not_allowed_to_manage_playlists");
                BusProvider.getInstance().post(event);
            } else if (error.getString("message").equals("not_logged_in")) {
                ErrorNotAllowedEvent event = new ErrorNotAllowedEvent("not_allowed_to_manage_playlists");
                BusProvider.getInstance().post(event);
            }
        }
        return batch;
    }
}
