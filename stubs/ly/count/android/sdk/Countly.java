// Part of the small working replacement for the Countly analytics SDK: sessions and queued events
// are sent as HTTP GET requests to <serverUrl>/i on one background thread; failures are logged
// and dropped.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Countly {
    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();

    private final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private String serverUrl;
    private String appKey;
    private String deviceId;
    private int queueSize = 10;
    private JSONArray events = new JSONArray();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String serverUrl, String appKey, String deviceId) {
        init(context, serverUrl, appKey, deviceId, null);
    }

    /**
     * No argument is checked here, unlike Countly, which throws IllegalArgumentException for a
     * null context, an invalid server URL or an empty app key.
     */
    public synchronized void init(Context context, String serverUrl, String appKey, String deviceId,
            DeviceId.Type type) {
        if (type == DeviceId.Type.OPEN_UDID) {
            OpenUDIDAdapter.sync(context);
            deviceId = OpenUDIDAdapter.getOpenUDID();
        }
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.deviceId = deviceId;
    }

    public synchronized void setEventQueueSizeToSend(int size) {
        queueSize = size;
    }

    public synchronized void onStart(Activity activity) {
        // Each call begins a session, whereas Countly counts started activities and begins a
        // session only for the first.
        send("begin_session", "1");
    }

    public synchronized void onStop() {
        // Each call ends a session with no check for a matching start, whereas Countly ends one
        // only when the last started activity stops.
        send("end_session", "1");
    }

    public void recordEvent(String key, int count) {
        recordEvent(key, null, count, 0);
    }

    public void recordEvent(String key, int count, double sum) {
        recordEvent(key, null, count, sum);
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
        recordEvent(key, segmentation, count, 0);
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count,
            double sum) {
        try {
            JSONObject event = new JSONObject().put("key", key).put("count", count).put("sum", sum);
            if (segmentation != null) {
                event.put("segmentation", new JSONObject(segmentation));
            }
            events.put(event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (events.length() >= queueSize) {
            send("events", events.toString());
            events = new JSONArray();
        }
    }

    private void send(String name, String value) {
        final String url = serverUrl + "/i?app_key=" + encode(appKey) + "&device_id=" + encode(deviceId)
                + "&timestamp=" + System.currentTimeMillis() + "&" + name + "=" + encode(value);
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code < 200 || code >= 300) {
                    Log.w(TAG, "HTTP " + code + " for " + url);
                }
            } catch (Exception e) {
                Log.w(TAG, "Request failed: " + url, e);
            }
        });
    }

    private static String encode(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }
}
