/*
 * Parses one page of the friends feed. When no next id is stored yet, the FriendsFeed and Friends
 * tables are both cleared before this page's songs are added through
 * HandlerHelper.parseFriendSongs. The response's next_id is then stored, so later pages append.
 * The Facebook-connected flag is saved when present, and an error response is broadcast as an info
 * message instead.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

import static ro.pelletix.music.util.LogUtils.LOGD;
import static ro.pelletix.music.util.LogUtils.LOGE;

public class FriendsFeedHandler extends SimpleJsonHandler {

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {

        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (json == null || "".equals(json)) {
            return batch;
        }

        try {
            JSONObject response = new JSONObject(json);
            // Checked before the new next_id is saved, so only a call that starts with an empty
            // stored id clears the tables; the clearing is queued even when the response then
            // turns out to carry an error.
            if (UserUtils.getFriendsNextId().equals("")) {
                LOGE(TAG, "[FRIENDS FEED][PRE PARSE]");
                preParse(batch);
            }
            // result takes priority: error is only looked at when result is absent or null.
            if (!response.isNull("result")) {
                JSONObject data = response.getJSONObject("result");
                HandlerHelper.parseFriendSongs(data, batch);
                if (data.has("is_facebook_connected")) {
                    LOGD(TAG, "[FRIENDS FEED][IS FACEBOOK CONNECTED]: " + data.getBoolean("is_facebook_connected"));
                    UserUtils.setIsFacebookConnected(data.getBoolean("is_facebook_connected"));
                }
                if (data.has("next_id")) {
                    LOGD(TAG, "[FRIENDS FEED][NEXT ID]: " + data.getString("next_id"));
                    UserUtils.setFriendsNextId(data.getString("next_id"));
                }
            } else if (!response.isNull("error")) {
                Utils.sendLoadingBroadcast(ApiMethod.FEED_ENUMERATE.getDescription(), "ro.pelletix.music.action.info", response.getJSONObject("error").getString("message"));
            }
        } catch (JSONException e) {
            LOGE(TAG, "JSONException", e);
        }

        return batch;
    }

    /**
     * Neither delete has a selection, so the whole feed and the whole friends list are replaced.
     */
    void preParse(ArrayList<ContentProviderOperation> batch) {
        Builder feedRemoveBuilder = ContentProviderOperation.newDelete(PelletixContract.FriendsFeed.CONTENT_URI);
        Builder friendsRemoveBuilder = ContentProviderOperation.newDelete(PelletixContract.Friends.CONTENT_URI);
        batch.add(feedRemoveBuilder.build());
        batch.add(friendsRemoveBuilder.build());
    }
}
