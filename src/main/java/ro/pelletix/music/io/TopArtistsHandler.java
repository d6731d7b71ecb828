/*
 * Turns one page of a top-artists response into provider operations. parse takes result.entries
 * and hands each artist to HandlerHelper.parseArtist with the top rank type and a rank of offset
 * plus index plus one. Only when the offset is 0 does it first queue an update that sets
 * artists_top to 0 on all artists, wiping the previous ranking before the new page is written.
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

public class TopArtistsHandler extends SimpleJsonHandler {

	/**
	 * Number of artists on earlier pages; later pages must pass a nonzero value or they would
	 * reset the ranking again.
	 */
	private int mOffset = 0;

	public TopArtistsHandler(int offset) {
		mOffset = offset;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(final String response) {

		ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
		if (response != null && !"".equals(response)) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				// A missing "result" or "entries" throws here, leaving the batch empty and the old
				// ranking untouched.
				JSONArray entries = jsonObj.getJSONObject("result").getJSONArray("entries");
				preParse(batch);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject artistJsonObj = entries.getJSONObject(i);
					// For example, offset 50 and i = 4 give rank 55.
					HandlerHelper.parseArtist(artistJsonObj, HandlerHelper.RANK_TYPE_TOP, mOffset + i +  1, batch);
				}

			} catch (JSONException ex) {
				LogUtils.LOGE(TAG, "JSONException", ex);
			}

		}

		return batch;
	}

	private void preParse(ArrayList<ContentProviderOperation> batch ) {
		if ( mOffset == 0) {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(PelletixContract.Artists.CONTENT_URI);
			builder.withValue("artists_top", 0);
			batch.add(builder.build());
		}
	}
}
