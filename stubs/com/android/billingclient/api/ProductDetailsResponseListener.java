// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// answers queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
}
