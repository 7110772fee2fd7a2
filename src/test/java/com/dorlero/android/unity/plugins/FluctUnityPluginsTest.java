/*
 * Drives FluctUnityPlugins through its Unity-facing calls inside a Robolectric activity and checks
 * what the calls leave behind. Banner tests read each child of the activity's content as a
 * container holding banners, and read banner placement from FrameLayout.LayoutParams. Interstitial
 * tests read the newest dialog from ShadowDialog and the status lines that the UnityPlayer stub
 * logs under the tag Unity. setUp gives every test a fresh activity and plugin, and sets
 * UnityPlayer.currentActivity before the plugin is built.
 */
package com.dorlero.android.unity.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FluctUnityPluginsTest {
    private Activity activity;
    private FluctUnityPlugins plugins;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        plugins = new FluctUnityPlugins();
    }

    /** The banners in the activity's content, in the order their containers were added. */
    private List<View> shownBanners() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> banners = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // The cast throws ClassCastException if any direct child of content is not a
            // ViewGroup.
            ViewGroup container = (ViewGroup) content.getChildAt(i);
            for (int j = 0; j < container.getChildCount(); j++) {
                banners.add(container.getChildAt(j));
            }
        }
        return banners;
    }

    /**
     * Takes the last banner in the list as the new one, so it relies on Show appending its
     * container after the others; if Show added nothing, get(-1) throws IndexOutOfBoundsException.
     */
    private View showBanner(int objectId) {
        plugins.FluctBannerViewCreate(activity, objectId, "media");
        plugins.FluctBannerViewSetFrame(objectId, 0, 0, 320, 50);
        plugins.FluctBannerViewShow(objectId);
        List<View> banners = shownBanners();
        return banners.get(banners.size() - 1);
    }

    /**
     * Throws ClassCastException if the plugin gave the banner params of another class.
     */
    private FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    private void assertPlaced(View banner, int width, int height, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = params(banner);
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);
        assertEquals(right, params.rightMargin);
        assertEquals(bottom, params.bottomMargin);
    }

    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Each message reads "UnitySendMessage <gameObject> <methodName> <message>", as the stub
        // formats it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private int interstitialColor() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // setBackgroundColor on the stub's fill view gives it a ColorDrawable, which is why this
        // cast holds.
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void bannerCreateMakesOneViewPerObjectIdAndKeepsTheFirst() {
        View first = showBanner(1);
        // The second Create for id 1 must not replace the first view: SetFrame on id 1 still
        // resizes first, to 100 px at the default density of 1.
        plugins.FluctBannerViewCreate(activity, 1, "other");
        plugins.FluctBannerViewSetFrame(1, 0, 0, 100, 20);

        assertEquals(100, params(first).width);
        assertNotSame(first, showBanner(2));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerFrameSizesAndPlacesFromTopLeftInDpTimesDensity() {
        View banner = showBanner(1);
        plugins.FluctBannerViewSetFrame(1, 10, 20, 300, 100);

        // At xhdpi the density is 2, so a frame of 10, 20, 300, 100 becomes width 600, height 200,
        // left margin 20 and top margin 40, with the right and bottom margins left at 0.
        assertPlaced(banner, 600, 200, 20, 40, 0, 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) banner.getParent()).getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerPositionSetsMarginsOnAllSidesAndGravity() {
        View banner = showBanner(1);
        // Flags 0x0028 are 0x0020 | 0x0008, so the gravity is CENTER_HORIZONTAL | BOTTOM. The
        // margins 1, 2, 3, 4 are left, top, right and bottom in dp, which doubles them to 2, 4, 6,
        // 8.
        plugins.FluctBannerViewSetPosition(1, 320, 50, 0x0028, 1, 2, 3, 4);

        assertPlaced(banner, 640, 100, 2, 4, 6, 8);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(banner).gravity);
    }

    @Test
    public void checkGravityTurnsEachFlagIntoItsGravityAndZeroKeepsTheDefault() {
        View banner = showBanner(1);
        int[][] flagToGravity = {
                {0x0001, Gravity.LEFT}, {0x0002, Gravity.TOP}, {0x0004, Gravity.RIGHT},
                {0x0008, Gravity.BOTTOM}, {0x0010, Gravity.CENTER_VERTICAL},
                {0x0020, Gravity.CENTER_HORIZONTAL}, {0, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY}};
        // The loop runs 0 after 0x0020, and gravity comes back UNSPECIFIED_GRAVITY, so each call
        // must set gravity from its own flags and not combine them with the earlier ones.
        for (int[] pair : flagToGravity) {
            plugins.FluctBannerViewSetPosition(1, 320, 50, pair[0], 0, 0, 0, 0);
            assertEquals("flag " + pair[0], pair[1], params(banner).gravity);
        }
    }

    @Test
    public void bannerShowAddsContainerAndMakesViewVisible() {
        plugins.FluctBannerViewCreate(activity, 1, "media");
        // SetPosition stands in for SetFrame here: either one places the banner well enough for
        // Show.
        plugins.FluctBannerViewSetPosition(1, 320, 50, 0, 0, 0, 0, 0);
        plugins.FluctBannerViewShow(1);
        // The second Show must not add a second container.
        plugins.FluctBannerViewShow(1);

        List<View> banners = shownBanners();
        assertEquals(1, banners.size());
        assertEquals(View.VISIBLE, banners.get(0).getVisibility());
    }

    @Test
    public void bannerShowNeedsCreateAndFrameForThatObjectId() {
        plugins.FluctBannerViewCreate(activity, 1, "media");
        // Id 1 has a view but no frame, and id 2 has a frame but no view, so neither Show adds a
        // banner.
        plugins.FluctBannerViewShow(1);
        plugins.FluctBannerViewSetFrame(2, 0, 0, 320, 50);
        plugins.FluctBannerViewShow(2);

        assertTrue(shownBanners().isEmpty());
    }

    @Test
    public void bannerDestroyHidesAndForgetsViewAndContainer() {
        View old = showBanner(1);
        plugins.FluctBannerViewDestroy(1);
        assertEquals(View.GONE, old.getVisibility());
        // The stub's destroy clears the background, so a null background proves destroy was called
        // on the view.
        assertNull(old.getBackground());

        // After Destroy, Show for the id finds nothing to show until Create runs again.
        plugins.FluctBannerViewShow(1);
        assertTrue(shownBanners().isEmpty());

        View renewed = showBanner(1);
        assertNotSame(old, renewed);
        // Create after Destroy makes both a new view and a new container.
        assertNotSame(old.getParent(), renewed.getParent());
        assertEquals(View.VISIBLE, renewed.getVisibility());
    }

    @Test
    public void bannerDestroyOfUnknownObjectIdDoesNothing() {
        View banner = showBanner(1);
        // Destroying an unknown id must leave id 1 shown and still reachable by SetFrame.
        plugins.FluctBannerViewDestroy(2);

        assertEquals(View.VISIBLE, banner.getVisibility());
        plugins.FluctBannerViewSetFrame(1, 0, 0, 100, 20);
        assertEquals(100, params(banner).width);
    }

    @Test
    public void logOnlyCallsWriteTheirLineAndChangeNothing() {
        View banner = showBanner(1);
        // Counts the lines already present, since the earlier calls may log under this tag, and
        // then checks only the three new ones.
        int logs = ShadowLog.getLogsForTag("FluctUnityPlugins").size();
        plugins.FluctBannerViewExist(1);
        plugins.FluctBannerViewSetMediaID(1, "new-media");
        plugins.FluctBannerViewDismiss(1, "new-media");

        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("FluctUnityPlugins");
        assertEquals(logs + 3, lines.size());
        assertEquals("FluctBannerViewExist : ", lines.get(logs).msg);
        assertEquals("FluctBannerViewSetMediaID : FluctMediaId is new-media", lines.get(logs + 1).msg);
        assertEquals("FluctBannerViewDismiss : FluctMediaId is new-media", lines.get(logs + 2).msg);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, shownBanners().size());
    }

    @Test
    public void interstitialCreateKeepsOneInstance() {
        plugins.FluctInterstitialViewCreate(activity, "");
        // An empty string asks for the default colour.
        plugins.FluctInterstitialViewShow("");
        Dialog shown = ShadowDialog.getLatestDialog();
        plugins.FluctInterstitialViewCreate(activity, "media");
        // The dialog shown before the second Create is dismissed here, so the second Create kept
        // the first instance and did not make a new one.
        plugins.FluctInterstitialViewDestroy();

        assertFalse(shown.isShowing());
    }

    @Test
    public void interstitialStatusReachesTheNamedGameObject() {
        // StartCallback comes before Create, and the status still reaches AdObject as
        // CallbackValue with status 1 for shown.
        plugins.FluctInterstitialViewStartCallback("AdObject");
        plugins.FluctInterstitialViewCreate(activity, "media");
        plugins.FluctInterstitialViewShow("");

        assertEquals(List.of("UnitySendMessage AdObject CallbackValue 1"), unityMessages());
    }

    @Test
    public void interstitialShowUsesDefaultColourOrTheHexDigits() {
        plugins.FluctInterstitialViewShow("00FF00");
        // Show before any Create shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        plugins.FluctInterstitialViewCreate(activity, "media");
        plugins.FluctInterstitialViewShow("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int defaultColour = interstitialColor();

        // Each Show makes a new dialog; the stub ORs 0xFF000000 into the digits, so 00FF00 gives
        // opaque green 0xFF00FF00.
        plugins.FluctInterstitialViewShow("00FF00");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0xFF00FF00, interstitialColor());
        assertNotEquals(0xFF00FF00, defaultColour);

        // Eight digits with alpha FF and zero RGB give opaque black 0xFF000000.
        plugins.FluctInterstitialViewShow("FF000000");
        assertEquals(0xFF000000, interstitialColor());
    }

    @Test
    public void interstitialDestroyDismissesDetachesAndDrops() {
        plugins.FluctInterstitialViewStartCallback("AdObject");
        plugins.FluctInterstitialViewCreate(activity, "media");
        plugins.FluctInterstitialViewShow("");
        Dialog shown = ShadowDialog.getLatestDialog();
        plugins.FluctInterstitialViewDestroy();

        assertFalse(shown.isShowing());
        // After Destroy, Show makes no new dialog, so the newest one is still the dismissed one.
        // The status 2 logged below comes from the stub's dismiss.
        plugins.FluctInterstitialViewShow("");
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(List.of("UnitySendMessage AdObject CallbackValue 1",
                "UnitySendMessage AdObject CallbackValue 2"), unityMessages());

        // A new Create after Destroy gives a new instance, which shows a new dialog.
        plugins.FluctInterstitialViewCreate(activity, "media");
        plugins.FluctInterstitialViewShow("");
        assertNotSame(shown, ShadowDialog.getLatestDialog());
    }
}
