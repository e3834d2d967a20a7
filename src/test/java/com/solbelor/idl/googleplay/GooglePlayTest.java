/*
 * Checks the Google Play Games bridge. Sign-in is driven by answering the sign-in screen. The
 * profile reaches the game as a message, and the account survives pause and resume until logout.
 * The achievement and leaderboard screens open only when signed in. Three static fields are reset
 * before each test so that every test starts signed out, as in a new process.
 */
package com.solbelor.idl.googleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.solbelor.idl.GameHost;
import com.solbelor.idl.MainActivity;
import com.solbelor.idl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    @Before
    public void signedOut() throws Exception {
        GameHost.reset(GooglePlay.class, "mInited", false);
        GameHost.reset(GooglePlay.class, "mSignInClicked", false);
        GameHost.reset(GooglePlay.class, "mGoogleSignInAccount", null);
    }

    /**
     * Calls login, expects the sign-in screen with request code 10999, and answers RESULT_OK. With
     * a null id the answer carries no account, which is expected to show the signin_other_error
     * dialog.
     */
    private static void signIn(MainActivity activity, String accountId) {
        GooglePlay.loginGooglePlay();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10999, started.requestCode);
        assertEquals("com.google.android.gms.auth.SIGN_IN", started.intent.getAction());
        Intent answer = new Intent();
        if (accountId != null) {
            answer.putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, accountId).putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "Ann");
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
    }

    private static Intent nextScreen(MainActivity activity) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Null when no screen was started since the last read, as when a call is made while signed
        // out.
        return started == null ? null : started.intent;
    }

    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void cancelledSignInShowsTheErrorAndSignInReportsTheProfile() {
        MainActivity activity = GameHost.start();
        signIn(activity, null);
        assertEquals(activity.getString(R.string.signin_other_error), dialogText());
        assertFalse(GooglePlay.isSignedIn());

        signIn(activity, "p1");
        assertTrue(GameHost.messages().contains(
                "GameSDK.OnGooglePlayProfileChanged({\"GPPlayerID\":\"p1\",\"GPPlayerName\":\"Ann\"})"));
        assertTrue(GooglePlay.isSignedIn());
    }

    @Test
    public void resumeRestoresTheAccountUntilLogout() {
        ActivityController<MainActivity> host = GameHost.launch();
        signIn(host.get(), "p1");
        // After a disconnect, resuming is expected to restore the account. After logout, resuming
        // is not.
        GooglePlay.onDisconnected();
        host.pause().resume();
        assertTrue(GooglePlay.isSignedIn());

        GooglePlay.logoutGooglePlay();
        host.pause().resume();
        assertFalse(GooglePlay.isSignedIn());
    }

    @Test
    public void achievementsScreenListsTheUnlockedIdOnlyWhenSignedIn() {
        MainActivity activity = GameHost.start();
        GooglePlay.unlockAchievement("ach_first_win");
        // Before sign-in, showing achievements is expected to open no screen.
        GooglePlay.showAchievement();
        assertNull(nextScreen(activity));

        signIn(activity, "p1");
        GooglePlay.unlockAchievement("ach_first_win");
        GooglePlay.showAchievement();
        assertArrayEquals(new String[] {"ach_first_win"},
                nextScreen(activity).getStringArrayExtra(AchievementsClient.EXTRA_UNLOCKED_IDS));
    }

    @Test
    public void leaderboardScreensShowScoresAndAnUnscoredBoardShowsTheError() {
        MainActivity activity = GameHost.start();
        signIn(activity, "p1");
        GooglePlay.submitLeaderBoardScore("board_stars", 120);
        GooglePlay.showLeaderBoard("board_stars");
        Intent board = nextScreen(activity);
        assertEquals("board_stars", board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // The score is read back as a long, so the expected value is 120L.
        assertEquals(120L, board.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0));

        // An empty board id opens the screen for all leaderboards.
        GooglePlay.showLeaderBoard("");
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", nextScreen(activity).getAction());

        // A board with no submitted score is expected to show an error dialog that starts with
        // this text and status.
        GooglePlay.showLeaderBoard("board_unscored");
        assertTrue(dialogText(), dialogText().startsWith("Could not load the leaderboards. (status 26504)"));
    }
}
