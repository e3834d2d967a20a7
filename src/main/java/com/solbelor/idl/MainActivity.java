/*
 * Hosts the Unity player and passes Android lifecycle events on to static SDK wrapper classes.
 * onCreate hands this activity to GooglePlay, CountlyInterface, AdjustInterface, GooglePlayStore
 * and SDKHelpshift, and Android always runs onCreate before any other callback here, so the
 * wrappers hold the activity before their later hooks run. Countly follows start and stop, Adjust
 * follows resume and pause, GooglePlay follows resume and destroy, and GooglePlayStore is torn
 * down in onDestroy. Activity results and permission results are also offered to GooglePlay.
 */
package com.solbelor.idl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solbelor.idl.adjust.AdjustInterface;
import com.solbelor.idl.billings.google.GooglePlayStore;
import com.solbelor.idl.countly.CountlyInterface;
import com.solbelor.idl.googleplay.GooglePlay;
import com.solbelor.idl.helpshift.SDKHelpshift;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that forwards lifecycle events to the SDK wrappers.
 */
public class MainActivity extends UnityPlayerActivity {

    public static Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("FTCustom", "MainActivity Create");

        GooglePlay.init(this);

        CountlyInterface.init(this);
        AdjustInterface.init(this);

        GooglePlayStore.create(this);

        SDKHelpshift.create(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        CountlyInterface.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

        CountlyInterface.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();

        GooglePlay.onResume();
        AdjustInterface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AdjustInterface.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GooglePlay.cleanup();
        GooglePlayStore.onDestroy();
        Log.d("FTCustom", "MainActivity Destroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // One try covers both calls, so an exception from either is logged and dropped instead of
        // ending the activity; if super throws, GooglePlay never sees the result.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            GooglePlay.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.d("FTCustom", "onActivityResult throw exception");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // A true return means GooglePlay took the request, so super is skipped and Unity's own
        // permission handling never sees that result.
        if (GooglePlay.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

}
