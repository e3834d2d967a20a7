package com.solbelor.idl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solbelor.idl.adjust.AdjustInterface;
import com.solbelor.idl.billings.google.GooglePlayStore;
import com.solbelor.idl.countly.CountlyInterface;
import com.solbelor.idl.googleplay.GooglePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric, the Android host, launches MainActivity; this plays the game's
 * side at start-up. The Unity stand-in prints each message that the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
    @Test
    public void start() {
        // The store's catalogue, as the Play Store would hold it.
        BillingClient.addProduct("coin_100", BillingClient.ProductType.INAPP, "$0.99");
        BillingClient.addProduct("coin_500", BillingClient.ProductType.INAPP, "$3.99");
        // Products must be in the catalogue before Init, because Init requests their details
        // straight away.
        MainActivity activity = GameHost.start();

        // Init fetches the listed SKUs and sends the product list and then the unconsumed
        // purchases.
        GooglePlayStore.Init("{\"SKU\":[\"coin_100\",\"coin_500\"]}");
        // Nothing listens on this port: Countly logs its sends as failed.
        CountlyInterface.InitCountly("http://127.0.0.1:9", "app-key", "");
        CountlyInterface.CountlyRecordEvent("game_start", 1);
        // The same arguments as in AdjustInterfaceTest, where they start a sandbox session.
        AdjustInterface.initAdjust("abcdefghijkl", 1, 2, 3, 4, 5, true);
        AdjustInterface.trackEvent("abc123", "start");

        // The sign-in screen answers with the account that the player chose.
        GooglePlay.loginGooglePlay();
        // loginGooglePlay starts the sign-in screen; its intent is taken here so that the result
        // can be answered to it.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "player-1")
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "Player One"));
        // There is no assertion: idling delivers what was posted, and the printed messages are
        // this example's output.
        GameHost.messages();
    }
}
