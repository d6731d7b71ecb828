/*
 * Binds RadioActivity's annotated fields after the parent binding runs: the player panel and the
 * banner from the inflated layout, and the service-unavailable text read once from resources.
 * unbind clears the two view references again.
 */
package ro.pelletix.music.ui.radio;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.presentation.BaseActivity_ViewBinding;
import ro.pelletix.music.ui.widgets.SlidingPlayer;

public class RadioActivity_ViewBinding<T extends RadioActivity> extends BaseActivity_ViewBinding<T> {
  @UiThread
  public RadioActivity_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredView fails with the quoted field name in its message if the id is missing from
    // the layout.
    target.slidingPlayer = Utils.findRequiredViewAsType(source, R.id.player_content_frame, "field 'slidingPlayer'", SlidingPlayer.class);
    target.mNoInternetView = Utils.findRequiredView(source, R.id.layout_network, "field 'mNoInternetView'");
    target.serviceUnavailable = source.getResources().getString(R.string.billing_service_unavailable);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.slidingPlayer = null;
    target.mNoInternetView = null;
  }
}
