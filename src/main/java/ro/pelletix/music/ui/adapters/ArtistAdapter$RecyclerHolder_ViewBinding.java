/*
 * Connects the inner list and loading spinner of a nested-list row to its holder and releases them
 * again. The constructor assigns both by ID from the row's view; unbind nulls them and the holder.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class ArtistAdapter$RecyclerHolder_ViewBinding<T extends ArtistAdapter.RecyclerHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ArtistAdapter$RecyclerHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing or wrongly typed view makes construction throw, so every nested-list layout must
    // contain both IDs.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.irir_rv_content, "field 'recyclerView'", RecyclerView.class);
    target.loadingPB = Utils.findRequiredViewAsType(source, R.id.irir_pb_loading, "field 'loadingPB'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.loadingPB = null;

    this.target = null;
  }
}
