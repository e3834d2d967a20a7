/*
 * Static bridge that starts the Adjust SDK and sends events to it. init only stores the activity
 * during MainActivity.onCreate; initAdjust later builds the config from that activity's
 * application context and sets mInited, and onResume and onPause do nothing until then. Each
 * tracking method builds an AdjustEvent, adds string pairs as partner parameters, and logs any
 * exception instead of rethrowing it.
 */
package com.solbelor.idl.adjust;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.solbelor.idl.MainActivity;

import java.util.HashMap;

public class AdjustInterface {

    private static MainActivity mActivity;
    /**
     * Set only after Adjust.onCreate returns, so a failed initAdjust leaves lifecycle forwarding
     * off.
     */
    private static boolean mInited = false;

    public static void init(MainActivity mainActivity) {
        mActivity = mainActivity;
    }

    public static void initAdjust(String appToken, long secretID, long info1, long info2, long info3, long info4, boolean isSandbox) {
        try {
            String environment = isSandbox
                    ? AdjustConfig.ENVIRONMENT_SANDBOX
                    : AdjustConfig.ENVIRONMENT_PRODUCTION;

            // A null mActivity (init not yet called) throws here; the catch below logs it and
            // nothing is started.
            AdjustConfig config = new AdjustConfig(mActivity.getApplicationContext(), appToken, environment);
            config.setAppSecret(secretID, info1, info2, info3, info4);

            Adjust.onCreate(config);

            mInited = true;

            // Resume calls from MainActivity that came before this point were dropped by the
            // mInited check, so this call sends the resume that was missed.
            onResume();
        } catch (Exception e) {
            Log.d("Unity", "Adjust initAdjust Exception: " + Log.getStackTraceString(e));
        }

    }

    public static void trackPurchase(String eventToken, double revenue, String currency, HashMap<String, String> param) {
        try {
            AdjustEvent event = new AdjustEvent(eventToken);
            event.setRevenue(revenue, currency);
            // Each map entry becomes a partner parameter in HashMap order; a null map throws, is
            // logged, and the event is not sent.
            for (String key : param.keySet())
                event.addPartnerParameter(key, param.get(key));
            Adjust.trackEvent(event);
        } catch (Exception e) {
            Log.d("Unity", "Adjust trackPurchase Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void trackEventMap(String eventToken, HashMap<String, String> param) {
        try {
            AdjustEvent event = new AdjustEvent(eventToken);
            for (String key : param.keySet())
                event.addPartnerParameter(key, param.get(key));
            Adjust.trackEvent(event);
        } catch (Exception e) {
            Log.d("Unity", "Adjust trackEventMap Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void trackEvent(String eventToken, String value) {
        try {
            AdjustEvent event = new AdjustEvent(eventToken);
            // The single value always goes under the fixed key "Event_Value".
            event.addPartnerParameter("Event_Value", value);
            Adjust.trackEvent(event);
        } catch (Exception e) {
            Log.d("Unity", "Adjust trackEvent Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void onResume() {
        try {
            if (mInited) Adjust.onResume();
        } catch (Exception e) {
            Log.d("Unity", "Adjust onResumed Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void onPause() {
        try {
            if (mInited) Adjust.onPause();
        } catch (Exception e) {
            Log.d("Unity", "Adjust onPause Exception: " + Log.getStackTraceString(e));
        }
    }

    public static void onNewToken(String token) {
        Adjust.setPushToken(token, mActivity.getApplicationContext());
    }
}
