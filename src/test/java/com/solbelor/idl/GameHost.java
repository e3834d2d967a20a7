package com.solbelor.idl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Plays the Android host for the tests: installs and launches MainActivity, reads the game's messages. */
public final class GameHost {
    /**
     * Clears the game's messages from any earlier launch, grants INTERNET, then takes MainActivity
     * through setup() to the resumed state.
     */
    public static ActivityController<MainActivity> launch() {
        UnityPlayer.messages.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity start() {
        return launch().get();
    }

    /** What the game has received so far, once the main looper has run what was posted to it. */
    public static List<String> messages() {
        // Anything posted to the main looper reaches UnityPlayer only after this idle, so reading
        // the list directly can miss messages.
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.messages;
    }

    /** Sets a bridge's static field back to what a new process starts with. */
    public static void reset(Class<?> bridge, String name, Object value) throws ReflectiveOperationException {
        // Static fields only: set with a null receiver fails on an instance field.
        Field field = bridge.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
