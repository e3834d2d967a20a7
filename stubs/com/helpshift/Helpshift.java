// Stand-in for the Helpshift support SDK (its service is not available here): install keeps the
// ids and config; the show calls start the support screen with the config's maps as extras.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class Helpshift {
    public static final String ACTION_FAQS = "com.helpshift.SHOW_FAQS";
    public static final String ACTION_CONVERSATION = "com.helpshift.SHOW_CONVERSATION";

    static String platformId;
    static String domain;
    static Map<String, Object> installConfig;

    public static void install(Application application, String platformId, String domain,
            Map<String, Object> config) throws UnsupportedOSVersionException {
        Helpshift.platformId = platformId;
        Helpshift.domain = domain;
        Helpshift.installConfig = config;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show(activity, ACTION_FAQS, config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        show(activity, ACTION_CONVERSATION, config);
    }

    /** Each map of the config ("customMetadata", "customIssueFields") becomes a Bundle of texts. */
    private static void show(Activity activity, String action, Map<String, Object> config) {
        if (platformId == null) {
            return;
        }
        Intent intent = new Intent(action);
        for (Map.Entry<String, Object> entry : config.entrySet()) {
            Bundle values = new Bundle();
            for (Map.Entry<?, ?> value : ((Map<?, ?>) entry.getValue()).entrySet()) {
                values.putString((String) value.getKey(), String.valueOf(value.getValue()));
            }
            intent.putExtra(entry.getKey(), values);
        }
        activity.startActivity(intent);
    }
}
