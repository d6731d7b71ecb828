/*
 * Wires a PopupDialog to its layout. The constructor finds each annotated view by id in the given
 * root, casts it to the field's type and assigns it, attaches click listeners that call the
 * dialog's handler methods, and reads the string resources once. unbind reverses this by clearing
 * the view fields and detaching the listeners, which is why the five clickable views are also kept
 * in fields here. ButterKnife.bind locates this class by its name, so it must stay paired with
 * PopupDialog.
 */
package ro.pelletix.music.ui;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ro.pelletix.music.R;

public class PopupDialog_ViewBinding<T extends PopupDialog> implements Unbinder {
  /**
   * The bound dialog; unbind sets it to null, which marks the bindings as cleared.
   */
  protected T target;

  /**
   * Holds the banner view so unbind can remove its click listener. The four fields below do the
   * same for the song cover, the "not now" text, the close button and the offer text.
   */
  private View view2131756032;

  private View view2131756033;

  private View view2131756044;

  private View view2131756029;

  private View view2131756043;

  /**
   * Must run on the main thread, as it touches views.
   */
  @UiThread
  public PopupDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the quoted field if the id is missing from the
    // layout, so every view here must exist in it.
    target.adDetailsTextView = Utils.findRequiredViewAsType(source, R.id.ad_details, "field 'adDetailsTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ad_banner, "field 'popupBanner' and method 'onAdBannerClicked'");
    target.popupBanner = Utils.castView(view, R.id.ad_banner, "field 'popupBanner'", ImageView.class);
    view2131756032 = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to the dialog's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdBannerClicked();
      }
    });
    target.skipIcon = Utils.findRequiredViewAsType(source, R.id.ic_skip, "field 'skipIcon'", ImageView.class);
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.ic_download, "field 'downloadIcon'", ImageView.class);
    target.songHdIcon = Utils.findRequiredViewAsType(source, R.id.ic_song_hd, "field 'songHdIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.song_cover_banner, "field 'songCoverBanner' and method 'onSongCoverClicked'");
    target.songCoverBanner = Utils.castView(view, R.id.song_cover_banner, "field 'songCoverBanner'", RelativeLayout.class);
    view2131756033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSongCoverClicked();
      }
    });
    target.coverSong = Utils.findRequiredViewAsType(source, R.id.cover_song, "field 'coverSong'", ImageView.class);
    target.noAdsIcon = Utils.findRequiredViewAsType(source, R.id.ic_no_ads, "field 'noAdsIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_close, "field 'closeTextView' and method 'onNotNowClicked'");
    target.closeTextView = Utils.castView(view, R.id.tv_close, "field 'closeTextView'", TextView.class);
    view2131756044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onCloseClicked'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageView.class);
    view2131756029 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    target.skipCountDownTextView = Utils.findRequiredViewAsType(source, R.id.tv_skip_countdown, "field 'skipCountDownTextView'", TextView.class);
    target.adTitleTextView = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'adTitleTextView'", TextView.class);
    target.adSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.ad_subtitle, "field 'adSubtitleTextView'", TextView.class);
    target.popupDetailsTextView = Utils.findRequiredViewAsType(source, R.id.popup_details, "field 'popupDetailsTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_get_offer, "field 'getOfferTextView' and method 'onGetOfferClicked'");
    target.getOfferTextView = Utils.castView(view, R.id.tv_get_offer, "field 'getOfferTextView'", TextView.class);
    view2131756043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetOfferClicked();
      }
    });
    // Strings are read once here, so a configuration change after binding is not reflected until
    // the dialog is bound again.
    Resources res = source.getResources();
    target.songDetails = res.getString(R.string.ad_popup_song);
    target.downloadDetails = res.getString(R.string.ad_popup_download);
    target.skipDetails = res.getString(R.string.ad_popup_skip);
    target.adNotNow = res.getString(R.string.ad_not_now);
    target.closeAd = res.getString(R.string.close_ad);
    target.skipCountDown = res.getString(R.string.ad_skip_countdown);
    target.skipSubtitle = res.getString(R.string.ad_popup_skip_subtitle);
    target.songSubtitle = res.getString(R.string.ad_popup_song_subtitle);
    target.startPremium = res.getString(R.string.offer_trial_activate);
    target.oneMonthTrial = res.getString(R.string.offer_trial_1_month);
  }

  /**
   * Subclasses that override unbind must call this implementation.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than working on fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adDetailsTextView = null;
    target.popupBanner = null;
    target.skipIcon = null;
    target.downloadIcon = null;
    target.songHdIcon = null;
    target.songCoverBanner = null;
    target.coverSong = null;
    target.noAdsIcon = null;
    target.closeTextView = null;
    target.btnClose = null;
    target.skipCountDownTextView = null;
    target.adTitleTextView = null;
    target.adSubtitleTextView = null;
    target.popupDetailsTextView = null;
    target.getOfferTextView = null;

    // Detaching the listeners drops the references from the views back to the dialog.
    view2131756032.setOnClickListener(null);
    view2131756032 = null;
    view2131756033.setOnClickListener(null);
    view2131756033 = null;
    view2131756044.setOnClickListener(null);
    view2131756044 = null;
    view2131756029.setOnClickListener(null);
    view2131756029 = null;
    view2131756043.setOnClickListener(null);
    view2131756043 = null;

    // Cleared last, so the check above treats this binder as unbound from now on.
    this.target = null;
  }
}
