// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// one catalogue product, with its one-time price.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * This is never null here, while Play Billing gives null for subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public final class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
