/*
 * Connects an offer row's views to its OfferViewHolder: the constructor finds each required view
 * by id in the row, stores it in the holder's package-visible fields, and gives the card a
 * debouncing click listener that calls onCardClicked. unbind undoes this, clearing the fields,
 * removing the listener and dropping the target, so calling it twice throws IllegalStateException.
 */
package ro.pelletix.music.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class OffersAdapter$OfferViewHolder_ViewBinding<T extends OffersAdapter.OfferViewHolder> implements Unbinder {
  protected T target;

  private View parentViewClickable;

  @UiThread
  public OffersAdapter$OfferViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.offer_view, "field 'parentView' and method 'onCardClicked'");
    target.parentView = Utils.castView(view, R.id.offer_view, "field 'parentView'", CardView.class);
    // Held apart from target.parentView so unbind can still remove the click listener after the
    // holder's fields are nulled.
    parentViewClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardClicked();
      }
    });
    // Each lookup throws if the id is missing from the row or the view is of another type, so the
    // layout and the holder's field types must agree.
    target.btnOn = Utils.findRequiredViewAsType(source, R.id.btn_on, "field 'btnOn'", ImageView.class);
    target.btnOff = Utils.findRequiredViewAsType(source, R.id.btn_off, "field 'btnOff'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.offer_title, "field 'title'", TextView.class);
    target.currency = Utils.findRequiredViewAsType(source, R.id.offer_currency, "field 'currency'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.offer_price, "field 'price'", TextView.class);
    target.exchangePrice = Utils.findRequiredViewAsType(source, R.id.exchange_price, "field 'exchangePrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.parentView = null;
    target.btnOn = null;
    target.btnOff = null;
    target.title = null;
    target.currency = null;
    target.price = null;
    target.exchangePrice = null;

    parentViewClickable.setOnClickListener(null);
    parentViewClickable = null;

    this.target = null;
  }
}
