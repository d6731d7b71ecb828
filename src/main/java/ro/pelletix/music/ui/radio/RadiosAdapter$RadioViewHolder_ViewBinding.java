/*
 * Wires a RadioViewHolder to its item layout. The constructor looks up each required view by id
 * into the holder's fields, attaches the play-click handler to the live radio view and copies two
 * label strings from resources; unbind undoes the view and listener part. The binding keeps its
 * own reference to the clicked view, so unbind can still detach the listener after the holder's
 * field has been nulled.
 */
package ro.pelletix.music.ui.radio;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class RadiosAdapter$RadioViewHolder_ViewBinding<T extends RadiosAdapter.RadioViewHolder> implements Unbinder {
  protected T target;

  private View liveRadioView;

  @UiThread
  public RadiosAdapter$RadioViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view has another type; the
    // quoted text names the field in that error.
    target.mRadioCoverBackground = Utils.findRequiredViewAsType(source, R.id.radio_cover, "field 'mRadioCoverBackground'", ImageView.class);
    target.mRadioLabel = Utils.findRequiredViewAsType(source, R.id.radio_label, "field 'mRadioLabel'", TextView.class);
    target.mRadioTitle = Utils.findRequiredViewAsType(source, R.id.radio_title, "field 'mRadioTitle'", TextView.class);
    target.mPlayIndicator = Utils.findRequiredViewAsType(source, R.id.play_indicator, "field 'mPlayIndicator'", ImageView.class);
    target.mPauseIndicator = Utils.findRequiredViewAsType(source, R.id.pause_indicator, "field 'mPauseIndicator'", ImageView.class);
    target.mBufferingIndicator = Utils.findRequiredViewAsType(source, R.id.buffering_indicator, "field 'mBufferingIndicator'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.live_radio_view, "field 'mLiveRadioView' and method 'onButtonPlayClicked'");
    target.mLiveRadioView = view;
    liveRadioView = view;
    // Clicks go through a debouncing listener, so rapid repeated taps do not each reach
    // onButtonPlayClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonPlayClicked();
      }
    });
    target.mMaskArtist = Utils.findRequiredViewAsType(source, R.id.mask_artist, "field 'mMaskArtist'", ImageView.class);

    Resources res = source.getResources();
    target.liveRadioLabel = res.getString(R.string.live_radio);
    target.artistRadioLabel = res.getString(R.string.radio_artist_title);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRadioCoverBackground = null;
    target.mRadioLabel = null;
    target.mRadioTitle = null;
    target.mPlayIndicator = null;
    target.mPauseIndicator = null;
    target.mBufferingIndicator = null;
    target.mLiveRadioView = null;
    target.mMaskArtist = null;

    // The listener is removed through the binding's own field because target.mLiveRadioView was
    // nulled just above.
    liveRadioView.setOnClickListener(null);
    liveRadioView = null;

    this.target = null;
  }
}
