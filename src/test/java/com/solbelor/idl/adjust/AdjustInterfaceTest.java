/*
 * Checks the Adjust bridge end to end. Before each test it clears the bridge's started flag,
 * points the SDK at a LoopbackServer, routes its HTTPS connections over plain HTTP and launches
 * MainActivity. Requests come back as decoded "METHOD uri body" lines. assertSent skips any line
 * before the first one on the wanted path, so tests fix the order of the requests they name and
 * ignore the rest. The tests cover session start, events and purchases, lifecycle forwarding and
 * push tokens.
 */
package com.solbelor.idl.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.solbelor.idl.GameHost;
import com.solbelor.idl.LoopbackServer;
import com.solbelor.idl.MainActivity;
import com.solbelor.idl.firebase.Firebase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class AdjustInterfaceTest {
    private LoopbackServer server;
    private ActivityController<MainActivity> host;

    @Before
    public void startAsAFreshProcess() throws Exception {
        // As in a new process: the bridge not started, the SDK torn down with its stored state.
        GameHost.reset(AdjustInterface.class, "mInited", false);
        server = new LoopbackServer("{}");
        AdjustTestOptions options = new AdjustTestOptions();
        // Every SDK request goes to the loopback server's port instead of the SDK's own hosts.
        options.baseUrl = server.url();
        options.teardown = true;
        options.context = RuntimeEnvironment.getApplication();
        Adjust.setTestOptions(options);
        // The SDK only speaks HTTPS; this hands it plain HTTP to the loopback server.
        AdjustFactory.setHttpsURLConnectionProvider(url -> new HttpsURLConnection(url) {
            HttpURLConnection http;
            // Opens the inner connection on first use and copies doOutput and the method onto it.
            // Whatever the SDK sets on the wrapper before its first stream or response call is
            // therefore carried over.
            HttpURLConnection http() throws IOException {
                if (http == null) {
                    http = (HttpURLConnection) url.openConnection();
                    http.setDoOutput(doOutput);
                    http.setRequestMethod(method);
                }
                return http;
            }
            public OutputStream getOutputStream() throws IOException { return http().getOutputStream(); }
            public InputStream getInputStream() throws IOException { return http().getInputStream(); }
            public int getResponseCode() throws IOException { return http().getResponseCode(); }
            // The inner connection connects by itself on its first stream or response call, so
            // connect and disconnect do nothing. The certificate and cipher getters return null
            // because plain HTTP has no TLS session.
            public void connect() {}
            public void disconnect() {}
            public boolean usingProxy() { return false; }
            public String getCipherSuite() { return null; }
            public Certificate[] getLocalCertificates() { return null; }
            public Certificate[] getServerCertificates() { return null; }
        });
        host = GameHost.launch();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void initAdjust() {
        AdjustInterface.initAdjust("abcdefghijkl", 1, 2, 3, 4, 5, true);
    }

    /**
     * Reads requests until one starts with "POST /path ", waiting up to 10 s for each. A null
     * result means none came. Each param must match a whole pair: spaces become & and the line is
     * wrapped in &. For example, "POST /event a=1&b=2" becomes "&POST&/event&a=1&b=2&", which
     * contains "&a=1&" but not "&a=&".
     */
    private void assertSent(String path, String... params) throws InterruptedException {
        String request = server.next();
        while (request != null && !request.startsWith("POST /" + path + " ")) request = server.next();
        assertTrue(path + " not sent", request != null);
        for (String param : params)
            assertTrue(request, ("&" + request.replace(' ', '&') + "&").contains("&" + param + "&"));
    }

    @Test
    public void initAdjustStartsASandboxSession() throws Exception {
        initAdjust();
        assertSent("session", "app_token=abcdefghijkl", "environment=sandbox", "session_count=1");
    }

    @Test
    public void eventsCarryTheirParametersAndRevenueAndANullMapTracksNothing() throws Exception {
        initAdjust();
        HashMap<String, String> params = new HashMap<>(Map.of("level", "3", "mode", "hard"));
        // A plain event value is expected to arrive as the partner param Event_Value.
        AdjustInterface.trackEvent("abc123", "42");
        AdjustInterface.trackEventMap("def456", params);
        // These two calls pass a null map and are expected to send nothing. Each logs one
        // NullPointerException under the Unity tag, which the final assertion counts as 2.
        AdjustInterface.trackEventMap("xyz000", null);
        AdjustInterface.trackPurchase("xyz000", 1, "USD", null);
        AdjustInterface.trackPurchase("ghi789", 0.99, "USD", params);
        // The expected JSON puts mode before level, so this text match depends on the order in
        // which the map's entries are written.
        String pairs = "partner_params={\"mode\":\"hard\",\"level\":\"3\"}";
        assertSent("event", "event_token=abc123", "partner_params={\"Event_Value\":\"42\"}");
        assertSent("event", "event_token=def456", pairs);
        // Revenue is expected with five decimals: 0.99 is sent as "0.99000".
        assertSent("event", "event_token=ghi789", pairs, "revenue=0.99000", "currency=USD");
        assertEquals(2, ShadowLog.getLogsForTag("Unity").stream()
                .filter(log -> log.msg.contains("Exception: java.lang.NullPointerException")).count());
    }

    @Test
    public void resumeAndPauseReachTheSdkOnlyOnceStarted() throws Exception {
        // Before initAdjust, pause and resume must not reach the SDK. If they did, it would log
        // "not initialized".
        host.pause().resume();
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().noneMatch(log -> log.msg.contains("not initialized")));
        initAdjust();
        assertSent("session", "session_count=1");
        host.pause();
        AdjustInterface.trackEvent("abc123", "42");
        // This drains every request, stopping only after 10 s with none. No event may have gone
        // out while the host was paused; the held event goes out after resume.
        for (String request; (request = server.next()) != null; ) assertFalse(request.startsWith("POST /event"));
        host.resume();
        assertSent("event", "event_token=abc123");
    }

    @Test
    public void aNewPushTokenIsSentToTheSdk() throws Exception {
        initAdjust();
        // A token saved before the SDK's first session rides along in it; after it, it is sent on its own.
        assertSent("session");
        // The new token is expected to be sent on its own as sdk_info with source push, because
        // the session has already been sent.
        new Firebase().onNewToken("token-1");
        assertSent("sdk_info", "push_token=token-1", "source=push");
    }
}
