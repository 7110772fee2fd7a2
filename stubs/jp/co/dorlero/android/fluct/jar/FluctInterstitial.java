// Stand-in for the ad SDK's interstitial, with only the members the plugin calls. In a game, the SDK
// supplies this class; here the ad is a plain full-screen Dialog filled with one opaque colour.
// Statuses reported to the callback: 1 when the ad is shown, 2 when it is closed.
package jp.co.dorlero.android.fluct.jar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class FluctInterstitial {
    private static final int STATUS_SHOWN = 1;
    private static final int STATUS_CLOSED = 2;

    public interface FluctInterstitialCallback {
        void onReceiveAdInfo(int status);
    }

    private final Context mContext;
    private FluctInterstitialCallback mCallback;
    private Dialog mDialog;

    public FluctInterstitial(Context context) {
        mContext = context;
    }

    public FluctInterstitial(Context context, String mediaId) {
        this(context);
    }

    /** Sets the callback that receives each status; null detaches it. */
    public void setFluctInterstitialCallback(FluctInterstitialCallback callback) {
        mCallback = callback;
    }

    public void showIntersitialAd() {
        showIntersitialAd(Color.DKGRAY);
    }

    /** Shows the ad filled with rgb, given as 0xRRGGBB with no alpha. */
    public void showIntersitialAd(int rgb) {
        dismissIntersitialAd();
        View fill = new View(mContext);
        fill.setBackgroundColor(0xFF000000 | rgb);
        mDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(fill);
        mDialog.show();
        report(STATUS_SHOWN);
    }

    public void dismissIntersitialAd() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            report(STATUS_CLOSED);
        }
    }

    private void report(int status) {
        if (mCallback != null) {
            mCallback.onReceiveAdInfo(status);
        }
    }
}
