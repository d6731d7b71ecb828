package ro.pelletix.music.io;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;

/**
 * Entry of deep links and of pushes with a link (extra "pushid"). The link names a kind and an
 * id: pelletix://kind[/id] (pelletix://abonare/now, pelletix://friend/now), a web link
 * .../kind/id, the kind and id query parameters of a shared link, or else what Branch resolves
 * the link to. MainActivity opens it from its link_type and link_id extras. Without a session the
 * link is kept (Branch parameters) until after the login.
 */
public class LinkFilterActivity extends Activity {

    private static final String TAG = LogUtils.makeLogTag(LinkFilterActivity.class);

    /**
     * The first path segment of a web link to a page of the catalogue.
     */
    private static final List<String> CONTENT_KINDS = Arrays.asList("song", "album", "artist", "playlist");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pushId = getIntent().getStringExtra("pushid");
        if (pushId != null && UserUtils.isUserLoggedIn()) {
            SyncServiceHelper.tryPushMark(pushId);
        }
        Uri uri = getIntent().getData();
        if (uri == null) {
            open(null, null);
        } else if ("pelletix".equals(uri.getScheme())) {
            List<String> path = uri.getPathSegments();
            open(uri.getHost(), path.isEmpty() ? null : path.get(0));
        } else if (uri.getQueryParameter("kind") != null) {
            open(uri.getQueryParameter("kind"), uri.getQueryParameter("id"));
        } else if (uri.getPath() != null && uri.getPath().contains("abonare")) {
            open("abonare", null);
        } else if (uri.getPathSegments().size() >= 2 && CONTENT_KINDS.contains(uri.getPathSegments().get(0))) {
            open(uri.getPathSegments().get(0), uri.getPathSegments().get(1));
        } else if (Branch.getInstance() != null) {
            Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject params, BranchError error) {
                    if (error != null || params == null) {
                        LogUtils.LOGE(TAG, "Link not resolved: " + (error != null ? error.getMessage() : ""));
                        open(null, null);
                    } else {
                        open(params.optString("kind", null), params.optString("id", null));
                    }
                }
            }, uri, this);
        } else {
            open(null, null);
        }
    }

    private void open(String kind, String id) {
        if (!UserUtils.isUserLoggedIn()) {
            if (kind != null) {
                try {
                    UserUtils.setBranchIOParams(new JSONObject().put("kind", kind).put("id", id).toString());
                } catch (JSONException e) {
                    LogUtils.LOGE(TAG, "Link not kept", e);
                }
            }
            startActivity(StartActivity.getIntent(this));
        } else {
            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (kind != null) {
                intent.putExtra("link_type", kind).putExtra("link_id", id);
            }
            startActivity(intent);
        }
        finish();
    }
}
