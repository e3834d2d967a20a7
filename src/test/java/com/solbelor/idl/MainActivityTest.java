/*
 * Drives MainActivity through Robolectric in one ordered test. Billing and sign-in are checked
 * once the activity is launched, then permission results for request 10998 are checked by their
 * grant array, and last a purchase is made after the activity is destroyed. Each step relies on
 * the activity state that the steps before it left.
 */
package com.solbelor.idl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.solbelor.idl.billings.google.GooglePlayStore;
import com.solbelor.idl.googleplay.GooglePlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startHandsTheActivityToTheBridgesAndTheLifecycleOn() {
        BillingClient.addProduct("coin_100", "inapp", "$0.99");
        ActivityController<MainActivity> host = GameHost.launch();
        MainActivity activity = host.get();

        GooglePlayStore.Init("{\"SKU\":[\"coin_100\"]}");
        assertEquals("GameSDK.OnProductsRequestSuccess({\"ProductList\":[{\"ProductID\":\"coin_100\",\"Price\":\"$0.99\"}]})",
                GameHost.messages().get(0));

        // A grant of 0 comes first, and the login after it is expected to start the sign-in
        // screen.
        activity.onRequestPermissionsResult(10998, new String[0], new int[] {0});
        GooglePlay.loginGooglePlay();
        assertEquals("com.google.android.gms.auth.SIGN_IN", shadowOf(activity).getNextStartedActivity().getAction());

        // An empty grant array is expected to show no dialog. Only the -1 below brings up
        // "Permission Denied".
        activity.onRequestPermissionsResult(10998, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onRequestPermissionsResult(10998, new String[0], new int[] {-1});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Denied", shadowOf(denied).getTitle());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package URI.
        assertEquals("package:com.solbelor.idl", settings.getDataString());

        // Once the host is destroyed, a purchase is expected to fail at once with code -1.
        host.pause().stop().destroy();
        GooglePlayStore.Purchase("coin_100");
        assertTrue(GameHost.messages().contains("GameSDK.OnProductPurchaseFailed(-1)"));
    }
}
