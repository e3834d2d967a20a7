// Stand-in for the Unity engine's player (the engine is not rebuilt): it prints each message that
// the game would receive and keeps them in order.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent to the game, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println("Unity <- " + line);
        messages.add(line);
    }
}
