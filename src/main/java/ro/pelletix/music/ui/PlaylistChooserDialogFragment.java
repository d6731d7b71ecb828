/*
 * Offers the logged-in user's own playlists in a list, with a "new playlist" row above them.
 * Picking a playlist or naming a new one hands the ids from getSongIds to the sync helper, shows a
 * toast and dismisses the dialog. For an album, onCreate may start fetching the songs so they are
 * stored by the time a choice is made. If they still are not stored, addTo shows a retry toast
 * instead. The adapter holds the playlists cursor from onCreateDialog until onDestroy hands it
 * null.
 */
package ro.pelletix.music.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ro.pelletix.music.R;
import ro.pelletix.music.io.QueryPlaylists;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.util.UserUtils;

/**
 * Adds a song (argument song_id) or a whole album (album_id) to one of the user's playlists, or to
 * a new playlist named here. With album_sync_needed the album's songs are fetched first when none
 * are stored.
 */
public class PlaylistChooserDialogFragment extends DialogFragment {

    /**
     * Kept as a field so onDestroy can detach the cursor from the adapter.
     */
    private PlaylistsCursorAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String albumId = getArguments().getString("album_id");
        // The fetch is asked only for an album and only when the caller flags it as possibly
        // needed. It also requires that no song of the album is stored yet. When song_id is set,
        // getSongIds returns that one id, so the list is not empty and no fetch starts.
        if (albumId != null && getArguments().getBoolean("album_sync_needed") && getSongIds().isEmpty()) {
            SyncServiceHelper.trySyncAlbumGet(albumId, "entries");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The selection matches only playlists whose user id is the logged-in username and whose
        // deleted flag is "0". Followed playlists owned by others are left out, even though the
        // followed-join uri is queried.
        Cursor cursor = getActivity().getContentResolver().query(PelletixContract.Playlists.buildWithFollowedUri(),
                QueryPlaylists.PROJECTION, "playlists_user_id= ? AND playlists_deleted= ?",
                new String[]{UserUtils.loadUser().getUsername(), "0"}, PelletixContract.Playlists.DEFAULT_SORT);
        mAdapter = new PlaylistsCursorAdapter(getActivity(), false, true, false, false);
        mAdapter.changeCursor(cursor);

        TextView newPlaylist = new TextView(getActivity());
        // Converts 16dp to pixels for this screen's density. For example, a density factor of 2.0
        // gives 32 px of padding on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        newPlaylist.setPadding(padding, padding, padding, padding);
        newPlaylist.setText(R.string.content_new_playlist);

        ListView list = new ListView(getActivity());
        // The header takes list position 0, so adapter row n sits at list position n + 1. The
        // click listener below relies on this.
        list.addHeaderView(newPlaylist);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "new playlist" header row and has no cursor behind it.
                if (position == 0) {
                    askNewPlaylistName();
                } else {
                    // getItemAtPosition skips the header and returns the adapter's cursor already
                    // moved to the clicked playlist row.
                    Cursor c = (Cursor) parent.getItemAtPosition(position);
                    addTo(c.getString(QueryPlaylists.PLAYLIST_ID), false);
                }
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_to_pls)
                .setView(list)
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    /**
     * A second dialog asks for the title. A blank or whitespace-only title closes that dialog
     * without adding anything and leaves the chooser open.
     */
    private void askNewPlaylistName() {
        final EditText name = new EditText(getActivity());
        name.setHint(R.string.new_pls);
        name.setSingleLine(true);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.content_new_playlist)
                .setView(name)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = name.getText().toString().trim();
                        if (title.length() > 0) {
                            addTo(title, true);
                        }
                    }
                })
                .show();
    }

    /**
     * @param playlist the playlist id, or the title of the playlist to create
     */
    private void addTo(String playlist, boolean create) {
        // The ids are read again at choice time, so album songs stored after onCreate's fetch are
        // picked up.
        ArrayList<String> ids = getSongIds();
        // No ids, for example an album whose fetch has not finished, only shows a retry toast. The
        // dialog is still dismissed below.
        if (ids.isEmpty()) {
            Toast.makeText(getActivity(), R.string.retry_action_alert_message, Toast.LENGTH_SHORT).show();
        } else {
            if (create) {
                SyncServiceHelper.trySyncPlaylistCreateAndAppendSongs(playlist, ids);
            } else {
                SyncServiceHelper.trySyncPlaylistAppend(playlist, ids);
            }
            // The message depends only on whether an album_id argument was given, not on whether
            // the playlist is new.
            Toast.makeText(getActivity(), getArguments().getString("album_id") != null
                    ? R.string.saved_as_playlist : R.string.content_added_to_playlist, Toast.LENGTH_SHORT).show();
        }
        // Dismissing with state loss allowed lets this run even after the activity has saved its
        // state.
        dismissAllowingStateLoss();
    }

    /**
     * The song, or the album's stored songs in track order.
     */
    private ArrayList<String> getSongIds() {
        ArrayList<String> ids = new ArrayList<>();
        String songId = getArguments().getString("song_id");
        // A song_id takes precedence; the album table is not queried at all then.
        if (songId != null) {
            ids.add(songId);
            return ids;
        }
        // The album_id argument is the selection value. Rows come back in the provider's track
        // sort.
        Cursor c = getActivity().getContentResolver().query(PelletixContract.AlbumSongs.CONTENT_URI,
                new String[]{"id_song"}, "id_album= ?", new String[]{getArguments().getString("album_id")},
                PelletixContract.AlbumSongs.TRACK_SORT);
        // A null cursor yields an empty list, which addTo treats as not ready yet.
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
            c.close();
        }
        return ids;
    }
}
