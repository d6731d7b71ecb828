/*
 * Assigns the fragment's grid, progress bar and empty image from its inflated view, and clears
 * them again in unbind. The grid lookup throws if the view is missing or has another type, while
 * the progress bar and empty image stay null when the layout lacks them. A second unbind call
 * throws.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.paging.gridview.PagingGridView;

import ro.pelletix.music.R;

public class KeywordPlaylistsFragment_ViewBinding<T extends KeywordPlaylistsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public KeywordPlaylistsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mGrid = Utils.findRequiredViewAsType(source, R.id.grid_loadmore, "field 'mGrid'", PagingGridView.class);
    target.mEmpty = Utils.findOptionalViewAsType(source, R.id.empty, "field 'mEmpty'", ProgressBar.class);
    target.mEmptyImg = source.findViewById(R.id.empty_iv);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGrid = null;
    target.mEmpty = null;
    target.mEmptyImg = null;

    this.target = null;
  }
}
