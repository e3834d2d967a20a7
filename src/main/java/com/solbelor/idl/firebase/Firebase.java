/*
 * Relays a new push token to AdjustInterface and holds remote-config accessors for the game.
 * SendUnityMessage posts to the UI thread, then logs the message and delivers it to the "GameSDK"
 * Unity object.
 */
package com.solbelor.idl.firebase;

import android.util.Log;

import com.solbelor.idl.adjust.AdjustInterface;
import com.unity3d.player.UnityPlayer;

public class Firebase
{
    private static final String UNITY_OBJECT = "GameSDK";
    /**
     * An instance method, unlike the rest of the class; the token goes straight to
     * AdjustInterface.
     */
    public void onNewToken(String token) {
        AdjustInterface.onNewToken(token);
    }


    // ---------------------------------------RemoteConfig BEGIN---------------------------------------
    public static void fetchRemoteConfig(String uniqueName) {
    }

    public static boolean getRemoteConfigBool(String key) {
        return false;
    }

    public static String getRemoteConfigString(String key) {
         return "";
    }
    // ---------------------------------------RemoteConfig END---------------------------------------
    private static void SendUnityMessage(final String methodName,final String message)
    {
        // The Runnable captures methodName and message, which is why both parameters are final.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
             @Override
             public void run()
             {
                 Log.i("Unity", "SendUnityMessage " + methodName + " " + message);
                 UnityPlayer.UnitySendMessage(UNITY_OBJECT, methodName, message);
             }
        });
    }
}
