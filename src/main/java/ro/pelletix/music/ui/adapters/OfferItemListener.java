/*
 * A callback that receives an offer id and an operator id together.
 */
package ro.pelletix.music.ui.adapters;

public interface OfferItemListener {
    void setOfferDetails(String offerId, String operatorId);
}
