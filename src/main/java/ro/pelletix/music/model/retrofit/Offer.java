package ro.pelletix.music.model.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription offer, as sent in the result array of Subscription.get_offers. Missing numbers
 * read as 0 and missing strings as null.
 */
public class Offer {

    /**
     * Stands for "no offer selected"; callers compare against it by identity.
     */
    public static final Offer DEFAULT_OFFER = new Offer();

    @SerializedName("id")
    String id;
    @SerializedName("title")
    String title;
    @SerializedName("description")
    String description;
    /**
     * Base64 of a JSON object that may hold "username".
     */
    @SerializedName("payload")
    String payload;
    @SerializedName("price")
    float price;
    @SerializedName("exchanged_price")
    float exchangedPrice;
    @SerializedName("currency")
    String currency;
    @SerializedName("store_price")
    String storePrice;
    /**
     * The Play store SKU.
     */
    @SerializedName("store_product_id")
    String storeProductId;
    @SerializedName("trial")
    String trial;
    /**
     * "" (nothing to pay), "google_pay" or "gk_payment".
     */
    @SerializedName("payment_method")
    String paymentMethod;
    @SerializedName("brand")
    String brand;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPayload() {
        return payload;
    }

    public float getPrice() {
        return price;
    }

    public float getExchangedPrice() {
        return exchangedPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getStorePrice() {
        return storePrice;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public String getTrial() {
        return trial;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getBrand() {
        return brand;
    }
}
