/*
 * The result key holds the offer list directly; getOffers returns that list as parsed, or null
 * when the reply has no result.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.pelletix.music.model.retrofit.Offer;

public class GetOffersResponse extends BaseResponse {
    @SerializedName("result")
    List<Offer> offers;

    public List<Offer> getOffers() {
        return offers;
    }
}
