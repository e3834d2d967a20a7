/*
 * Static helpers for a Unity host: device identity, locale and network queries, memory figures,
 * external storage paths, clipboard, APK install, dialogs, URL launch and ping. Most of them take
 * their Context from UnityPlayer.currentActivity, so they need a live current activity, while
 * isTopActivity takes its Context as an argument. Failures usually come back as an empty string, 0
 * or false rather than an exception.
 */
package com.solbelor.idl.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.OpenUDIDAdapter;

public class AndroidUtils {


    public final static String getDeviceID() {
        String ANDROID_ID = Settings.Secure.getString(UnityPlayer.currentActivity
                .getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Falls back to OpenUDID when ANDROID_ID is null, equals the one literal listed, or is
        // shorter than 15 characters; if OpenUDID is unavailable, the result is an empty string.
        if (ANDROID_ID == null || ANDROID_ID.equals("9774d56d682e549c")
                || ANDROID_ID.length() < 15)
            ANDROID_ID = getDeviceOpenUDID();

        return ANDROID_ID;
    }

    public final static String getDeviceOpenUDID() {
        String openUDIDStr = "";
        if (OpenUDIDAdapter.isOpenUDIDAvailable()) {
            // OpenUDID is synced once against the current activity before its value is read.
            if (!OpenUDIDAdapter.isInitialized()) {
                OpenUDIDAdapter.sync(UnityPlayer.currentActivity);
            }
            openUDIDStr = OpenUDIDAdapter.getOpenUDID();
        }
        return openUDIDStr;
    }

    public final static String getCountryCode() {
        String mTmCountry;
        TelephonyManager teleMgr = (TelephonyManager) UnityPlayer.currentActivity
                .getApplicationContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
        mTmCountry = teleMgr.getSimCountryIso();
        // Upper-cases the SIM's ISO code, so "us" becomes "US".
        mTmCountry = mTmCountry.toUpperCase();
        return mTmCountry;
    }

    public static boolean isTopActivity(Context context) {

        String packageName = context.getPackageName();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single most recent task and compares its top activity's package with
        // this app's package; an empty list gives false.
        List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = mActivityManager
                .getRunningTasks(1);
        return (mRunningTaskInfos.size() > 0 && packageName
                .equals(mRunningTaskInfos.get(0).topActivity.getPackageName()));
    }

    /**
     * getSdkVersion and getOSVersion both return the release string, not the API level.
     */
    public final static String getSdkVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public final static String getDeviceMode() {
        return android.os.Build.MODEL;
    }

    public final static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }
    
    public final static String getDeviceVendor() {
    	return android.os.Build.MANUFACTURER;
    }

    public final static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public final static boolean IsASmallRamMemoryDevice() {
        long ram = 0;

        try {
            FileReader dataFileReader;
            dataFileReader = new FileReader("/proc/meminfo");
            BufferedReader buf = new BufferedReader(dataFileReader, 8192);
            String memLine = buf.readLine();

            // The first line of /proc/meminfo looks like "MemTotal: 3915264 kB", so p[1] is total
            // RAM in kB; dividing by 1024 gives MB, here 3823.
            String[] p = memLine.split("\\s+");
            for (String lable : p)
                Log.i(memLine, lable + "\t");

            ram = Integer.valueOf(p[1]).intValue() / 1024;
            buf.close();
        } catch (IOException e1) {
            return false;
        }

        // Devices at or below 1500 MB count as small, and a read failure reports the device as not
        // small.
        if (ram <= 1500)
            return true;
        else
            return false;

    }

    public final static int getDeviceRAMMemory() {
        int ram = 0;

        try {
            FileReader dataFileReader;
            dataFileReader = new FileReader("/proc/meminfo");
            BufferedReader buf = new BufferedReader(dataFileReader, 8192);
            String memLine = buf.readLine();

            String[] p = memLine.split("\\s+");
            for (String lable : p)
                Log.i(memLine, lable + "\t");

            ram = Integer.valueOf(p[1]).intValue() / 1024;
            buf.close();
        } catch (IOException e1) {
        }
        // Parses the same way as IsASmallRamMemoryDevice, but returns 0 when /proc/meminfo cannot
        // be read.
        return ram;
    }

    public static int getAvailableMemory() {
        ActivityManager am = (ActivityManager) (UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; dividing by 1024*1024 gives whole MB, so 2147483648 becomes 2048.
        int available = (int) (mi.availMem / (1024 * 1024));
        return available;
    }

    public final static boolean isWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) UnityPlayer.currentActivity
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        // No active network gives false, as does any type other than Wi-Fi, such as mobile data.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public final static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public final static String getNetOperator() {
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getApplicationContext()
        .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null)
            return tm.getNetworkOperatorName();

        return "";
    }

    public final static String getSDCardChildDir(String childPath) {
        String sdcardPath = "";

        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return sdcardPath;
        }

        // childPath is appended as is, so it should begin with a separator: "/game" gives the
        // external storage root followed by /game.
        sdcardPath = Environment.getExternalStorageDirectory() + childPath;
        File path = new File(sdcardPath);
        boolean isPathCreated = true;
        if (!path.exists()) {
            Log.d("Shark Debug Info", "folder is not exists, create dir!");
            isPathCreated = path.mkdirs();
        }

        // An empty string means either the storage is not mounted or the folder could not be
        // created.
        if (isPathCreated)
            return sdcardPath;
        else
            return "";
    }

    // 复制到剪贴板
    @SuppressWarnings("deprecation")
    public final static void CopyPasteboard(String copyString) {
        ClipboardManager cmb = (ClipboardManager) UnityPlayer.currentActivity
                .getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);

        cmb.setText(copyString);
    }

    public static void InstallAPK(String path) {
        Intent intent = new Intent();
        // NEW_TASK is required because startActivity is called on the application Context, not on
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        File apk = new File(path);
        Uri uri = Uri.fromFile(apk);
        // From Android 7 the installer takes no file:// Uri: it gets FileProvider's content:// Uri
        // and the right to read it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The authority must match the FileProvider declared in the manifest as the package
            // name plus ".fileprovider".
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void showMessageOK(String title, String message,
            String btnCaption) {

        // A null listener on the neutral button simply dismisses the dialog when tapped.
        new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle(title)
                .setMessage(message)
                .setNeutralButton(btnCaption, null).create().show();
    }

    public static boolean startActivity(String url, boolean inOldTask) {
        try {
            Intent it = new Intent();
            it.setData(Uri.parse(url));
            // inOldTask true adds FLAG_ACTIVITY_NEW_TASK; if no app handles the URL, or any other
            // error occurs, the method returns false.
            if (inOldTask)
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(it);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    public static void ping(String url, int pingTimes, int overTimeSecond) {

        // Returns at once, and the result arrives later through PingTask's Unity callback.
        PingTask.startPing(url, pingTimes, overTimeSecond);
    }

}
