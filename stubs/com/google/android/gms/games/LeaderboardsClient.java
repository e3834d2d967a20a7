// Stand-in for Google Play services' leaderboards client (the Play services app is not rebuilt):
// the best score of each board is kept in the account; the screen intents carry boards and scores.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Map;

public class LeaderboardsClient {
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.EXTRA_LEADERBOARD_ID";
    public static final String EXTRA_SCORE = "com.google.android.gms.games.EXTRA_SCORE";
    public static final String EXTRA_LEADERBOARD_IDS = "com.google.android.gms.games.EXTRA_LEADERBOARD_IDS";
    public static final String EXTRA_SCORES = "com.google.android.gms.games.EXTRA_SCORES";

    private final Map<String, Long> bestScores;

    LeaderboardsClient(GoogleSignInAccount account) {
        bestScores = account.bestScores;
    }

    public void submitScore(String id, long score) {
        // This always keeps the higher score, while Play Games boards can rank lower scores as
        // better.
        bestScores.merge(id, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String id) {
        Long best = bestScores.get(id);
        if (best == null) {
            // 26504: this stand-in's code for a board that has had no score.
            return Task.forException(new ApiException(26504));
        }
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra(EXTRA_LEADERBOARD_ID, id).putExtra(EXTRA_SCORE, (long) best));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        long[] scores = new long[bestScores.size()];
        int i = 0;
        for (long score : bestScores.values()) {
            scores[i++] = score;
        }
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS")
                .putExtra(EXTRA_LEADERBOARD_IDS, bestScores.keySet().toArray(new String[0]))
                .putExtra(EXTRA_SCORES, scores));
    }
}
