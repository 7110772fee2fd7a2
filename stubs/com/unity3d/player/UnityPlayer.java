// Stand-in for the Unity engine's UnityPlayer, with only the members the plugin calls. In a game,
// Unity supplies this class; here the host (the example or a test) sets currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Unity would call methodName on the named GameObject; here the message is logged under the tag Unity. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
