package ro.pelletix.music.util;

import ro.pelletix.music.model.retrofit.Offer;

/**
 * Contains {@link android.app.Activity} interface declarations used by popup related events
 *
 */
public interface PopupListener {

    /**
     * Interface members are implicitly public and abstract, so the explicit modifiers change
     * nothing.
     */
    public void getOffers();

    public void subscribe(Offer mOffer);

    public void subscribeToVodafone(Offer mOffer);

    public void onClose(String baseUri);
    //Advertisement on demand region

    public void onAdBannerClicked();
}
