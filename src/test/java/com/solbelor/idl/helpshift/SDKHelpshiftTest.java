/*
 * Checks that Helpshift FAQ and conversation screens open only after HelpshiftInit. Their JSON
 * arguments are expected to arrive as bundles of string values, and malformed JSON opens nothing
 * but logs a line under the Unity tag.
 */
package com.solbelor.idl.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solbelor.idl.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKHelpshiftTest {
    @Test
    public void supportScreensShowOnceInstalledWithTheirMetadataAndNotForMalformedJson() {
        ShadowActivity screen = shadowOf(GameHost.start());
        SDKHelpshift.HelpshiftShowFAQs("{\"level\":12}");
        // Before init, showing FAQs is expected to start no screen.
        assertNull(screen.getNextStartedActivity());

        SDKHelpshift.HelpshiftInit("domain", "api-key", "app-id");
        SDKHelpshift.HelpshiftShowFAQs("{\"level\":12,\"vip\":true}");
        Intent faqs = screen.getNextStartedActivity();
        assertEquals("com.helpshift.SHOW_FAQS", faqs.getAction());
        // JSON values become strings: the number 12 becomes "12" and true becomes "true".
        assertEquals("12", faqs.getBundleExtra("customMetadata").getString("level"));
        assertEquals("true", faqs.getBundleExtra("customMetadata").getString("vip"));

        SDKHelpshift.HelpshiftShowConversation("{\"level\":12}", "{\"server\":\"eu\"}");
        Intent conversation = screen.getNextStartedActivity();
        assertEquals("com.helpshift.SHOW_CONVERSATION", conversation.getAction());
        assertEquals("12", conversation.getBundleExtra("customMetadata").getString("level"));
        assertEquals("eu", conversation.getBundleExtra("customIssueFields").getString("server"));

        // Malformed metadata, or issue fields that are not an object, are expected to open no
        // screen. Each such call logs one Unity line that starts with "Helpshift Show"; the count
        // of 2 counts only these two calls.
        SDKHelpshift.HelpshiftShowFAQs("{level");
        SDKHelpshift.HelpshiftShowConversation("{\"level\":12}", "server");
        assertNull(screen.getNextStartedActivity());
        assertEquals(2, ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.startsWith("Helpshift Show")).count());
    }
}
