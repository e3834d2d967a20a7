// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// the parameters of acknowledgePurchase, which are their own builder.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * This build never checks the token, while Play Billing's build throws when it is unset.
     */
    public AcknowledgePurchaseParams build() {
        return this;
    }
}
