// Stand-in for Google Play services' achievements client (the Play services app is not rebuilt):
// unlocks are kept in the account; the achievements screen intent lists the unlocked ids.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public static final String EXTRA_UNLOCKED_IDS = "com.google.android.gms.games.EXTRA_UNLOCKED_IDS";

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void unlock(String id) {
        account.achievements.add(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                .putExtra(EXTRA_UNLOCKED_IDS, account.achievements.toArray(new String[0])));
    }
}
