/*
 * Exercises the Google Play billing bridge against a BillingClient whose catalogue, queued
 * purchases and owned purchases the tests set up. Before each test, two products are registered,
 * the activity is launched and Init is called. Init is expected to send the product list and then
 * the unconsumed purchases, and sentAfterInit drops those two messages so each test sees only what
 * its own calls caused. The last test checks Security.verifyPurchase with a freshly generated RSA
 * key.
 */
package com.solbelor.idl.billings.google;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.solbelor.idl.GameHost;
import com.solbelor.idl.billings.google.billing.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest {
    private static final String NO_PURCHASES = "GameSDK.OnUnConsumePurchase({\"PurchaseList\":[]})";
    /**
     * A Base64 string that does not verify against the test data. A purchase that carries it fails
     * the signature check.
     */
    private static final String BAD_SIGNATURE = "Zm9yZ2Vk";

    @Before
    public void launchAndInit() {
        BillingClient.addProduct("coin_100", "inapp", "$0.99");
        BillingClient.addProduct("coin_500", "inapp", "$4.99");
        GameHost.launch();
        GooglePlayStore.Init("{\"SKU\":[\"coin_100\",\"coin_500\"]}");
    }

    private static String purchase(String token) {
        // Builds purchase JSON for coin_100 in purchaseState 0, with the given token. The bridge
        // echoes that token back in its consume replies.
        return "{\"productIds\":[\"coin_100\"],\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
    }

    private static List<String> sentAfterInit() {
        List<String> all = GameHost.messages();
        // Assumes Init sent exactly two messages; with fewer, subList throws.
        return all.subList(2, all.size());
    }

    @Test
    public void initSendsListedProductsThenUnconsumedPurchases() {
        assertEquals(asList("GameSDK.OnProductsRequestSuccess({\"ProductList\":[{\"ProductID\":\"coin_100\",\"Price\":\"$0.99\"},"
                + "{\"ProductID\":\"coin_500\",\"Price\":\"$4.99\"}]})", NO_PURCHASES), GameHost.messages());

        // The unlisted coin_gone is expected to be left out of the list, and "not json" to send
        // nothing, so exactly one message is expected here.
        GooglePlayStore.QueryAllDetails("inapp", "{\"SKU\":[\"coin_gone\",\"coin_500\"]}");
        GooglePlayStore.QueryAllDetails("inapp", "not json");
        assertEquals(asList("GameSDK.OnProductsRequestSuccess({\"ProductList\":[{\"ProductID\":\"coin_500\",\"Price\":\"$4.99\"}]})"),
                sentAfterInit());
    }

    @Test
    public void purchaseFailsWithTheStoreCode() {
        // With nothing queued the purchase is expected to fail with 1, and an unlisted product
        // with 8. A queued purchase whose signature fails verification is expected to fail with 3.
        GooglePlayStore.Purchase("coin_100");
        GooglePlayStore.Purchase("coin_gone");
        BillingClient.queuePurchase(purchase("token-forged"), BAD_SIGNATURE);
        GooglePlayStore.Purchase("coin_100");
        assertEquals(asList("GameSDK.OnProductPurchaseFailed(1)", "GameSDK.OnProductPurchaseFailed(8)",
                "GameSDK.OnProductPurchaseFailed(3)"), sentAfterInit());
    }

    @Test
    public void unconsumedPurchasesLeaveOutBadSignatures() {
        // A purchase the user owns but whose signature fails is expected to be left out, which
        // leaves the list empty.
        BillingClient.ownPurchase("inapp", purchase("token-unsigned"), BAD_SIGNATURE);
        GooglePlayStore.QueryPurchases(false);
        assertEquals(asList(NO_PURCHASES), sentAfterInit());
    }

    @Test
    public void consumeAndAcknowledgeAnswerWithThePurchaseToken() {
        // Both purchases carry the bad signature, yet consume and acknowledge are expected to
        // succeed. A second consume of the same token fails, as does a token that was never owned.
        BillingClient.ownPurchase("inapp", purchase("token-consume"), BAD_SIGNATURE);
        BillingClient.ownPurchase("inapp", purchase("token-acknowledge"), BAD_SIGNATURE);
        GooglePlayStore.Consume("inapp", purchase("token-consume"), true);
        GooglePlayStore.Consume("inapp", purchase("token-consume"), true);
        GooglePlayStore.Consume("inapp", purchase("token-acknowledge"), false);
        GooglePlayStore.Consume("inapp", purchase("token-never-owned"), false);
        assertEquals(asList("GameSDK.OnProductConsumeSuccess(token-consume)", "GameSDK.OnProductConsumeFailed(token-consume)",
                "GameSDK.OnProductConsumeSuccess(token-acknowledge)", "GameSDK.OnProductConsumeFailed(token-never-owned)"),
                sentAfterInit());
    }

    @Test
    public void securityAcceptsOnlyTheKeysSignatureOfTheExactText() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Makes a 2048-bit key whose public half is Base64 X.509, the form verifyPurchase decodes.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String text = purchase("token-signed");
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(text.getBytes(UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(Security.verifyPurchase(key, text, signature));
        // One changed letter in the text fails. An empty signature returns false before any key
        // work. A key that is not Base64 X.509 throws instead of returning false.
        assertFalse(Security.verifyPurchase(key, text.replace("signed", "signee"), signature));
        assertFalse(Security.verifyPurchase(key, text, ""));
        assertThrows(GeneralSecurityException.class, () -> Security.verifyPurchase("not-a-key", text, signature));
    }
}
