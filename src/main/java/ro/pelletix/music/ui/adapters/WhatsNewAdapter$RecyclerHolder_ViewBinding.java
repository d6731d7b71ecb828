/*
 * Binds a row's nested RecyclerView, its loading spinner and its no-content text to the holder,
 * then clears all three on unbind.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class WhatsNewAdapter$RecyclerHolder_ViewBinding<T extends WhatsNewAdapter.RecyclerHolder> implements Unbinder {
  protected T target;

  @UiThread
  public WhatsNewAdapter$RecyclerHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.irir_rv_content, "field 'recyclerView'", RecyclerView.class);
    target.loadingPB = Utils.findRequiredViewAsType(source, R.id.irir_pb_loading, "field 'loadingPB'", ProgressBar.class);
    // Unlike the other two ids, this one has no irir_ prefix; it must still be reachable from this
    // row's view as a TextView or construction throws.
    target.noContentTexView = Utils.findRequiredViewAsType(source, R.id.no_content_available, "field 'noContentTexView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.loadingPB = null;
    target.noContentTexView = null;

    this.target = null;
  }
}
