/*
 * Forwards analytics calls to the Countly SDK singleton: init stores the activity, and InitCountly
 * configures the SDK once. Only after that succeeds do the lifecycle and recordEvent methods reach
 * the SDK; before then they return silently. Every SDK call is wrapped so that an exception is
 * only logged under the "Unity" tag and never reaches the caller.
 */
package com.solbelor.idl.countly;

import android.util.Log;

import com.solbelor.idl.MainActivity;

import java.util.HashMap;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.DeviceId;

public class CountlyInterface {
    /**
     * Set by init and needed by InitCountly, which does nothing while this is null.
     */
    private static MainActivity mActivity = null;
    /**
     * Becomes true only after init, the queue setup and onStart have all succeeded, so a throw
     * leaves it false and a later InitCountly call tries again.
     */
    private static boolean mInit = false;

    public static boolean init(MainActivity activity) {
        mActivity = activity;
        return true;
    }

    public static void InitCountly(String url, String appKey, String device_id) {
        // A second call after a success is ignored, even with a different url, key or device id.
        if (mActivity == null || mInit) {
            return;
        }

        try {
            // An empty id lets the SDK generate one through its OPEN_UDID type; a null id throws
            // here, the catch logs it, and mInit stays false.
            if (device_id.isEmpty()) {
                Countly.sharedInstance().init(mActivity, url,
                        appKey, null, DeviceId.Type.OPEN_UDID);
            } else {
                Countly.sharedInstance().init(mActivity, url,
                        appKey, device_id);
            }
            // A queue size of 1 sends each recorded event on its own instead of in batches;
            // SetEventQueneSizeToSend can change this later.
            Countly.sharedInstance().setEventQueueSizeToSend(1);

            Countly.sharedInstance().onStart(mActivity);
            mInit = true;

        } catch (Exception e) {
            Log.d("Unity", "Countly Init Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void onStart() {
        if (!mInit) {
            return;
        }

        try {
            Countly.sharedInstance().onStart(mActivity);
        } catch (Exception e) {
            Log.d("Unity", "Countly onStart Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void onStop() {
        if (!mInit) {
            return;
        }

        try {
            Countly.sharedInstance().onStop();
        } catch (Exception e) {
            Log.d("Unity", "Countly onStart Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void CountlyRecordEvent(String key, int count) {
        if (!mInit) {
            return;
        }

        try {
            Countly.sharedInstance().recordEvent(key, count);
        } catch (Exception e) {
            Log.d("Unity", "Countly CountlyRecordEvent Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void CountlyRecordEvent(String key, int count, double sum) {
        if (!mInit) {
            return;
        }

        try {
            Countly.sharedInstance().recordEvent(key, count, sum);
        } catch (Exception e) {
            Log.d("Unity", "Countly CountlyRecordEvent Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void CountlyRecordEvent(String key, HashMap<String, String> segmentation, int count) {
        if (!mInit) {
            return;
        }

        try {
            Countly.sharedInstance().recordEvent(key, segmentation, count);
        } catch (Exception e) {
            Log.d("Unity", "Countly CountlyRecordEvent Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void CountlyRecordEvent(String key, HashMap<String, String> segmentation, int count, double sum) {
        if (!mInit) {
            return;
        }

        try {
            Countly.sharedInstance().recordEvent(key, segmentation, count, sum);
        } catch (Exception e) {
            Log.d("Unity", "Countly CountlyRecordEvent Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike the other calls this one has no mInit guard, so it reaches the Countly singleton even
     * before InitCountly has run.
     */
    public static void SetEventQueneSizeToSend(int size) {
        try {
            Countly.sharedInstance().setEventQueueSizeToSend(size);
        } catch (Exception e) {
            Log.d("Unity", "Countly SetEventQueneSizeToSend Exception: " + Log.getStackTraceString(e));
        }
    }
}
