/*
 * Drives Google Play Games sign-in, achievements and leaderboards for a Unity game through static
 * state that all the methods share. init must run first, because nearly every path uses mActivity;
 * initGoogleClient then builds the sign-in client lazily, once Play services report success.
 * loginGooglePlay opens the sign-in screen, and the activity must forward its result to
 * onActivityResult, which hands the account to onConnected. onConnected builds the achievements,
 * leaderboards and players clients and sends the player's id and name to Unity as JSON. isSignedIn
 * reads only mGoogleSignInAccount, which onDisconnected clears after a failed sign-in or a
 * sign-out.
 */
package com.solbelor.idl.googleplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.solbelor.idl.MainActivity;
import com.solbelor.idl.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public class GooglePlay {
    private static final String SK_GOOGLEPLAY_TAG = "FTCustom";
    private static final String SK_GP_KEY = "sk_gp_login";
    private static final String SK_GP_NAME = "sk_gp_service";
    private static final int RC_ACHIEVEMENTS = 10997;
    private static final int RC_PERMISSION_SETTING = 10995;
    /**
     * Request code for the sign-in screen; onActivityResult acts only on this code.
     */
    private static final int RC_SIGN_IN = 10999;
    /**
     * Request code for the achievements and leaderboard screens, whose results onActivityResult
     * ignores.
     */
    private static final int RC_UNUSED = 10900;

    private static MainActivity mActivity;
    private static boolean mInited;
    /**
     * Set by an explicit loginGooglePlay and cleared by logoutGooglePlay; silent sign-in on resume
     * runs only while it is true, so a user who never tapped sign-in in this process is never
     * signed in silently.
     */
    private static boolean mSignInClicked;
    private static boolean mExplicitSignOut = true;
    private static AchievementsClient mAchievementsClient;
    private static LeaderboardsClient mLeaderboardsClient;
    private static PlayersClient mPlayersClient;
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * The single marker of being signed in: isSignedIn tests it for null, and onConnected uses it
     * to tell a new account from the current one.
     */
    private static GoogleSignInAccount mGoogleSignInAccount;
    private static boolean mResolvingConnectionFailure = false;
    private static final int RC_LEADERBOARD    = 10996;
    /**
     * Request code checked by onRequestPermissionsResult.
     */
    private static final int RC_GET_ACCOUNT   = 10998;

    public static void init(MainActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Returns true once the client exists; later calls return early, so after one success the
     * availability check and client creation are not repeated.
     */
    private static boolean initGoogleClient() {



        if (mInited) {
            return true;
        }

        Log.i(SK_GOOGLEPLAY_TAG, "GooglePlay Init");

        int status = GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(mActivity.getApplicationContext());

        // On failure mInited stays false, so each later login, logout or permission result repeats
        // the check instead of keeping the failure.
        if (status != ConnectionResult.SUCCESS) {
            Log.e(SK_GOOGLEPLAY_TAG, "Error: Unavaliable GooglePlayServicesUtil.isGooglePlayServicesAvailable");
            return false;
        }

        {
            // Games sign-in defaults plus the account id and basic profile; onConnected later logs
            // the account's id and display name.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestId()
                    .requestProfile()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        }


        mInited = true;
        return mInited;
    }

    private static void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Uses UnityPlayer.currentActivity rather than mActivity as the dialog's context; Cancel only
     * dismisses the dialog.
     */
    private static void showMessageOKCancel(String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Returns true only for RC_GET_ACCOUNT, so the caller can pass every other request code on to
     * other handlers. An interrupted request delivers an empty result array, a cancellation that
     * neither starts the client nor shows the denial.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean ret = true;

        switch ( requestCode )
        {
            case RC_GET_ACCOUNT: {
                if (grantResults.length == 0) {
                    break;
                }
                // If permission is granted
                if( grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    // Granting the permission only builds the sign-in client; the user still has
                    // to start sign-in through loginGooglePlay.
                    initGoogleClient();
                }
                // If permission is not granted
                else
                {
                    showMessageOKCancel("Permission Denied",
                            "Due to the permission to access your contacts having been denied, you can not bind your Google Play account to the game now." +
                                    "Go to Settings and allow the game to access your contacts." +
                                    "Once allowed, You can re-bind your account in the game by clicking Google Play button in home page, allow the game to access your contacts and bind your Google Play account",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK opens this app's page in the system settings, where the
                                    // permission can be granted by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                                    UnityPlayer.currentActivity.startActivityForResult(intent, RC_PERMISSION_SETTING);
                                }
                            });
                }
                break;
            }
            default: {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public static boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode) {
            case RC_SIGN_IN:
                // A sign-in result that arrives before the client has been built is dropped
                // without a dialog.
                if (null!=mGoogleSignInClient) {
                    mResolvingConnectionFailure = false;
                    // The Task returned from this call is always completed, no need to attach
                    // a listener.
                    Task<GoogleSignInAccount> task =
                            GoogleSignIn.getSignedInAccountFromIntent(intent);
                    try {
                        // getResult throws ApiException when sign-in fails or is cancelled, which
                        // sends control to the catch below.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        onConnected(account);
                    } catch (ApiException apiException) {
                        String message = apiException.getMessage();
                        // A null or empty exception message falls back to the localized
                        // signin_other_error string, so the dialog is never blank.
                        if (message == null || message.isEmpty()) {
                            message = mActivity.getString(R.string.signin_other_error);
                        }

                        // Clears any earlier account and clients before the error dialog appears,
                        // so isSignedIn is false afterwards.
                        onDisconnected();

                        new AlertDialog.Builder(mActivity)
                                .setMessage(message)
                                .setNeutralButton(android.R.string.ok, null)
                                .show();
                    }
                }
                break;
        }

        // Returns false for every request code, including an RC_SIGN_IN result that was handled
        // above.
        return false;
    }

    public static void onDisconnected() {

        // Clearing the account is what makes isSignedIn false; the achievement and leaderboard
        // calls check that before they use their clients.
        mGoogleSignInAccount = null;
        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    public static void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.i(SK_GOOGLEPLAY_TAG, "GooglePlay onConnected");
        // Compares references, so passing the same account object again rebuilds nothing and sends
        // no second profile message, while a different object for the same user still counts as a
        // change.
        if (mGoogleSignInAccount != googleSignInAccount) {

            mGoogleSignInAccount = googleSignInAccount;

            mAchievementsClient = 
                    Games.getAchievementsClient(mActivity, googleSignInAccount);
            mLeaderboardsClient = 
                    Games.getLeaderboardsClient(mActivity, mGoogleSignInAccount);
            mPlayersClient = 
                    Games.getPlayersClient(mActivity, mGoogleSignInAccount);

            // Fetch the current player and report the profile to Unity
            mPlayersClient.getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> task) {
                            if ( task.isSuccessful() )
                            {
                                // Get Player ID and PlayerName to send it into C# callback function.
                                try
                                {
                                    String displayName = task.getResult().getDisplayName();
                                    String playerId = task.getResult().getPlayerId();

                                    // Runs asynchronously, so it logs the account this fetch was
                                    // for: a sign-out may have cleared mGoogleSignInAccount.
                                    Log.i(SK_GOOGLEPLAY_TAG, "AccountID[" + googleSignInAccount.getId() + "] AccountName[" + googleSignInAccount.getDisplayName() + "]");
                                    Log.i(SK_GOOGLEPLAY_TAG, "PlayerID[" + playerId + "] Name[" + displayName + "]");

                                    // Unity receives a JSON string such as
                                    // {"GPPlayerID":"p1","GPPlayerName":"Ann"} through
                                    // OnGooglePlayProfileChanged.
                                    org.json.JSONObject gpAccount = new org.json.JSONObject();
                                    gpAccount.put("GPPlayerID", playerId);
                                    gpAccount.put("GPPlayerName", displayName);
                                    SendUnityMessage("OnGooglePlayProfileChanged", gpAccount.toString());
                                }
                                catch (JSONException e)
                                {
                                    // If building the JSON throws, only the stack trace is printed
                                    // and Unity receives no profile message.
                                    e.printStackTrace();
                                }
                            } else {
                                // A failed lookup keeps the sign-in but shows an error dialog
                                // built from players_exception.
                                handleException(task.getException(), mActivity.getString(R.string.players_exception));
                            }
                        }
                    });


        }
    }

    private static void handleException(
            Exception e,
            String details) {
        // Stays 0 for anything that is not an ApiException; a plain RuntimeException, for example,
        // is reported with status 0.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // status_exception_error is formatted with three arguments in this order: the details
        // text, the status code and the exception itself.
        String message = mActivity.getString(
                R.string.status_exception_error,
                details,
                status,
                e);

        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Silent sign-in is tried on every resume; the guards inside it turn this into a no-op unless
     * the user signed in explicitly earlier and is now signed out.
     */
    public static void onResume() {
        loginGooglePlaySilently();
    }

    public static void loginGooglePlay() {
        // Order matters: an already signed-in user returns before the client is touched, and a
        // false from initGoogleClient stops before the client is used.
        if(isSignedIn() || !initGoogleClient() || null == mGoogleSignInClient) {
            return;
        }

        // mSignInClicked is set before the result comes back, so a later resume may try silent
        // sign-in even if this screen is cancelled.
        mSignInClicked = true;
        mExplicitSignOut = false;
        mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        Log.i(SK_GOOGLEPLAY_TAG, "GooglePlay loginGooglePlay");
    }

    public static void loginGooglePlaySilently() {
        if (mSignInClicked && !isSignedIn() && initGoogleClient() && null!=mGoogleSignInClient) {
            Log.d(SK_GOOGLEPLAY_TAG, "GooglePlay loginGooglePlay Silently");
            // The listener is tied to mActivity, so it is dropped if the activity stops before the
            // task completes.
            mGoogleSignInClient.silentSignIn()
                    .addOnCompleteListener(mActivity, new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                Log.d(SK_GOOGLEPLAY_TAG, "loginGooglePlay Silently success");
                                onConnected(task.getResult());
                            } else {
                                Log.d(SK_GOOGLEPLAY_TAG, "loginGooglePlay Silently failure", task.getException());
                                onDisconnected();
                            }
                        }
                    });
        }
    }

    public static void logoutGooglePlay() {
        if(!isSignedIn() || !initGoogleClient() || null == mGoogleSignInClient) {
            return;
        }

        try {
            // Both flags change before the asynchronous sign-out, so a resume while it runs will
            // not start silent sign-in.
            mSignInClicked = false;
            mExplicitSignOut = true;
            mGoogleSignInClient.signOut().addOnCompleteListener(mActivity,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Log.i(SK_GOOGLEPLAY_TAG, "GooglePlay logoutGooglePlay");
                            } else {
                                handleException(task.getException(), "signOut() failed!");
                            }

                            // Runs on success and on failure alike, so local sign-in state is
                            // cleared even when signOut fails.
                            onDisconnected();
                        }
                    });
        } catch (Exception e){
            Log.e(SK_GOOGLEPLAY_TAG, Log.getStackTraceString(e));
        }
    }

    public static void unlockAchievement(String id) {
        try {
            // isSignedIn implies mAchievementsClient was set, because onConnected assigns both and
            // onDisconnected clears both.
            if (!isSignedIn()) {
                return;
            }

            Log.i(SK_GOOGLEPLAY_TAG, "GooglePlay updateAchievement ID[" + id + "]");

            // unlock is fire-and-forget: no completion is observed, so a failure on the Games side
            // is not reported here.
            mAchievementsClient.unlock(id);

        } catch (Exception e)
        {
            Log.e(SK_GOOGLEPLAY_TAG, Log.getStackTraceString(e));
        }
    }

    public static void showAchievement() {
        Log.i(SK_GOOGLEPLAY_TAG, "GooglePlay showAchievement");

        try
        {
            if (!isSignedIn()) {
                return;
            }

            if( mAchievementsClient == null)
            {
                return;
            }

            mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // RC_UNUSED marks this screen's result as one that onActivityResult
                            // ignores.
                            mActivity.startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            handleException(e, mActivity.getString(R.string.achievements_exception));
                        }
                    });
        } catch (Exception e)
        {
            Log.e(SK_GOOGLEPLAY_TAG, Log.getStackTraceString(e));
        }
    }

    public static void showLeaderBoard(String id) {

        try
        {
            if (!isSignedIn() || null == mLeaderboardsClient) {
                return;
            }



            // An empty id opens the list of all leaderboards and any other id opens that one
            // board; a null id throws here and is only logged by the catch below.
            if(id.isEmpty()) {
                mLeaderboardsClient.getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                mActivity.startActivityForResult(intent, RC_UNUSED);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                handleException(e, mActivity.getString(R.string.leaderboards_exception));
                            }
                        });
            } else {
                mLeaderboardsClient.getLeaderboardIntent(id)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                mActivity.startActivityForResult(intent, RC_UNUSED);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                handleException(e, mActivity.getString(R.string.leaderboards_exception));
                            }
                        });
            }

        } catch (Exception e)
        {
            Log.e(SK_GOOGLEPLAY_TAG, Log.getStackTraceString(e));
        }
    }

    public static void submitLeaderBoardScore(String id, int score) {
        Log.i(SK_GOOGLEPLAY_TAG, "GooglePlay submitLeaderBoardScore " + id+ " " + score);

        try
        {
            // When the user is signed out the score is dropped, not queued, although the call has
            // already been logged above.
            if (!isSignedIn() || null == mLeaderboardsClient) {
                return;
            }

            mLeaderboardsClient.submitScore(id , score);

        } catch (Exception e)
        {
            Log.e(SK_GOOGLEPLAY_TAG, Log.getStackTraceString(e));
        }
    }

    public static boolean isSignedIn() {
        // True from onConnected until onDisconnected.
        return (mGoogleSignInAccount != null);
    }

    // -----------------------------------------Callback---------------------------------------------
    public static native void onGooglePlayProfileChangeFromJava(String playerId, String playerName);

    private static final String UNITY_OBJECT = "GameSDK";
    /**
     * Unlike the copy in Firebase this version logs nothing; the message is delivered on the UI
     * thread to the "GameSDK" object.
     */
    private static void SendUnityMessage(final String methodName,final String message)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, methodName, message);
            }
        });
    }
    // -----------------------------------------Cleanup--------------------------------------------------
    public static void cleanup() {

    }
}
