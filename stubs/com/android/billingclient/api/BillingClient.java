// Stand-in for the Play Billing library (the Play Store's billing service is not rebuilt): a store
// that answers at once from a static catalogue and owned purchases, and never takes payment.
// Before startConnection and after endConnection, requests go unanswered.
package com.android.billingclient.api;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    private static final Map<String, ProductDetails> catalogue = new HashMap<>();
    /** Owned purchases and their product types, keyed by purchase token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new HashMap<>();
    private static Purchase queued;

    private PurchasesUpdatedListener listener;
    private boolean connected;

    public static void addProduct(String productId, String productType, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /** The next billing flow answers OK with this purchase, which the account then owns. */
    public static void queuePurchase(String purchaseJson, String signature) {
        queued = purchase(purchaseJson, signature);
    }

    public static void ownPurchase(String productType, String purchaseJson, String signature) {
        own(productType, purchase(purchaseJson, signature));
    }

    /** The client is its own builder. */
    public static BillingClient newBuilder(Context context) {
        // The context is ignored in this stub; the real library uses it to bind to the Play
        // Store's billing service.
        return new BillingClient();
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        // This stub reports OK synchronously, inside startConnection, while the real client
        // answers asynchronously once the service binds.
        stateListener.onBillingSetupFinished(result(OK));
    }

    public void endConnection() {
        connected = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported here; the real answer depends on the device's
        // Play Store.
        return result(OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        // When not connected, this stub and the other request methods below drop the call and
        // never answer, whereas the real client answers the listener with SERVICE_DISCONNECTED.
        if (!connected) return;
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.productType.equals(product.productType)) found.add(details);
        }
        l.onProductDetailsResponse(result(OK), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        if (!connected) return;
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (params.productType.equals(ownedTypes.get(purchase.getPurchaseToken()))) found.add(purchase);
        }
        l.onQueryPurchasesResponse(result(OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(BILLING_UNAVAILABLE);
        if (queued == null) {
            listener.onPurchasesUpdated(result(USER_CANCELED), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(queued);
            own(params.productDetailsParamsList.get(0).productDetails.productType, queued);
            queued = null;
            listener.onPurchasesUpdated(result(OK), purchases);
        }
        return result(OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        if (!connected) return;
        ownedTypes.remove(params.purchaseToken);
        boolean wasOwned = owned.remove(params.purchaseToken) != null;
        l.onConsumeResponse(result(wasOwned ? OK : ITEM_NOT_OWNED), params.purchaseToken);
    }

    /** Replaces the owned purchase with an acknowledged copy; its signed JSON stays as it was. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        if (!connected) return;
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase != null) {
            Purchase acknowledged = purchase(purchase.getOriginalJson(), purchase.getSignature());
            acknowledged.acknowledged = true;
            owned.put(params.purchaseToken, acknowledged);
        }
        l.onAcknowledgePurchaseResponse(result(purchase != null ? OK : ITEM_NOT_OWNED));
    }

    private static void own(String productType, Purchase purchase) {
        owned.put(purchase.getPurchaseToken(), purchase);
        ownedTypes.put(purchase.getPurchaseToken(), productType);
    }

    private static Purchase purchase(String json, String signature) {
        try {
            return new Purchase(json, signature);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }
}
