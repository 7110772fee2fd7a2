/*
 * Plays the Unity side of a game session and prints what results. Two banners are placed: one
 * bottom-centred by SetPosition flags 0x0028 at 320 by 50, one by SetFrame at 10, 40 with size 300
 * by 100. An interstitial is then shown in green and destroyed. The main looper is idled before
 * each content child's first view is read as a banner, so their screen positions and sizes can be
 * printed.
 */
package com.dorlero.android.unity.plugins;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the Unity side, as a game's C# script would, and prints what the plugin logs,
 * what Unity receives and where each banner stands. Run it with
 * mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Set before anything logs, so every plugin line and every Unity message is echoed to
        // standard output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        FluctUnityPlugins plugins = new FluctUnityPlugins();

        plugins.FluctBannerViewCreate(activity, 1001, "0000000001");
        plugins.FluctBannerViewSetPosition(1001, 320, 50, 0x0028, 0, 0, 0, 0);
        plugins.FluctBannerViewShow(1001);
        plugins.FluctBannerViewCreate(activity, 1002, "0000000002");
        plugins.FluctBannerViewSetFrame(1002, 10, 40, 300, 100);
        plugins.FluctBannerViewShow(1002);

        plugins.FluctInterstitialViewStartCallback("InterstitialObject");
        plugins.FluctInterstitialViewCreate(activity, "0000000003");
        plugins.FluctInterstitialViewShow("00FF00");
        plugins.FluctInterstitialViewDestroy();

        // Runs the work queued on the main looper, such as layout, so that positions and sizes are
        // set before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View banner = ((ViewGroup) content.getChildAt(i)).getChildAt(0);
            int[] place = new int[2];
            banner.getLocationOnScreen(place);
            System.out.println("banner " + (i + 1) + ": left " + place[0] + ", top " + place[1]
                    + ", width " + banner.getWidth() + ", height " + banner.getHeight());
        }
    }
}
