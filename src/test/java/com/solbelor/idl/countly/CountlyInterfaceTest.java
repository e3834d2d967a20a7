/*
 * Checks the Countly bridge against a LoopbackServer: session begin and end on init and on
 * activity stop and start, events sent in batches by queue size, and how the device id is chosen
 * between Android ID and OpenUDID. The bridge's init flag is cleared before each test. assertNext
 * compares requests with the timestamp masked, since it changes from run to run.
 */
package com.solbelor.idl.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.solbelor.idl.GameHost;
import com.solbelor.idl.LoopbackServer;
import com.solbelor.idl.MainActivity;
import com.solbelor.idl.utils.AndroidUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import ly.count.android.sdk.OpenUDIDAdapter;

@RunWith(RobolectricTestRunner.class)
public class CountlyInterfaceTest {
    private LoopbackServer server;

    @Before
    public void forgetInit() throws Exception {
        GameHost.reset(CountlyInterface.class, "mInit", false);
        // forgetInit is also called in the middle of a test. The null check keeps that call from
        // opening a second server.
        if (server == null) server = new LoopbackServer("");
    }

    @After
    public void closeServer() {
        server.close();
    }

    private void assertNext(String deviceId, String tail) throws InterruptedException {
        // Expects "GET /i?" with app_key, device_id and a masked timestamp, then the tail and an
        // empty body, which shows as the trailing space. valueOf turns a missing request into
        // "null", so the test fails on the comparison. For example, "timestamp=123&" becomes
        // "timestamp=#&".
        assertEquals("GET /i?app_key=app-key&device_id=" + deviceId + "&timestamp=#&" + tail + " ",
                String.valueOf(server.next()).replaceFirst("timestamp=\\d+", "timestamp=#"));
    }

    @Test
    public void initBeginsASessionOnceWithTheOpenUdidOrTheGivenId() throws Exception {
        GameHost.launch();
        // With an empty id, the OpenUDID is used: 36 characters of lowercase hex and dashes.
        CountlyInterface.InitCountly(server.url(), "app-key", "");
        String openUdid = OpenUDIDAdapter.getOpenUDID();
        assertTrue(openUdid.matches("[0-9a-f-]{36}"));
        assertEquals(openUdid, AndroidUtils.getDeviceOpenUDID());
        assertNext(openUdid, "begin_session=1");

        // The bridge is still flagged as started, so this init is expected to send nothing. The
        // next request seen is device-7's new session after the reset.
        CountlyInterface.InitCountly(server.url(), "app-key", "ignored-id");
        forgetInit();
        CountlyInterface.InitCountly(server.url(), "app-key", "device-7");
        assertNext("device-7", "begin_session=1");
    }

    @Test
    public void eventsAreSentByQueueSizeAndDroppedBeforeInit() throws Exception {
        GameHost.launch();
        // The size is set before init, and the event recorded before init never shows up. With
        // size 2, each of the next four events is expected in its own request; with 3, the three
        // events below go out together.
        CountlyInterface.SetEventQueneSizeToSend(2);
        CountlyInterface.CountlyRecordEvent("early", 1);
        CountlyInterface.InitCountly(server.url(), "app-key", "device-7");
        assertNext("device-7", "begin_session=1");

        HashMap<String, String> segmentation = new HashMap<>();
        segmentation.put("lvl", "3");
        CountlyInterface.CountlyRecordEvent("a", 1);
        assertNext("device-7", "events=[{\"key\":\"a\",\"count\":1,\"sum\":0}]");
        CountlyInterface.CountlyRecordEvent("b", 2, 2.5);
        assertNext("device-7", "events=[{\"key\":\"b\",\"count\":2,\"sum\":2.5}]");
        CountlyInterface.CountlyRecordEvent("c", segmentation, 3);
        assertNext("device-7", "events=[{\"key\":\"c\",\"count\":3,\"sum\":0,\"segmentation\":{\"lvl\":\"3\"}}]");
        CountlyInterface.CountlyRecordEvent("d", segmentation, 4, 4.5);
        assertNext("device-7", "events=[{\"key\":\"d\",\"count\":4,\"sum\":4.5,\"segmentation\":{\"lvl\":\"3\"}}]");

        CountlyInterface.SetEventQueneSizeToSend(3);
        CountlyInterface.CountlyRecordEvent("a", 1);
        CountlyInterface.CountlyRecordEvent("b", 2, 2.5);
        CountlyInterface.CountlyRecordEvent("c", segmentation, 3);
        assertNext("device-7", "events=[{\"key\":\"a\",\"count\":1,\"sum\":0},{\"key\":\"b\",\"count\":2,\"sum\":2.5},"
                + "{\"key\":\"c\",\"count\":3,\"sum\":0,\"segmentation\":{\"lvl\":\"3\"}}]");
    }

    @Test
    public void activityStopEndsTheSessionAndStartBeginsANewOne() throws Exception {
        ActivityController<MainActivity> host = GameHost.launch();
        CountlyInterface.InitCountly(server.url(), "app-key", "device-7");
        assertNext("device-7", "begin_session=1");
        host.pause().stop();
        assertNext("device-7", "end_session=1");
        host.restart();
        assertNext("device-7", "begin_session=1");
    }

    @Test
    public void deviceIdFallsBackToTheOpenUdidUnlessAndroidIdIsUsable() {
        ContentResolver resolver = GameHost.start().getContentResolver();
        String openUdid = AndroidUtils.getDeviceOpenUDID();
        assertTrue(openUdid.matches("[0-9a-f-]{36}"));
        // Each of these ANDROID_ID values is expected to make getDeviceID fall back to the
        // OpenUDID. It is asked twice so that a repeat call gives the same answer.
        for (String unusable : new String[] {"9774d56d682e549c", "0123456789abcd"}) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, unusable);
            assertEquals(openUdid, AndroidUtils.getDeviceID());
            assertEquals(openUdid, AndroidUtils.getDeviceID());
        }
        // A 16-character ANDROID_ID is expected to be returned as it is.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", AndroidUtils.getDeviceID());
    }
}
