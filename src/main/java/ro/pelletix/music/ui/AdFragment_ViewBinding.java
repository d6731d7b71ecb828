/*
 * Binds the ad view of an AdFragment from its inflated layout and clears it again. The constructor
 * looks up the required view and stores it on the target. unbind nulls that field and drops the
 * target, so it can run only once; a second call throws.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import ro.pelletix.music.R;

public class AdFragment_ViewBinding<T extends AdFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AdFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mAdView = Utils.findRequiredViewAsType(source, R.id.fa_pav_view, "field 'mAdView'", PublisherAdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAdView = null;

    this.target = null;
  }
}
