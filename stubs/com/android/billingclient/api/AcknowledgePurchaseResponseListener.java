// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// answers acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
