// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// the parameters of consumeAsync, which are their own builder.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /**
     * This build never checks the token, while Play Billing's build throws when it is unset.
     */
    public ConsumeParams build() {
        return this;
    }
}
