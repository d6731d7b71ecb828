package ro.pelletix.music.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.model.AnalyticsTransactionPayload;

/**
 * Google Analytics side of AnalyticsUtils: hits go to the app tracker.
 */
public final class GoogleAnalyticsUtils {

    private GoogleAnalyticsUtils() {
    }

    private static Tracker getTracker() {
        return PelletixApplication.getInstance().getTracker(PelletixApplication.TrackerName.APP_TRACKER);
    }

    /**
     * The action is the event category, the method its action.
     */
    public static void trackActionCompleted(String action, String method) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(action).setAction(method).build());
    }

    /**
     * One purchase hit with the single product; its price is also the revenue, and a trial is
     * labelled "trial". A null payload sends nothing.
     */
    public static void trackPurchaseEvent(AnalyticsTransactionPayload payload) {
        if (payload == null) {
            return;
        }
        Product product = new Product()
                .setId(payload.getProductId())
                .setName(payload.getProductName())
                .setCategory(payload.getCategory())
                .setBrand(payload.getBrand())
                .setPrice(payload.getPrice())
                .setQuantity(1);
        ProductAction action = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(payload.getTransactionId())
                .setTransactionRevenue(payload.getPrice());
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory(payload.getCategory())
                .setAction(ProductAction.ACTION_PURCHASE)
                .addProduct(product)
                .setProductAction(action);
        if (payload.isTrial()) {
            event.setLabel("trial");
        }
        getTracker().send(event.build());
    }
}
