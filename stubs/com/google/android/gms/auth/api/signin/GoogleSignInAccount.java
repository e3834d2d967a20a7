// Stand-in for Google Play services' signed-in account (the Play services app is not rebuilt):
// it also holds the account's unlocked achievements and best score per leaderboard, which the
// games clients keep here.
package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoogleSignInAccount {
    public final Set<String> achievements = new LinkedHashSet<>();
    public final Map<String, Long> bestScores = new LinkedHashMap<>();
    private final String id;
    private final String displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
