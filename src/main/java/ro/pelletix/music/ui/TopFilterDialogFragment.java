package ro.pelletix.music.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryGenres;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.util.Utils;

/**
 * Lets the user pick the genre of the charts, or all genres. The choice is stored as the tops
 * genre and broadcast, so the open chart pages reload, and the parent screen's title is updated.
 */
public class TopFilterDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        ids.add("general");
        titles.add(getString(R.string.content_top_filter_all));
        Cursor c = getActivity().getContentResolver().query(PelletixContract.Genres.CONTENT_URI,
                QueryGenres.PROJECTION, null, null, "genres_title COLLATE LOCALIZED ASC");
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getString(QueryGenres.GENRE_ID));
                titles.add(c.getString(QueryGenres.TITLE));
            }
            c.close();
        }
        if (ids.size() == 1) {
            // No genres stored yet; they are fetched for the next time the dialog opens.
            SyncServiceHelper.trySyncGenres();
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.content_top_filter_title)
                .setSingleChoiceItems(titles.toArray(new String[0]), Math.max(0, ids.indexOf(Utils.getTopGenre())),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.setTopGenre(ids.get(which));
                                getActivity().sendBroadcast(new Intent(ContentListFragment.GENRE_REFRESH));
                                if (getParentFragment() instanceof ABTitleUpdateInterface) {
                                    ((ABTitleUpdateInterface) getParentFragment()).onABTitleUpdate();
                                }
                                dismiss();
                            }
                        })
                .create();
    }
}
