// Part of the small working replacement for the Countly analytics SDK (served versions lack
// OpenUDIDAdapter.isOpenUDIDAvailable/isInitialized): a random UUID-based id, made once and kept
// in the app's SharedPreferences so it survives a restart.
package ly.count.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDIDAdapter {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static volatile String openUDID;

    public static boolean isOpenUDIDAvailable() {
        // This is always true here, whereas Countly's adapter reports whether the OpenUDID library
        // is present.
        return true;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }

    /** Reads the stored id, or makes and stores one if there is none yet. */
    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        openUDID = id;
    }
}
