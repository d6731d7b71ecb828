/*
 * Sends purchase and completed-action analytics through the Branch SDK's shared
 * Branch.getInstance() object. A purchase payload is turned into a CommerceEvent carrying one
 * Product and sent with a trial flag as metadata. A completed action is sent by name with a method
 * field.
 */
package ro.pelletix.music.util;

import io.branch.referral.Branch;
import io.branch.referral.util.CommerceEvent;
import io.branch.referral.util.Product;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ro.pelletix.music.model.AnalyticsTransactionPayload;

public class BranchAnalyticsUtils {

    public static void trackPurchaseEvent(AnalyticsTransactionPayload transactionPayload) {
        // A null payload sends nothing. If writing the trial flag fails, the error is only printed
        // and the commerce event is still sent, with metadata lacking the flag.
        if (transactionPayload != null) {
            CommerceEvent commerceEvent = getCommerceEvent(transactionPayload);
            JSONObject metaData = new JSONObject();
            try {
                metaData.put("trial", transactionPayload.isTrial());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Branch.getInstance().sendCommerceEvent(commerceEvent, metaData, null);
        }
    }

    public static void trackActionCompleted(String name, String method) {
        // The put and the send share one try block, so a JSONException skips the send entirely.
        try {
            JSONObject metaData = new JSONObject();
            metaData.put("method", method);
            Branch.getInstance().userCompletedAction(name, metaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Product getProduct(AnalyticsTransactionPayload payload) {
        Product product = new Product();
        product.setPrice(payload.getPrice());
        product.setSku(payload.getProductId());
        product.setBrand(payload.getBrand());
        product.setName(payload.getProductName());
        return product;
    }

    private static CommerceEvent getCommerceEvent(AnalyticsTransactionPayload transactionPayload) {
        CommerceEvent commerceEvent = new CommerceEvent();
        // The payload price serves as both the event revenue and the single product's price.
        commerceEvent.setRevenue(transactionPayload.getPrice());
        commerceEvent.setTransactionID(transactionPayload.getTransactionId());

        Product product = getProduct(transactionPayload);
        // Double-brace initialization: an anonymous ArrayList subclass whose initializer adds the
        // one product.
        ArrayList<Product> products = new ArrayList<Product>() {
            {
                add(product);
            }
        };
        commerceEvent.setProducts(products);
        return commerceEvent;
    }

}
