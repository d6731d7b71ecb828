/*
 * Binds InviteFriendsActivity's sticky-header friends list, loading progress bar and two message
 * text views by ID, then nulls them in unbind. A missing view, or one of the wrong type, throws
 * during binding, naming the field.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class InviteFriendsActivity_ViewBinding<T extends InviteFriendsActivity> implements Unbinder {
    protected T target;

    @UiThread
    public InviteFriendsActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mFriendsSLV = Utils.findRequiredViewAsType(source, R.id.aif_slv_friends, "field 'mFriendsSLV'", StickyListHeadersListView.class);
        target.mLoadingPB = Utils.findRequiredViewAsType(source, R.id.aif_pb_loader, "field 'mLoadingPB'", ProgressBar.class);
        target.mMessageTV = Utils.findRequiredViewAsType(source, R.id.aif_tv_message, "field 'mMessageTV'", TextView.class);
        target.mFriendsMessageTV = Utils.findRequiredViewAsType(source, R.id.aif_tv_no_friends, "field 'mFriendsMessageTV'", TextView.class);

    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // Because target is cleared at the end of unbind, calling it a second time throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mFriendsSLV = null;
        target.mLoadingPB = null;
        target.mMessageTV = null;
        target.mFriendsMessageTV = null;

        // Drops the activity reference; binding again requires a new instance of this class.
        this.target = null;

    }
}
