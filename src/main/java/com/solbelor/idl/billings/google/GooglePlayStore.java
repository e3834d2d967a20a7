/*
 * Static bridge between Unity and the GoogleBill billing wrapper. Init, Purchase, Consume and
 * QueryPurchases pass requests to GoogleBill, and its listener calls come back to the On* handlers
 * here, which pack results into JSON or a response code and send them to the Unity object
 * "GameSDK". create must run first, from MainActivity.onCreate, since the other methods use
 * mGoogleBill and mActivity. Init keeps the SKU JSON so that, once the billing connection
 * succeeds, product details for those SKUs are fetched and unconsumed purchases are queried. JSON
 * errors are printed and dropped, and in that case Unity gets no message.
 */
package com.solbelor.idl.billings.google;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.solbelor.idl.MainActivity;
import com.solbelor.idl.billings.google.billing.GoogleBill;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStore {
    private static final String UNITY_OBJECT = "GameSDK";
    private static GoogleBill mGoogleBill;
    private static MainActivity mActivity;
    /**
     * Kept from Init until OnInitFinished reads it; expected shape is {"SKU":["gem_10","gem_50"]}.
     */
    private static String mOriginJsonSkus;

    // google: RSA密钥
    static final String PLAY_STORE_BASE64ENCODED_PUBLICKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmbh1fn+uoikWBjMuQqDTD6+YXSv8xEFAsOFPDH4PQEFw92TsIaEOXViTcv1EYHxDYd0xY/FAzvFAhbPAq0LcCXzJRZtYtkcZoJhuOtGqg3orbDgGvugmPHoVJ3hfo8AsgEQ/n+mUH9lyksxskwyDMOViyr8duJLnj3qfsh+A8lestTxUJFIqWA/WuLr9DNXmyFuhA2cmPcmKxqO+FDz1y+H8nNUgOlRWtMAO2bF9L0lDVrfFaOLtkL7JFh1QhQsH973vE0f4zdPBtr/WL5CWBo+c5X1L6z5yLDrxikTx3dQCpU0261CakIOh9aBN98Wp5Wp5vQNhlxDtnHybpUVn+QIDAQAB";

    public static void create(MainActivity act) {
        mActivity = act;
        mGoogleBill = new GoogleBill();
    }

    public static void onDestroy() {
        mGoogleBill.destroy();
    }


    private static boolean mIsDebug = true;

    public static void Init(String jsonSkus) {

        mOriginJsonSkus = jsonSkus;

        // Every listener callback is passed straight to the static handler of the same name; the
        // consume callback reorders its arguments to (purchaseToken, sku) to match
        // OnConsumeFinished.
        mGoogleBill.init(PLAY_STORE_BASE64ENCODED_PUBLICKEY, mActivity, new GoogleBill.GoogleBillListenter() {

            @Override
            public void OnSkuDetailsFinished(boolean isSuccess, int responseCode, String skuType, List<ProductDetails> skuDetails) {
                GooglePlayStore.OnSkuDetailsFinished(isSuccess, responseCode, skuType, skuDetails);
            }

            @Override
            public void OnQueryPurchasesFinished(boolean isSuccess, int responseCode, List<Purchase> purchases, List<Purchase> subPurchases) {
                GooglePlayStore.OnQueryPurchasesFinished(isSuccess, responseCode, purchases, subPurchases);
            }

            @Override
            public void OnPurchaseFinished(boolean isSuccess, int responseCode, Purchase purchase) {
                GooglePlayStore.OnPurchaseFinished(isSuccess, responseCode, purchase);
            }

            @Override
            public void OnInitFinished(boolean isSuccess, int responseCode) {
                GooglePlayStore.OnInitFinished(isSuccess, responseCode);
            }

            @Override
            public void OnConsumeFinished(boolean isSuccess, int responseCode, String sku, String purchaseToken) {
                GooglePlayStore.OnConsumeFinished(isSuccess, responseCode, purchaseToken, sku);
            }

        }, mIsDebug);
    }

    public static void OnInitFinished(boolean isSuccess, int responseCode) {
        try {
            if (isSuccess) {
                // Details are always queried as in-app products, using the SKU list saved by Init,
                // and the purchase query follows with all_type false.
                QueryAllDetails(BillingClient.ProductType.INAPP, mOriginJsonSkus);

                QueryPurchases(false);
            } else {
                SendUnityMessage("OnProductRequestFailed", Integer.toString(responseCode));
            }

        } catch (Exception ej) {
            ej.printStackTrace();
        }
    }

    public static void QueryAllDetails(String iType, String jSku) {
        try {
            JSONObject jobj = new JSONObject(jSku);
            // optJSONArray gives null when "SKU" is absent or not an array, and then an empty list
            // is queried; {"SKU":["gem_10","gem_50"]} yields [gem_10, gem_50]. Input that is not
            // JSON throws before the query, so nothing is requested.
            JSONArray jsonNameArr = jobj.optJSONArray("SKU");
            List<String> skuNameList = new ArrayList<String>();
            if (jsonNameArr != null) {
                int count = jsonNameArr.length();
                if (count != 0) {
                    for (int i = 0; i < count; i++) {
                        skuNameList.add(jsonNameArr.getString(i));
                    }
                }
            }
            mGoogleBill.querySkuDetails(iType, skuNameList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void OnSkuDetailsFinished(boolean isSuccess, int responseCode, String skuType, List<ProductDetails> productDetails) {
        try {
            if (isSuccess) {
                JSONObject subjson = new JSONObject();
                JSONArray jsonNameArr = new JSONArray();

                // Null entries are skipped; each product becomes {"ProductID":id,"Price":formatted
                // one-time price}, for example
                // {"ProductList":[{"ProductID":"gem_10","Price":"$0.99"}]}.
                for (ProductDetails d : productDetails) {
                    if (d != null) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("ProductID", d.getProductId());
                        jobj.put("Price", d.getOneTimePurchaseOfferDetails().getFormattedPrice());

                        jsonNameArr.put(jobj);
                    }
                }
                // The array is never null, so an empty result still sends "ProductList":[].
                subjson.putOpt("ProductList", jsonNameArr);

                SendUnityMessage("OnProductsRequestSuccess", subjson.toString());
            } else {
                SendUnityMessage("OnProductRequestFailed", Integer.toString(responseCode));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void QueryPurchases(boolean all_type) {
        mGoogleBill.queryPurchases(all_type);
    }

    /**
     * Only the first list is reported, as "OnUnConsumePurchase". subPurchases is not used here,
     * and when purchases is null Unity gets no message.
     */
    public static void OnQueryPurchasesFinished(boolean isSuccess, int responseCode, List<Purchase> purchases, List<Purchase> subPurchases) {
        // Each non-null purchase adds its product ids, raw JSON and signature under
        // "PurchaseList"; an empty list still sends an empty array.
        if (purchases != null) {
            try {
                JSONObject subjson = new JSONObject();
                JSONArray jsonNameArr = new JSONArray();
                for (Purchase d : purchases) {
                    if (d != null) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("PurchaseName", d.getProducts());
                        jobj.put("PurchaseJson", d.getOriginalJson());
                        jobj.put("PurchaseSignature", d.getSignature());
                        jsonNameArr.put(jobj);
                    }
                }
                subjson.putOpt("PurchaseList", jsonNameArr);

                SendUnityMessage("OnUnConsumePurchase", subjson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void Purchase(String productId) {
        // The outcome comes back later through the listener to OnPurchaseFinished.
        mGoogleBill.purchase(productId);
    }

    public static void OnPurchaseFinished(boolean isSuccess, int responseCode, Purchase purchase) {
        try {
            if (isSuccess) {
                JSONObject map = new JSONObject();
                // putOpt leaves a key out when its value is null, while Token is written with put.
                map.putOpt("ProductID", purchase.getProducts());
                map.put("Token", purchase.getPurchaseToken());
                map.putOpt("Purchase", purchase.getOriginalJson());
                map.putOpt("Signature", purchase.getSignature());

                SendUnityMessage("OnProductPurchaseSuccess", map.toString());
            } else {
                // A failure sends only the billing response code as text.
                SendUnityMessage("OnProductPurchaseFailed", Integer.toString(responseCode));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void Consume(String iType, String jPurchase, boolean needNotifyPurchase) {

        try {
            JSONObject jobj = new JSONObject(jPurchase);
            // The purchase JSON is read only for its "purchaseToken" field, which matches the
            // PurchaseJson or Purchase string sent to Unity earlier.
            String purchaseToken = jobj.optString("purchaseToken");
            mGoogleBill.consume(iType, purchaseToken, needNotifyPurchase);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both outcomes report the token, so Unity can match the result to its own consume request.
     * sku is not forwarded.
     */
    public static void OnConsumeFinished(boolean isSuccess, int responseCode, String purchaseToken, String sku) {
        try {
            if (isSuccess) {
                SendUnityMessage("OnProductConsumeSuccess", purchaseToken);
            } else {
                SendUnityMessage("OnProductConsumeFailed", purchaseToken);
            }
        } catch (Exception ej) {
            ej.printStackTrace();
        }
    }

    /**
     * runOnUiThread posts each message to the UI thread in call order, through
     * UnityPlayer.currentActivity rather than the stored mActivity.
     */
    private static void SendUnityMessage(final String method, final String param) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(UNITY_OBJECT, "SendUnityMessage " + method + "  " + param);
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, param);
            }
        });
    }

}
