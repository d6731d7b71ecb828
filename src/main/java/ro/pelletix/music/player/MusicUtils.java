package ro.pelletix.music.player;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import ro.pelletix.music.R;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.Utils;

/**
 * Provides static functions to support the most common returned values
 * from the content provider.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess", "unused"})
public class MusicUtils {

    /**
     * A list containing no entries
     */
    private static final String[] sEmptyList = new String[0];

    /**
     * Arguments for the duration format
     */
    private static final Object[] sTimeArgs = new Object[5];

    /**
     * Shared builder and formatter for time strings
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();
    // The builder, formatter and sTimeArgs are shared static state, so makeTimeString must not run
    // on several threads at once. The locale is fixed when the class loads.
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());

    /**
     * Builds a playlist from the result of a query (which should contain the *whole* playlist).
     * Basically only model entries relative to the application are fetched: the song Id
     * @return A list containing the Ids of all the songs
     */
    public static String[] getSongListForCursor(Cursor cursor) {
        return getSongListForCursor(cursor, false);
    }

    public static String getSongId(Cursor cursor, int position) {
        // A null or closed cursor, or a position outside the rows, yields null.
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }

        // Column 1 holds the song id
        return cursor.getString(1);
    }

    public static int getPosition(Cursor cursor, String songId) {
        int result = 0;

        // Returns 0 for a match on the first row, and also when nothing matches, the cursor is
        // empty or an argument is null. The cursor is left on the matching row or past the last
        // one.
        if (cursor == null || songId == null || !cursor.moveToFirst()) {
            return result;
        }

        do {
            if (cursor.getString(1) != null
                    && cursor.getString(1).equals(songId)) {
                result = cursor.getPosition();
                break;
            }
        } while (cursor.moveToNext());

        return result;
    }

    /**
     * Builds a playlist from the result of a query (which should contain the *whole* playlist).
     * Basically only model entries relative to the application are fetched: the song Id
     * @return A list containing the Ids of all the songs
     */
    public static String[] getSongListForCursor(Cursor cursor, boolean onlyOffline) {
        String[] list;

        // A null cursor gives the shared zero-length array, never null.
        if (cursor == null) {
            list = sEmptyList;
        } else {
            int len = cursor.getCount();
            List<String> tempList = Lists.newArrayList();

            if (!cursor.isClosed()) {
                cursor.moveToFirst();
            }

            // The loop runs exactly getCount() times, and every path advances the cursor once, so
            // skipped rows keep it aligned.
            for (int i = 0; i < len; i++) {
                if (onlyOffline) {
                    // Column 7 holds the offline file path
                    final String offlinePath = cursor.getString(7);

                    // With onlyOffline, rows whose path is null, empty or names no existing file
                    // are left out. The remaining ids keep cursor order.
                    if (offlinePath == null || offlinePath.isEmpty() || !new File(offlinePath).exists()) {
                        cursor.moveToNext();
                        continue;
                    }
                }

                if (!cursor.isAfterLast()) {
                    tempList.add(cursor.getString(1));
                }

                cursor.moveToNext();
            }

            list = tempList.toArray(new String[tempList.size()]);
        }

        return list;
    }

    /**
     * Builds a playlist from the result of a query (which should contain the *whole* playlist).
     * Basically only model entries relative to the application are fetched: the song Id
     */
    public static String[] getSongListForCursorWithUnavailble(Cursor cursor, boolean offlineTab) {
        String[] list;

        if (cursor == null) {
            list = sEmptyList;
        } else {
            int len = cursor.getCount();
            List<String> tempList = Lists.newArrayList();
            // Unlike getSongListForCursor, this checks neither whether the cursor is closed nor
            // whether it has run past the last row.
            cursor.moveToFirst();

            for (int i = 0; i < len; i++) {
                if (offlineTab) {
                    final String offlinePath = cursor.getString(7);

                    if (offlinePath == null || offlinePath.isEmpty() || !new File(offlinePath).exists()) {
                        cursor.moveToNext();
                        continue;
                    }
                }

                tempList.add(cursor.getString(1));

                cursor.moveToNext();
            }

            list = tempList.toArray(new String[tempList.size()]);
        }

        return list;
    }

    /**
     * Fetch the songlist for a list of model objects
     */
    public static String[] getSongListForList(List<Song> songList) {
        String[] list;

        if (songList == null) {
            list = sEmptyList;
        } else {
            List<String> tempList = Lists.newArrayList();

            // Ids keep list order, and duplicates are kept.
            for (Song song : songList) {
                tempList.add(song.getId());
            }

            list = tempList.toArray(new String[tempList.size()]);
        }

        return list;
    }

    /**
     * Make a time string from "secs" seconds
     */
    public static String makeTimeString(Context context, long secs) {
        String durationFormat = context.getString(
                secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong
        );

        /*
         * The long format (with hours) is only used for durations of 1 hour or more
         */
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        // Example for 3725 s: [0]=1 hour, [1]=62 total minutes, [2]=2 minutes, [3]=3725 total
        // seconds, [4]=5 seconds. The chosen format string decides which of these it prints.
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = secs / 60 % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        return sFormatter.format(durationFormat, timeArgs).toString();
    }

    public static void notifyChange(final String what) {
        // The intent carries only the action, so receivers such as PlayerStateReceiver get no
        // extras.
        Intent intent = new Intent(what);
        Utils.getContext().sendBroadcast(intent);
    }
}
