/*
 * On creation it shows the stored friends through a cursor loader on the friends table, sorted by
 * name ignoring case. When a Facebook token exists and the device is online, it also starts a feed
 * sync with that token. A loading receiver, registered from onResume to onPause, shows the spinner
 * while the sync runs and restarts the loader when it ends, so the list is read again. The empty
 * view's text depends on whether a Facebook session exists.
 */
package ro.pelletix.music.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.AccessToken;

import ro.pelletix.music.R;
import ro.pelletix.music.io.QueryFriend;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.LoadingReceiver;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.util.ImageUtils;
import ro.pelletix.music.util.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The user's Facebook friends who use the app, under letter headers, refreshed from the server's
 * friends feed with the Facebook session. The message on top invites more friends through any app
 * that shares text.
 */
public class InviteFriendsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These views are filled in by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.aif_slv_friends)
    StickyListHeadersListView mFriendsSLV;
    @BindView(R.id.aif_pb_loader)
    ProgressBar mLoadingPB;
    @BindView(R.id.aif_tv_message)
    TextView mMessageTV;
    @BindView(R.id.aif_tv_no_friends)
    TextView mFriendsMessageTV;

    /**
     * Starts without a cursor; the loader callbacks swap cursors in and out.
     */
    private FriendsAdapter mAdapter;

    /**
     * getMethod names the feed-enumerate call, which is the sync that onCreate starts.
     */
    private final LoadingReceiver mLoadingReceiver = new LoadingReceiver() {
        @Override
        public void onLoadStarted() {
            mLoadingPB.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadEnded() {
            mLoadingPB.setVisibility(View.GONE);
            // the provider does not notify cursors, so the stored friends are read again
            getSupportLoaderManager().restartLoader(0, null, InviteFriendsActivity.this);
        }

        // An info message also ends the spinner but, unlike onLoadEnded, does not reload the list.
        @Override
        public void onInfo(String info) {
            mLoadingPB.setVisibility(View.GONE);
        }

        @Override
        public String getMethod() {
            return ApiMethod.FEED_ENUMERATE.getDescription();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Non-null here because the toolbar was just installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.shell_invite_title);

        mAdapter = new FriendsAdapter(this);
        mFriendsSLV.setAdapter(mAdapter);
        mFriendsSLV.setEmptyView(mFriendsMessageTV);
        mMessageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the invite text with a store link built from this package name; the
                // chooser offers any app that takes plain text.
                Intent invite = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.shell_invite_text,
                                "https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(Intent.createChooser(invite, getString(R.string.share_select)));
            }
        });

        // Null when no Facebook login is current; this chooses both the empty text and whether to
        // sync.
        AccessToken facebookSession = AccessToken.getCurrentAccessToken();
        mFriendsMessageTV.setText(facebookSession != null ? R.string.shell_invite_no_friends
                : R.string.shell_invite_no_facebook);
        // Loader id 0 is the same id the receiver restarts.
        getSupportLoaderManager().initLoader(0, null, this);
        // Without a session or a connection, only the friends already stored appear and the
        // spinner stays hidden.
        if (facebookSession != null && Utils.isOnline()) {
            mLoadingPB.setVisibility(View.VISIBLE);
            SyncServiceHelper.trySyncFeed(facebookSession.getToken(), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.registerLoadingReceiver(this, mLoadingReceiver);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mLoadingReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // COLLATE NOCASE keeps names with the same first letter together regardless of case, which
        // the upper-cased header ids rely on.
        return new CursorLoader(this, PelletixContract.Friends.CONTENT_URI, QueryFriend.PROJECTION, null, null,
                PelletixContract.Friends.FULL_NAME + " COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, so closing stays with the loader that owns it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }

    /**
     * One row per friend; friends whose names start with the same letter share a header.
     */
    private static class FriendsAdapter extends CursorAdapter implements StickyListHeadersAdapter {

        /**
         * Flags 0 mean no auto-requery and no content observer, which is why the activity restarts
         * the loader after a sync.
         */
        FriendsAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_invite_friend, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.aif_friend_name)).setText(cursor.getString(QueryFriend.NAME));
            // Rows without a cover show the artist drawable, and images load at the small cover
            // size.
            ImageUtils.loadPicasso((ImageView) view.findViewById(R.id.aif_friend_cover), cursor.getString(QueryFriend.COVER),
                    R.drawable.artist, context.getResources().getDimensionPixelSize(R.dimen.cover_small));
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = (TextView) convertView;
            if (header == null) {
                header = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_invite_friend_header, parent, false);
            }
            // The header id is a char code, so casting it back gives the letter. For example,
            // "maria" has id 'M' (77) and shows "M".
            header.setText(String.valueOf((char) getHeaderId(position)));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            // CursorAdapter.getItem moves the shared cursor to this position and returns it.
            Cursor cursor = (Cursor) getItem(position);
            String name = cursor.getString(QueryFriend.NAME);
            // Null or empty names share the '#' header. Other names group by their upper-cased
            // first character, so a digit gets a header of its own.
            return name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        }
    }
}
