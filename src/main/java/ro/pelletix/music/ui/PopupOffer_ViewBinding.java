/*
 * Binds PopupOffer's annotated views, click handlers and strings from a source view, and reverses
 * the binding in unbind. The constructor looks up each id as a required view, so a view missing
 * from the layout throws, and casts it to the field's declared type. It wraps the two click
 * targets in DebouncingOnClickListener, which filters rapid repeat taps, and reads both label
 * strings from the source's resources. The two clickable views are kept in fields so unbind can
 * detach their listeners.
 */
package ro.pelletix.music.ui;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class PopupOffer_ViewBinding<T extends PopupOffer> implements Unbinder {
  protected T target;

  /**
   * The close button, kept so unbind can remove its click listener.
   */
  private View view2131756029;

  /**
   * The get-offer view, kept so unbind can remove its click listener.
   */
  private View view2131756043;

  @UiThread
  public PopupOffer_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, for the error raised if the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.tv_get_offer, "field 'activateOfferView' and method 'getOffer'");
    target.activateOfferView = Utils.castView(view, R.id.tv_get_offer, "field 'activateOfferView'", TextView.class);
    view2131756043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getOffer();
      }
    });
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionTextView'", TextView.class);
    target.offersRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_offers, "field 'offersRecyclerView'", RecyclerView.class);
    target.offerTitle = Utils.findRequiredViewAsType(source, R.id.popup_offer_title, "field 'offerTitle'", TextView.class);
    target.vodafoneView = Utils.findRequiredViewAsType(source, R.id.vodafone_view, "field 'vodafoneView'", RelativeLayout.class);
    target.offersSwitch = Utils.findRequiredViewAsType(source, R.id.switch_offers, "field 'offersSwitch'", SwitchCompat.class);
    target.vodafoneTextView = Utils.findRequiredViewAsType(source, R.id.tv_vodafone, "field 'vodafoneTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClicked'");
    view2131756029 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    Resources res = source.getResources();
    target.vodafoneoOff = res.getString(R.string.offer_vodafone_off);
    target.vodafoneoOn = res.getString(R.string.offer_vodafone_on);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activateOfferView = null;
    target.descriptionTextView = null;
    target.offersRecyclerView = null;
    target.offerTitle = null;
    target.vodafoneView = null;
    target.offersSwitch = null;
    target.vodafoneTextView = null;
    // Clearing the listeners stops clicks from reaching a target that is no longer bound.
    view2131756043.setOnClickListener(null);
    view2131756043 = null;
    view2131756029.setOnClickListener(null);
    view2131756029 = null;

    this.target = null;
  }
}
