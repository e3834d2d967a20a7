/*
 * Robolectric tests of AndroidUtils' static helpers, run after GameHost.start() has given them an
 * activity. The first test seeds the shadowed telephony, activity-manager, storage and
 * connectivity services, then checks each getter against those values and each system action
 * through Robolectric's shadows: directory creation, clipboard, APK install intent, dialog and
 * activity start. The second test checks the callback message that ping sends to the game: a
 * whole-number PingTime for loopback and -1 for a host that cannot resolve.
 */
package com.solbelor.idl.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.solbelor.idl.GameHost;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
    @Test
    public void deviceUtilitiesReturnWhatTheHostReportsAndReachTheSystem() throws Exception {
        var activity = GameHost.start();
        var telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("fr");
        telephony.setNetworkOperatorName("Orange");
        var memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB in bytes, so getAvailableMemory is expected to report MiB: 3 × 1024 =
        // 3072.
        memory.availMem = 3L << 30;
        var task = new ActivityManager.RunningTaskInfo();
        // Putting this activity's component on top of the only task is what makes isTopActivity
        // return true below.
        task.topActivity = activity.getComponentName();
        var activityManager = shadowOf(activity.getSystemService(ActivityManager.class));
        activityManager.setMemoryInfo(memory);
        activityManager.setTasks(List.of(task));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The first line of /proc/meminfo is MemTotal in kB; integer division turns it into MB
        // (8000000 kB gives 7812). That value is also checked against the 1500 MB small-RAM
        // threshold.
        int ramMb = Integer.parseInt(Files.readAllLines(Path.of("/proc/meminfo")).get(0).split("\\s+")[1]) / 1024;

        // One list comparison shows every mismatch at once; the SIM's "fr" is expected back
        // upper-cased as "FR".
        assertEquals(List.of(Build.VERSION.RELEASE, Build.VERSION.RELEASE, Build.MODEL, Build.BRAND, Build.MANUFACTURER,
                        Locale.getDefault().getCountry(), "FR", "Orange", 3072, ramMb, ramMb <= 1500, true),
                List.of(AndroidUtils.getSdkVersion(), AndroidUtils.getOSVersion(), AndroidUtils.getDeviceMode(),
                        AndroidUtils.getDeviceBrand(), AndroidUtils.getDeviceVendor(), AndroidUtils.getCountry(),
                        AndroidUtils.getCountryCode(), AndroidUtils.getNetOperator(), AndroidUtils.getAvailableMemory(),
                        AndroidUtils.getDeviceRAMMemory(), AndroidUtils.IsASmallRamMemoryDevice(), AndroidUtils.isTopActivity(activity)));
        File dir = new File(Environment.getExternalStorageDirectory(), "idl");
        // The argument starts with a slash, and the helper must create the directory as well as
        // return its path.
        assertEquals(dir.getPath(), AndroidUtils.getSDCardChildDir("/idl"));
        assertTrue(dir.isDirectory());

        AndroidUtils.CopyPasteboard("invite");
        assertEquals("invite", activity.getSystemService(ClipboardManager.class).getText().toString());
        // The APK gets real bytes so that the content URI in the install intent can be opened and
        // compared below.
        Files.write(new File(dir, "idl.apk").toPath(), new byte[] {1, 2, 3});
        AndroidUtils.InstallAPK(dir + "/idl.apk");
        var install = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The install intent must carry a content: URI rather than a file path, with the APK MIME
        // type and read permission granted to the installer.
        assertEquals("content application/vnd.android.package-archive", install.getScheme() + " " + install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(new byte[] {1, 2, 3}, activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
        AndroidUtils.showMessageOK("Update", "Ready", "OK");
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle());
        assertEquals("Ready", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertTrue(AndroidUtils.startActivity("https://idl.invalid", false));
        assertEquals("https://idl.invalid", shadowOf(activity).getNextStartedActivity().getDataString());
        var connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Each network type is made the active, connected network in turn; only TYPE_WIFI should
        // make isWifi true.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
            assertEquals(type == ConnectivityManager.TYPE_WIFI, AndroidUtils.isWifi());
        }
        // With no active network, isWifi must return false rather than throw.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(AndroidUtils.isWifi());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that no activity resolves, so startActivity must catch that and return false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(AndroidUtils.startActivity("idl-nothing://open", true));
    }

    @Test
    public void pingSendsTheTruncatedAverageOrMinusOne() throws Exception {
        GameHost.start();
        // Loopback must answer, so PingTime is a non-negative whole number; the pattern allows no
        // decimal point.
        assertTrue(ping("127.0.0.1").matches("\\(\\{\"Url\":\"127.0.0.1\",\"PingTime\":\\d+}\\)"));
        // A name in the reserved .invalid top-level domain never resolves, so the callback must
        // report -1.
        assertEquals("({\"Url\":\"nohost.invalid\",\"PingTime\":-1})", ping("nohost.invalid"));
    }

    private static String ping(String host) throws InterruptedException {
        // Cleared before each ping so the list starts empty for this call.
        UnityPlayer.messages.clear();
        AndroidUtils.ping(host, 2, 3);
        // ping answers on another thread, so this polls every 20 ms for up to 10 seconds; on
        // timeout, get(0) throws and fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (GameHost.messages().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        // Removing the callback name leaves the parenthesised JSON argument that the assertions
        // match.
        return GameHost.messages().get(0).replace("GameSDK.OnAndroidPingCallBack", "");
    }
}
