/*
 * Puts the content RecyclerView of a WhatsNewFragment's view into its field on construction and
 * nulls that field on unbind; the target reference is cleared last.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class WhatsNewFragment_ViewBinding<T extends WhatsNewFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WhatsNewFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is absent or is not a RecyclerView.
    target.mContentRV = Utils.findRequiredViewAsType(source, R.id.fw_rv_content, "field 'mContentRV'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentRV = null;

    this.target = null;
  }
}
