/*
 * Binds a TopResultHolder to its item layout by looking up thirteen views by id and assigning them
 * to the holder's fields. It also routes clicks on the overflow button to the holder's
 * onOverflowClicked. That view is looked up once as a plain View so it can both fill the typed
 * overflowIB field and carry the click listener. unbind reverses all of this: it nulls every
 * field, detaches the listener and drops the target, so it can succeed only once.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.widgets.SquareImageViewPicasso;

public class SearchTopResultsRecyclerAdapter$TopResultHolder_ViewBinding<T extends SearchTopResultsRecyclerAdapter.TopResultHolder> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener it set, which holds a reference to target.
   */
  private View overflowClickView;

  @UiThread
  public SearchTopResultsRecyclerAdapter$TopResultHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.top_irp_card_container, "field 'container'", RelativeLayout.class);
    target.thumnailNIV = Utils.findRequiredViewAsType(source, R.id.top_result_iv_thumb, "field 'thumnailNIV'", SquareImageViewPicasso.class);
    target.unavailableIV = Utils.findRequiredViewAsType(source, R.id.top_result_iv_unavailable, "field 'unavailableIV'", ImageView.class);
    target.playIndicator = Utils.findRequiredViewAsType(source, R.id.quick_playIndicator, "field 'playIndicator'", ImageView.class);
    target.typeTV = Utils.findRequiredViewAsType(source, R.id.top_result_tv_type, "field 'typeTV'", TextView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.top_result_tv_title, "field 'titleTV'", TextView.class);
    target.artistTV = Utils.findRequiredViewAsType(source, R.id.top_result_tv_artist, "field 'artistTV'", TextView.class);
    // Fetched as a plain View first because the same reference is needed for the listener.
    // castView then checks it against ImageButton for the field.
    view = Utils.findRequiredView(source, R.id.top_result_btn_overflow, "field 'overflowIB' and method 'onOverflowClicked'");
    target.overflowIB = Utils.castView(view, R.id.top_result_btn_overflow, "field 'overflowIB'", ImageButton.class);
    overflowClickView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap does not open
    // two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverflowClicked();
      }
    });
    target.downloadMarkIV = Utils.findRequiredViewAsType(source, R.id.song_iv_offline, "field 'downloadMarkIV'", ImageView.class);
    target.downloadContainer = Utils.findRequiredViewAsType(source, R.id.song_offline_container, "field 'downloadContainer'", FrameLayout.class);
    target.downloadProgressIV = Utils.findRequiredViewAsType(source, R.id.song_progress_iv_offline, "field 'downloadProgressIV'", ImageView.class);
    target.downloadWaitingIV = Utils.findRequiredViewAsType(source, R.id.song_waiting_iv_offline, "field 'downloadWaitingIV'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.horizontal_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A repeated unbind is rejected, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.thumnailNIV = null;
    target.unavailableIV = null;
    target.playIndicator = null;
    target.typeTV = null;
    target.titleTV = null;
    target.artistTV = null;
    target.overflowIB = null;
    target.downloadMarkIV = null;
    target.downloadContainer = null;
    target.downloadProgressIV = null;
    target.downloadWaitingIV = null;
    target.progressBar = null;

    // Detaching the listener breaks the link from the button to target through the anonymous
    // class.
    overflowClickView.setOnClickListener(null);
    overflowClickView = null;

    this.target = null;
  }
}
