/*
 * Wraps the Play Billing client for one activity. It connects to the billing service, looks up
 * product details, lists owned purchases, launches the purchase flow, and consumes or acknowledges
 * purchases, reporting each outcome through GoogleBillListenter callbacks. The query, purchase and
 * consume requests pass through executeRequest: it runs the request at once when connected, or
 * queues it in mConnectExecutions while startConnection brings the service up, and the setup
 * callback then drains that queue with each entry's success or failure handler. init must come
 * first, because the other calls use mBillingClient and mBillListener. purchase needs product
 * details cached by querySkuDetails, and consume checks purchases that verifyPurchases has
 * recorded.
 */
package com.solbelor.idl.billings.google.billing;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.solbelor.idl.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the client's PurchasesUpdatedListener in init, so the results of purchase flows
 * started by purchase arrive at onPurchasesUpdated rather than in purchase itself.
 */
public class GoogleBill implements PurchasesUpdatedListener {
    /**
     * Static, so it is shared by every instance and the most recent init call decides it; logDebug
     * writes only while it is true.
     */
    private static boolean IS_DEBUG;
    private static final String TAG = "GoogleBill-7.0.0";

    /**
     * init compares its activity against this one to decide whether the existing client must be
     * torn down.
     */
    private MainActivity mActivity = null;
    private GoogleBillListenter mBillListener = null;

    /**
     * Passed unchanged to Security.verifyPurchase for every purchase that verifyPurchases checks.
     */
    private String mBase64PublicKey = "";

    private BillingClient mBillingClient = null;
    /**
     * Moves from None to Connecting in startConnection, then to Connected on successful setup; it
     * returns to None on setup failure, disconnect or destroy, so the next request reconnects.
     */
    private ConnectStatus mConnectStatue = ConnectStatus.None;
    /**
     * Holds success/failure handler pairs waiting for a setup attempt; each entry gets exactly one
     * of its handlers run, after which the list is cleared.
     */
    private List<ConnectExecution> mConnectExecutions = new ArrayList<>();

    /**
     * Set only when setup fails and nulled on disconnect; it is not reset on success. Failure
     * handlers read it through getLastResponseCode and getLastDebugMessage.
     */
    private BillingResult mLastResult = null;

    /**
     * Keyed by product id and merged into by each successful querySkuDetails. Entries are
     * overwritten but never removed, except when init builds a new client.
     */
    private Map<String, ProductDetails> AllSkuDetails = new HashMap<>();
    /**
     * Keyed by purchase token and filled only with purchases that passed verifyPurchases.
     */
    private Map<String, Purchase> AllPurchases = new HashMap<>();

    public void init(String base64PublicKey, MainActivity activity, GoogleBillListenter listener, boolean isDebug) {
        // A call with a different activity destroys the old client so a new one is built for the
        // new activity; a repeat call with the same activity keeps the client.
        if (this.mActivity != null && this.mActivity != activity) {
            destroy();
        }

        IS_DEBUG = isDebug;

        this.mActivity = activity;
        this.mBillListener = listener;
        this.mBase64PublicKey = base64PublicKey;

        // A surviving client means init already ran; success is reported at once, without checking
        // or waiting for the connection state.
        if (mBillingClient != null) {
            logDebug("Init Allready Success");

            this.mBillListener.OnInitFinished(true, BillingClient.BillingResponseCode.OK);

            return;
        }

        // Cached details belong to the old client, so they are dropped before building a new one.
        AllSkuDetails.clear();

        this.mBillingClient = BillingClient.newBuilder(this.mActivity).enablePendingPurchases().setListener(this).build();

        // The first handler runs once setup succeeds; the second runs if setup fails or the
        // service disconnects while the request is still queued.
        startConnection(new Runnable() {
            public void run() {
                logDebug("Init Success");
                mBillListener.OnInitFinished(true, BillingClient.BillingResponseCode.OK);
            };
        }, new Runnable() {
            @Override
            public void run() {
                // The code comes from mLastResult, or is SERVICE_DISCONNECTED when the failure
                // came from a disconnect.
                logDebug("Init Failed Response: " + getLastResponseCode() + "  " +  getLastDebugMessage());
                mBillListener.OnInitFinished(false, getLastResponseCode());
            }
        });
    }

    /**
     * Queued requests are discarded without running their failure handlers, so those callers get
     * no callback. With the client nulled, later requests fail immediately in startConnection
     * until init builds a new one.
     */
    public void destroy() {
        if (mBillingClient != null) {
            mConnectExecutions.clear();
            mConnectStatue = ConnectStatus.None;

            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * When connected, the request runs synchronously on the caller's thread. In any other state it
     * is queued, and a connection attempt starts if none is running, which also re-establishes a
     * dropped connection on demand.
     */
    private void executeRequest(Runnable run, Runnable onFailed) {
        if (mConnectStatue == ConnectStatus.Connected) {
            run.run();
        } else {
            startConnection(run, onFailed);
        }
    }

    private void startConnection(Runnable run, Runnable onFailed) {
        // With no client (before init or after destroy), the failure handler runs straight away
        // and nothing is queued.
        if (mBillingClient == null) {
            if (onFailed != null) onFailed.run();

            return;
        }

        // The entry is queued before the status check, so a request made while connecting joins
        // the attempt already in flight instead of starting a second one.
        mConnectExecutions.add(new ConnectExecution(run, onFailed));

        // Only one startConnection call to the service is outstanding at a time; later requests
        // simply wait in the queue for its result.
        if (mConnectStatue == ConnectStatus.Connecting) {
            logDebug("Billing Service Connecting");

            return;
        }

        mConnectStatue = ConnectStatus.Connecting;

        logDebug("Billing Service Start Connection");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    mConnectStatue = ConnectStatus.Connected;

                    logDebug("Billing Service Connected Succeess");

                    // The queue is copied and cleared before any handler runs, so handlers that
                    // queue new work neither disturb this loop nor run twice.
                    ConnectExecution[] actions = mConnectExecutions.toArray(new ConnectExecution[0]);
                    mConnectExecutions.clear();
                    for (ConnectExecution action : actions) {
                        action.ExecuteSuccess();
                    }
                } else {
                    // Resetting to None lets the next request retry setup, and mLastResult keeps
                    // the failure code that the queued failure handlers report.
                    mConnectStatue = ConnectStatus.None;
                    mLastResult = result;

                    logDebug("Billing Service Connected Failed Response: "  + result.getResponseCode() + "  " + result.getDebugMessage());

                    ConnectExecution[] actions = mConnectExecutions.toArray(new ConnectExecution[0]);
                    mConnectExecutions.clear();
                    for (ConnectExecution action : actions) {
                        action.ExecuteFailed();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing mLastResult makes the failure handlers report SERVICE_DISCONNECTED. If
                // the disconnect comes after a successful setup, the queue is already empty, so
                // only the status changes.
                mConnectStatue = ConnectStatus.None;
                mLastResult = null;

                logDebug("Billing Service Disconnected");

                ConnectExecution[] actions = mConnectExecutions.toArray(new ConnectExecution[0]);
                mConnectExecutions.clear();
                for (ConnectExecution action : actions) {
                    action.ExecuteFailed();
                }
            }
        });
    }

    /**
     * Builds one product entry per id, all of the same skuType, and sends them as a single
     * request. For example, querying ids "a" and "b" where only "a" exists caches "a" and hands
     * the listener a list of size 1.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList) {
        executeRequest(new Runnable() {
            @Override
            public void run() {

                List<QueryProductDetailsParams.Product> list = new ArrayList<>();

                for (int i=0; i<skuList.size(); i++) {
                    list.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuList.get(i))
                            .setProductType(skuType)
                            .build());
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();

                mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult result, @NonNull List<ProductDetails> skuDetailsList) {
                        // On failure the listener gets a null list and the cache is left as it
                        // was.
                        if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails details : skuDetailsList) {
                                AllSkuDetails.put(details.getProductId(), details);
                            }

                            logDebug("SkuDetails Success " + skuType + " Size: " + skuDetailsList.size());

                            mBillListener.OnSkuDetailsFinished(true, result.getResponseCode(), skuType, skuDetailsList);
                        } else {
                            logDebug("SkuDetails Failed " + skuType + " Response: "  + result.getResponseCode() + "  " + result.getDebugMessage());

                            mBillListener.OnSkuDetailsFinished(false, result.getResponseCode(), skuType, null);
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                logDebug("SkuDetails Failed " + skuType + " Response: "  + getLastResponseCode() + "  " +  getLastDebugMessage());

                mBillListener.OnSkuDetailsFinished(false, getLastResponseCode(), skuType, null);
            }
        });
    }

    /**
     * Always queries in-app purchases, then optionally chains a subscription query, so the
     * listener is called once with both lists. success is true whenever the service was reachable;
     * when the subscription query runs, the reported code is that query's code.
     */
    public void queryPurchases(final boolean querySubs) {
        executeRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchaseList) {
                        // Stays an empty list, not null, when the in-app query fails.
                        List<Purchase> inAppPurchases = new ArrayList<>();

                        int responseCode = BillingClient.BillingResponseCode.OK;

                        if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            // Purchases whose signature fails to verify are removed here, and the
                            // rest are recorded in AllPurchases by token.
                            inAppPurchases.addAll(verifyPurchases(purchaseList));

                            logDebug("Query InApp Purchase Success Size: " + inAppPurchases.size());
                        } else {
                            responseCode = result.getResponseCode();

                            logDebug("Query InApp Purchase Failed Response: " + responseCode + "  " + result.getDebugMessage());
                        }

                        if (querySubs) {
                            if (isSubsSupported()) {
                                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(@NonNull BillingResult subsResult, @NonNull List<Purchase> subsPurchaseList) {
                                        // Stays null when the subscription query fails, unlike the
                                        // in-app list, which is empty on failure.
                                        List<Purchase> subPurchases = null;

                                        int subsResponseCode = BillingClient.BillingResponseCode.OK;

                                        if (subsResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                            subPurchases = verifyPurchases(subsPurchaseList);

                                            logDebug("Query Subs Purchase Success Size: " + subPurchases.size());
                                        } else {
                                            subsResponseCode = subsResult.getResponseCode();

                                            logDebug("Query Subs Purchase Failed Response: " + subsResponseCode + "  " + subsResult.getDebugMessage());
                                        }

                                        mBillListener.OnQueryPurchasesFinished(true, subsResponseCode, inAppPurchases, subPurchases);
                                    }
                                });
                            } else {
                                logDebug("Query Subs Purchase Failed Subscription Not Supported");

                                // Without subscription support, the in-app response code is
                                // reported and the subscription list is null.
                                mBillListener.OnQueryPurchasesFinished(true, responseCode, inAppPurchases, null);
                            }
                        } else {
                            mBillListener.OnQueryPurchasesFinished(true, responseCode, inAppPurchases, null);
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                logDebug("QueryPurchase Failed Response: "  + getLastResponseCode() + "  " +  getLastDebugMessage());

                mBillListener.OnQueryPurchasesFinished(false, getLastResponseCode(), null, null);
            }
        });
    }

    /**
     * The sku must already be in AllSkuDetails from querySkuDetails; otherwise ITEM_NOT_OWNED is
     * reported at once, without contacting the service. On launch, the outcome arrives later
     * through onPurchasesUpdated.
     */
    public void purchase(final String sku) {
        final ProductDetails details = AllSkuDetails.get(sku);
        if (details != null) {
            executeRequest(new Runnable() {
                @Override
                public void run() {

                    List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
                    productList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .build()
                    );
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productList)
                            .build();
                    // The return value of launchBillingFlow is not checked; only the connection
                    // failure path reports back from here.
                    mBillingClient.launchBillingFlow(mActivity, flowParams);

                    logDebug("Purchase Start Sku: " + sku);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    logDebug("Purchase Failed Sku: " + sku + " Response: "  + getLastResponseCode() + "  " +  getLastDebugMessage());

                    mBillListener.OnPurchaseFinished(false, getLastResponseCode(), null);
                }
            });
        } else {
            logDebug("Purchase Failed Sku: " + sku + " Response: Sku Not Exist");

            mBillListener.OnPurchaseFinished(false, BillingClient.BillingResponseCode.ITEM_NOT_OWNED, null);
        }
    }

    /**
     * When needConsume is true the purchase is consumed; otherwise it is only acknowledged. Both
     * paths report through OnConsumeFinished with the same sku and token.
     */
    public void consume(final String sku, final String purchaseToken, final boolean needConsume) {
        executeRequest(new Runnable() {
            @Override
            public void run() {
                if (needConsume) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                            if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                logDebug("Consume Success Sku: " + sku + " Token: " + purchaseToken);

                                mBillListener.OnConsumeFinished(true, result.getResponseCode(), sku, purchaseToken);
                            } else {
                                logDebug("Consume Failed Sku: " + sku + " Token: " + purchaseToken + " Response: "  + result.getResponseCode() + "  " + result.getDebugMessage());

                                mBillListener.OnConsumeFinished(false, result.getResponseCode(), sku, purchaseToken);
                            }
                        }
                    });
                } else {
                    // A token missing from AllPurchases, because it was not verified in this
                    // session, still goes through acknowledgePurchase; only a cached,
                    // already-acknowledged purchase skips the service call.
                    Purchase purchase = AllPurchases.get(purchaseToken);
                    if (purchase != null && purchase.isAcknowledged()) {
                        logDebug("Consume Acknowledge Success Allready Acknowledged Sku: " + sku + " Token: " + purchaseToken);

                        mBillListener.OnConsumeFinished(true, BillingClient.BillingResponseCode.OK, sku, purchaseToken);
                    } else {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchaseToken)
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                    logDebug("Consume Acknowledge Success Sku: " + sku + " Token: " + purchaseToken);

                                    mBillListener.OnConsumeFinished(true, BillingClient.BillingResponseCode.OK, sku, purchaseToken);
                                } else {
                                    logDebug("Consume Acknowledge Failed Sku: " + sku + " Token: " + purchaseToken  + " Response: "  + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());

                                    mBillListener.OnConsumeFinished(false, billingResult.getResponseCode(), sku, purchaseToken);
                                }
                            }
                        });
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                logDebug("Consume Failed Sku: " + sku + " Token: " + purchaseToken + " Response: "  + getLastResponseCode() + "  " +  getLastDebugMessage());

                mBillListener.OnConsumeFinished(false, getLastResponseCode(), sku, purchaseToken);
            }
        });
    }

    /**
     * Walks backwards so remove(i) never shifts an entry not yet visited. With [A, B, C] where
     * only B fails: i=2 keeps C, i=1 removes B, i=0 keeps A, giving [A, C]. The list passed in is
     * modified and returned.
     */
    private List<Purchase> verifyPurchases(List<Purchase> purchases) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            Purchase purchase = purchases.get(i);

            boolean isSigValid = false;

            // An exception from verification leaves isSigValid false, so the purchase is dropped
            // just as a bad signature would be.
            try {
                isSigValid = Security.verifyPurchase(mBase64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
            } catch (Exception e) {
                logDebug("Verify Purchase Exception Purchase: " + purchase.getProducts() + " Message: "  + e.getMessage());
            }

            if (!isSigValid) {
                logDebug("Verify Purchase Failed Purchase: " + purchase.getProducts());

                purchases.remove(i);
            } else {
                AllPurchases.put(purchase.getPurchaseToken(), purchase);
            }
        }

        return purchases;
    }

    /**
     * A synchronous check on the current client; any response other than OK counts as unsupported.
     */
    public boolean isSubsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logDebug("Subscriptions Not Supported Response: "  + billingResult.getResponseCode());

            return false;
        } else {
            return true;
        }
    }

    /**
     * All diagnostics go through here, so they appear only when init passed isDebug as true.
     */
    private void logDebug(String message) {
        if (IS_DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * Falls back to SERVICE_DISCONNECTED (-1) when no setup error has been recorded, which covers
     * the disconnect case.
     */
    private int getLastResponseCode() {
        if (mLastResult == null) {
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            return mLastResult.getResponseCode();
        }
    }

    /**
     * Pairs with getLastResponseCode: with no recorded setup failure, the message matches the
     * SERVICE_DISCONNECTED fallback.
     */
    private String getLastDebugMessage() {
        if (mLastResult == null) {
            return "Service Disconnected";
        } else {
            return mLastResult.getDebugMessage();
        }
    }

    /**
     * One queued request: either handler may be null, and the ExecuteSuccess and ExecuteFailed
     * methods skip a null one.
     */
    private class ConnectExecution {
        public Runnable mOnSuccess;
        public Runnable mOnFailed;

        public ConnectExecution(Runnable mOnSuccess, Runnable mOnFailed) {
            this.mOnSuccess = mOnSuccess;
            this.mOnFailed = mOnFailed;
        }

        public void ExecuteSuccess() {
            if (mOnSuccess != null) {
                mOnSuccess.run();
            }
        }

        public void ExecuteFailed() {
            if (mOnFailed != null) {
                mOnFailed.run();
            }
        }
    }

    /**
     * Connecting stops duplicate setup attempts; only Connected lets executeRequest run a request
     * directly.
     */
    public enum ConnectStatus {
        None, Connecting, Connected
    }

    /**
     * An OK result counts as success only when exactly one purchase passes verification and is in
     * the PURCHASED state. Every other OK outcome is reported as BILLING_UNAVAILABLE, so a pending
     * purchase reaches the listener as a failure. A non-OK result, such as the user cancelling, is
     * forwarded with its own code.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> verifyPurchases = verifyPurchases(purchases);
            if (verifyPurchases.size() == 0) {
                logDebug("Purchase Failed Response: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE + "  Verify Failed");

                mBillListener.OnPurchaseFinished(false, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null);
            } else if (verifyPurchases.size() > 1) {
                logDebug("Purchase Failed Response: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE + "  Too Much Purchases Size: " + verifyPurchases.size());

                mBillListener.OnPurchaseFinished(false, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null);
            } else {
                Purchase purchase = verifyPurchases.get(0);

                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    logDebug("Purchase Failed Response: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE + "  UnPurchased State: " + purchase.getPurchaseState());

                    mBillListener.OnPurchaseFinished(false, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null);
                } else {
                    logDebug("Purchase Success Purchase: " + purchase.getProducts() + "  " + purchase.getPurchaseToken());

                    mBillListener.OnPurchaseFinished(true, BillingClient.BillingResponseCode.OK, purchase);
                }
            }
        } else {
            logDebug("Purchase Failed Response: " + result.getResponseCode() + "  " + result.getDebugMessage());

            mBillListener.OnPurchaseFinished(false, result.getResponseCode(), null);
        }
    }

    /**
     * Each callback gets a success flag plus a BillingResponseCode value. The lists, purchase and
     * details it carries are null on several failure paths above.
     */
    public interface GoogleBillListenter {
        void OnInitFinished(boolean success, int responseCode);
        void OnSkuDetailsFinished(boolean success, int responseCode, String skuType, List<ProductDetails> details);
        void OnQueryPurchasesFinished(boolean success, int responseCode, List<Purchase> inAppPurchases, List<Purchase> subPurchases);
        void OnPurchaseFinished(boolean success, int responseCode, Purchase purchase);
        void OnConsumeFinished(boolean success, int responseCode, String sku, String purchaseToken);
    }
}
