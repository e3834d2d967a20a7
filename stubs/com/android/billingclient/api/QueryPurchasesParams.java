// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt):
// the parameters of queryPurchasesAsync, which are their own builder.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
