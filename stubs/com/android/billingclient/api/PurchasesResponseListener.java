// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// answers queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
