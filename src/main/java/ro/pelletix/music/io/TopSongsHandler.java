/*
 * Turns one page of a top-songs response into provider operations. parse reads result.entries and
 * gives each song to HandlerHelper.parseSong with the top rank type and a rank of offset + i + 1.
 * When the offset is 0, an update that clears songs_top for all songs is queued ahead of them, so
 * a fresh first page replaces the whole earlier ranking in one batch.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class TopSongsHandler extends SimpleJsonHandler {

	/**
	 * Songs already ranked on previous pages; 0 means this is the first page.
	 */
	private int mOffset = 0;

	public TopSongsHandler(int offset) {
		mOffset = offset;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String response) {
		ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				JSONArray entries = jsonObj.getJSONObject("result").getJSONArray("entries");
				// The reset runs only after the entries array was found, so a malformed response
				// never clears the ranking.
				preParse(batch);

				for (int i = 0; i < entries.length(); i++) {
					JSONObject songObj = entries.getJSONObject(i);
					// For example, the first song on a page at offset 10 gets rank 11.
					HandlerHelper.parseSong(songObj, HandlerHelper.RANK_TYPE_TOP, mOffset + i + 1, batch);
				}
			} catch (JSONException ex) {
				LogUtils.LOGE(TAG, "JSONException ", ex);
			}
		}

		return batch;
	}

	private void preParse(ArrayList<ContentProviderOperation> batch) {
		if (mOffset == 0) {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(PelletixContract.Songs.CONTENT_URI);
			builder.withValue("songs_top", 0);
			batch.add(builder.build());
		}

	}

}
