/*
 * Holds the fields of one purchase for analytics reporting: product id and name, price, category,
 * transaction id, trial flag and brand. The constructor sets all of them, and there are no
 * setters.
 */
package ro.pelletix.music.model;

public class AnalyticsTransactionPayload {

    private String productId;
    private double price;
    private String productName;
    private String category;
    private String transactionId;
    private boolean isTrial;
    private String brand;

    /**
     * Five of the seven parameters are Strings, so the order productId, price, productName,
     * category, transactionId, isTrial, brand must be kept exactly by callers.
     */
    public AnalyticsTransactionPayload(String productId, double price, String productName, String category, String transactionId, boolean isTrial, String brand) {
        this.productId = productId;
        this.price = price;
        this.productName = productName;
        this.category = category;
        this.transactionId = transactionId;
        this.isTrial = isTrial;
        this.brand = brand;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getPrice() {
        return price;
    }

    public String getCategory() {
        return category;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public String getBrand() {
        return brand;
    }

}
