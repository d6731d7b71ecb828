/*
 * Converts the featured home links response into a batch that replaces the Featured table.
 * preParse queues a delete of all Featured rows. Then each "result" entry has its linked object
 * stored through HandlerHelper, followed by a Featured insert holding the description, the cover
 * url, and the linked item's id in the column chosen by the entry's "class".
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class HomeLinksHandler extends SimpleJsonHandler {
    private DateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    @Override
    public ArrayList<ContentProviderOperation> parse(final String response) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (response == null || "".equals(response)) {
            return batch;
        }

        try {
            final JSONObject responseObj = new JSONObject(response);
            JSONArray entries = responseObj.getJSONArray("result");
            // The delete is queued only after "result" is found, so a response without it yields
            // an empty batch instead of clearing the table.
            preParse(batch);

            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                parseEntry(entry, batch);

            }
            mDateFormatter = null;
        } catch (JSONException ex) {
            LOGE(TAG, "JSONException", ex);
            // Any parse error drops the whole batch, so the Featured table is neither cleared nor
            // partly refilled.
            batch.clear();
        }

        return batch;
    }

    private void preParse(ArrayList<ContentProviderOperation> batch) {
        final ContentProviderOperation.Builder featuredUpdateBuilder = ContentProviderOperation
                .newDelete(PelletixContract.Featured.CONTENT_URI);
        batch.add(featuredUpdateBuilder.build());
    }

    private void parseEntry(JSONObject entry, ArrayList<ContentProviderOperation> batch) {

        // "object", "description", "src" and "class" are required. A missing one throws a
        // JSONException that parse catches, and the whole batch is then discarded.
        JSONObject object = entry.getJSONObject("object");
        final ContentProviderOperation.Builder featuredBuilder = ContentProviderOperation
                .newInsert(PelletixContract.Featured.CONTENT_URI);

        featuredBuilder.withValue("featured_description",
                entry.getString("description"));
        featuredBuilder.withValue("featured_cover_url",
                entry.getString("src"));

        String identifier;

        // The linked item's operations go into the batch before the Featured insert, so they come
        // before the row that refers to it. An unknown class still inserts a Featured row with
        // only the description and cover url.
        if ("song".equals(entry.getString("class"))) {
            identifier = HandlerHelper.parseSong(object, batch);
            featuredBuilder.withValue("id_song", identifier);
        } else if ("artist".equals(entry.getString("class"))) {
            identifier = HandlerHelper.parseArtist(object, batch);
            featuredBuilder.withValue("id_artist", identifier);
        } else if ("album".equals(entry.getString("class"))) {
            identifier = HandlerHelper.parseAlbum(object, batch);
            featuredBuilder.withValue("id_album", identifier);
        } else if ("playlist".equals(entry.getString("class"))) {
            identifier = HandlerHelper.parsePlaylistEntry(object, batch);
            featuredBuilder.withValue("id_playlist", identifier);
        } else if ("radio".equals(entry.getString("class"))) {
            // For a radio link, the class passed to parseRadio comes from the nested object, not
            // from the entry.
            identifier = HandlerHelper
                    .parseRadio(object, batch, object.getString("class"), 0, false);
            featuredBuilder.withValue("radios_identifier", identifier);
        }

        batch.add(featuredBuilder.build());

    }
}
