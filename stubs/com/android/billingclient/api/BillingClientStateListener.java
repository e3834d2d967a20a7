// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// answers startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
