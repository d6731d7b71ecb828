/*
 * Turns one page of a top-albums response into provider operations. parse reads result.entries and
 * passes each album to HandlerHelper.parseAlbum with the top rank type and an absolute rank taken
 * from the page offset. On the first page (offset 0) it first queues an update that clears
 * albums_top on every album, so old rankings are reset in the same batch that writes the new ones.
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

public class TopAlbumsHandler extends SimpleJsonHandler {

	/**
	 * Count of entries on earlier pages; 0 marks the first page.
	 */
	private int mOffset = 0;

	public TopAlbumsHandler(int offset) {
		mOffset = offset;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String response) {
		ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		if (response != null && !"".equals(response)) {
			try {
				JSONObject root = new JSONObject(response);
				// If "result" or "entries" is missing, the JSONException is caught below before
				// preParse runs, so no reset is queued.
				JSONArray entries = root.getJSONObject("result").getJSONArray("entries");
				preParse(batch);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject albumObj = entries.getJSONObject(i);
					// Ranks are 1-based and continue across pages: offset 20 with i = 0 gives rank
					// 21.
					HandlerHelper.parseAlbum(albumObj, HandlerHelper.RANK_TYPE_TOP, mOffset + i + 1, batch);
				}

			} catch (JSONException ex) {
				LogUtils.LOGE(TAG, "JSONException", ex);
			}
		}

		return batch;
	}

	private void preParse(ArrayList<ContentProviderOperation> batch) {
		if (mOffset == 0) {
			// There is no selection, so the update touches every row under the albums URI.
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(PelletixContract.Albums.CONTENT_URI);
			builder.withValue("albums_top", 0);
			batch.add(builder.build());
		}

	}

}
