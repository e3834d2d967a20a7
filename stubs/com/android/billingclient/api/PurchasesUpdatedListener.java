// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// receives the outcome of a billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
