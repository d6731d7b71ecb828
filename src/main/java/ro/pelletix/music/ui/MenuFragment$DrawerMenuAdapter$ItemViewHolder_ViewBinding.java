/*
 * Connects the views of a drawer menu row to an ItemViewHolder and later releases them. The
 * constructor looks up each of the six views by id in the row and stores it in the holder. unbind
 * sets the same six fields to null and drops the holder, so a second unbind call throws.
 */
package ro.pelletix.music.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class MenuFragment$DrawerMenuAdapter$ItemViewHolder_ViewBinding<T extends MenuFragment.DrawerMenuAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MenuFragment$DrawerMenuAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the row and names the field in the
    // message, so the row layout must contain all six ids.
    target.container = Utils.findRequiredView(source, R.id.ilm_container, "field 'container'");
    target.icon = Utils.findRequiredViewAsType(source, R.id.ilm_icon_iv, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.ilm_title_tv, "field 'title'", TextView.class);
    target.topDivider = Utils.findRequiredView(source, R.id.ilm_divider_top, "field 'topDivider'");
    target.bottomDivider = Utils.findRequiredView(source, R.id.ilm_divider_bottom, "field 'bottomDivider'");
    target.actionBtn = Utils.findRequiredViewAsType(source, R.id.ilm_ib_action, "field 'actionBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.icon = null;
    target.title = null;
    target.topDivider = null;
    target.bottomDivider = null;
    target.actionBtn = null;

    this.target = null;
  }
}
