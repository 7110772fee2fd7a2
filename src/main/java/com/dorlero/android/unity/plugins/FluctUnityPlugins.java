/*
 * Bridges Unity script calls to Android ad views: banner views are kept per caller object id,
 * placed inside full-screen FrameLayout containers laid over the activity, then shown or
 * destroyed, and a single interstitial is created, shown and dismissed. Every method that touches
 * views posts its work to the UI thread with runOnUiThread, so the two maps and the interstitial
 * field are only read and written there. A banner needs create first, which sets the shared
 * context, then SetFrame or SetPosition, which builds its container, then Show, which attaches it.
 * Interstitial status codes are passed back to the Unity GameObject named by
 * FluctInterstitialViewStartCallback.
 */
package com.dorlero.android.unity.plugins;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import jp.co.dorlero.android.fluct.jar.FluctInterstitial;
import jp.co.dorlero.android.fluct.jar.FluctView;

/**
 * One instance holds all banner and interstitial state; its methods return at once and do their
 * view work later on the UI thread, so a call's effect is not yet visible when it returns.
 */
public class FluctUnityPlugins {
    private final String TAG = "FluctUnityPlugins";
    /**
     * Used to build views and read screen density; either create method sets it on the caller's
     * thread and the posted runnables read it, so frame, position and show calls depend on an
     * earlier create.
     */
    private Context mContext;
    private String mCallbackObject;
    /**
     * An id gets at most one view, since create skips ids already present; this map and the
     * container map share the same keys.
     */
    private HashMap<Integer, FluctView> mHashMapFluctView = new HashMap<Integer, FluctView>();
    /**
     * Built by SetFrame or SetPosition, attached to the activity by Show, and removed together
     * with the view on destroy.
     */
    private HashMap<Integer, FrameLayout> mHashMapFrameLayout = new HashMap<Integer, FrameLayout>();
    private FluctInterstitial mFluctInterstitial;
    /**
     * The one callback object is reused for every interstitial instance, so re-creating the
     * interstitial keeps status going to the same place.
     */
    private FluctInterstitialCallback mInterstitialCallback = new FluctInterstitialCallback();
    
    /**
     * Bit flags the caller combines with OR to pick a placement; checkGravity turns each set bit
     * into the matching android.view.Gravity value.
     */
    private final int GRAVITYLEFT = 0x0001;
    private final int GRAVITYTOP = 0x0002;
    private final int GRAVITYRIGHT = 0x0004;
    private final int GRAVITYBOTTOM = 0x0008;
    private final int GRAVITYCENTERVERTICAL = 0x0010;
    private final int GRAVITYCENTERHORIZONTAL = 0x0020;

    /**
     * FluctBannerViewCreate. 広告View GameObjectの生成時に呼ばれるメソッドです. <br/>
     * Fluctから取得したMediaIDをセットし、FluctView生成を行います。
     * @param context unityActivity
     * @param objectId C# GameObject Hash Code
     * @param mediaId media id
     */
    public void FluctBannerViewCreate(final Context context, final int objectId, final String mediaId) {
        // mContext is replaced on every call, even when the id already has a view, while mediaId
        // only matters when a new view is built.
        Log.d(TAG, "FluctBannerViewCreate : FluctMediaId is " + mediaId);
    	mContext = context;

    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
    	    public void run() {
    	        Log.v(TAG, "FluctBannerViewCreate run : objectId is " + objectId);

                // A repeated create for the same id keeps the existing view and ignores the new
                // mediaId.
                FluctView fluctView = mHashMapFluctView.get(objectId);
                Log.v(TAG, "FluctBannerViewCreate : fluctView is " + fluctView);
                if (fluctView == null) {
                    fluctView = new FluctView(mContext, mediaId);
                    mHashMapFluctView.put(objectId, fluctView);
                    Log.v(TAG, "FluctBannerViewCreate : fluctView is " + fluctView);
                }
            }

        });
    }

    /**
     * FluctBannerViewDestroy. 広告Viewを破棄します。<br/>
     * FluctViewを非表示にしてdestroyを行い、FluctViewとFrameLayoutの紐付けを削除します。
     * @param objectId C# GameObject Hash Code
     */
    public void FluctBannerViewDestroy(final int objectId) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                FluctView fluctView = mHashMapFluctView.get(objectId);

                // An unknown or already destroyed objectId does nothing. The FrameLayout entry is
                // removed together with the view and taken off the activity, so a later create and
                // SetFrame build a new container.
                if (fluctView != null) {
                    // The view is hidden and destroyed before its entries are removed; it stays a
                    // child of its container, which is then detached from the activity as a whole.
                    fluctView.setVisibility(View.GONE);
                    fluctView.destroy();
                    mHashMapFluctView.remove(objectId);
                    FrameLayout frameLayout = mHashMapFrameLayout.remove(objectId);
                    if (frameLayout != null && frameLayout.getParent() != null) {
                        ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                    }
                }

            }
        });
    }

    /**
     * FluctBannerViewExist. ログ出力のみ行います。<br/>
     * @param objectId
     */
    public void FluctBannerViewExist(int objectId) {
        // Only logs; it neither checks nor reports whether a view exists for objectId.
        Log.d(TAG, "FluctBannerViewExist : ");
    }

    /**
     * FluctBannerViewSetMediaID. 渡されたMediaIDのログ出力のみ行います。<br/>
     * @param objectId C# GameObject Hash Code
     * @param mediaId
     */
    public void FluctBannerViewSetMediaID(int objectId, final String mediaId) {
        // Only logs; an existing view keeps the mediaId it was created with.
        Log.d(TAG, "FluctBannerViewSetMediaID : FluctMediaId is " + mediaId);
    }

    /**
     * FluctBannerViewSetFrame.　指定の座標に配置する場合に利用するメソッドです。<br/>
     * 座標とサイズを指定して、広告ViewのLayoutParamsを設定します。
     * @param objectId C# GameObject Hash Code
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void FluctBannerViewSetFrame(int objectId, final float x, final float y, final float width, final float height) {
        // x, y, width and height are in density-independent units and are scaled to pixels below.
        Log.d(TAG, "FluctBannerViewSetFrame : x:[" + x + "] y:[" + y + "] width:" + width + "] height[" + height + "]");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout frameLayout = mHashMapFrameLayout.get(objectId);

                //FrameLayoutを新規生成
                if (frameLayout == null) {
                    // The container fills its parent, so the banner's margins are measured from
                    // the top-left corner of the area it covers.
                    frameLayout = new FrameLayout(mContext);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT );
                    frameLayout.setLayoutParams(flp);
                    mHashMapFrameLayout.put(objectId, frameLayout);
                }

                // Example: at a density of 2.0, width 320 and height 50 give a 640 by 100 pixel
                // banner and x 10 gives a 20 pixel left margin; the int casts drop any fraction.
                float density = mContext.getResources().getDisplayMetrics().density;

                //LayoutParamsの新規生成
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * density),(int)(height * density));
                // Only left and top margins are set and no gravity is given, so the banner sits at
                // the container's top-left, offset by them.
                params.setMargins((int)(x * density), (int)(y * density), 0, 0);

                FluctView fluctView = mHashMapFluctView.get(objectId);

                if (fluctView != null) {
                    // If the view is not yet in its container the params stay on the view and are
                    // used when Show adds it; an id with no view still gets a container.
                    fluctView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * FluctBannerViewSetPosition. bottomAlignedModeにて利用する座標指定用のメソッドになります。<br/>
     *
     * @param objectId
     * @param width
     * @param height
     * @param position
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void FluctBannerViewSetPosition(int objectId,
                                           final float width,
                                           final float height,
                                           final int position,
                                           final float left,
                                           final float top,
                                           final float right,
                                           final float bottom) {
        // Unlike SetFrame, every call here re-applies MATCH_PARENT params to the container,
        // whether it is new or already exists.
        Log.d(TAG, "FluctBannerViewSetPosition : width is " + width);
        Log.d(TAG, "FluctBannerViewSetPosition : height is " + height);
        Log.d(TAG, "FluctBannerViewSetPosition : position is " + position);
        Log.d(TAG, "FluctBannerViewSetPosition : left is " + left);
        Log.d(TAG, "FluctBannerViewSetPosition : top is " + top);
        Log.d(TAG, "FluctBannerViewSetPosition : right is " + right);
        Log.d(TAG, "FluctBannerViewSetPosition : bottom is " + bottom);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                FrameLayout frameLayout = mHashMapFrameLayout.get(objectId);


                // Same dp-to-pixel scaling as SetFrame, but all four margins are scaled, so right
                // and bottom margins count when the gravity anchors the banner to those edges.
                float density = mContext.getResources().getDisplayMetrics().density;

                //FrameLayoutを新規生成
                if (frameLayout == null) {
                    frameLayout = new FrameLayout(mContext);
                    mHashMapFrameLayout.put(objectId, frameLayout);
                }
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT );
                frameLayout.setLayoutParams(flp);

                //LayoutParamsの新規生成
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(width * density),(int)(height * density));
                params.setMargins(  (int)(left * density),
                        (int)(top * density),
                        (int)(right * density),
                        (int)(bottom * density));

                // Example: position 0x0002 | 0x0004 = 6 gives Gravity.TOP | Gravity.RIGHT; a
                // result of 0 leaves params.gravity at its default.
                int gravity = checkGravity(position);

                if (gravity != 0) {
                    params.gravity = gravity;
                }

                FluctView fluctView = mHashMapFluctView.get(objectId);


                if (fluctView != null) {

                    fluctView.setLayoutParams(params);
                }

            }
        });

    }

    /**
     * FluctBannerViewShow.　FrameLayoutをContentViewに追加してFluctViewを配置し、VISIBLEにして表示状態にします。
     * @param objectId
     */
    public void FluctBannerViewShow(int objectId) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // An id with no view is ignored, even if it has a container.
                FluctView fluctView = mHashMapFluctView.get(objectId);


                if (fluctView != null) {

                    FrameLayout frameLayout = mHashMapFrameLayout.get(objectId);
                    if (frameLayout != null){
                        // The container is only attached to the activity here, once: a second show
                        // keeps it and the view where they are. A view whose frame was never set by
                        // SetFrame or SetPosition has no FrameLayout, so nothing is shown.
                        if (frameLayout.getParent() == null) {
                            UnityPlayer.currentActivity.addContentView(frameLayout, new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                            // The view is added with the params SetFrame or SetPosition left on
                            // it; later frame or position calls change the attached view in place.
                            frameLayout.addView(fluctView);
                        }
                        // Set on each show, repeats included; no other line in this class makes a
                        // banner visible.
                        fluctView.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

    }

    /**
     * FluctBannerViewDismiss.　渡されたMediaIDのログ出力のみ行います。
     * @param objectId
     */
    public void FluctBannerViewDismiss(int objectId, final String mediaId) {
        // Only logs; the banner stays attached and visible, and FluctBannerViewDestroy is what
        // hides and removes it.
        Log.d(TAG, "FluctBannerViewDismiss : FluctMediaId is " + mediaId);
    }


    /**
     * bottomAlignedModeの配置先を指定するgravityを呼び出し側から受け取るint値を元に
     * Nativeで利用できる定数に変換します。<br>
     *
     * @param gravity 呼び出し側から送られてくる定数
     * @return nativeで利用できる定数
     */
    private int checkGravity(int gravity){
        // Each flag is tested on its own, so a combined value yields several Gravity bits; for
        // example 0x0001 | 0x0002 = 3 yields Gravity.TOP (48) with Gravity.LEFT (3), which is 51.
        Log.d(TAG,"checkGravity : gravity is " + gravity);
        // Bits outside the six flags are ignored, and 0 is returned when none of them is set.
        int funcGravity = 0;

        if ((gravity & GRAVITYTOP) == GRAVITYTOP) {
            Log.v(TAG," checkGravity TOP");
            funcGravity += Gravity.TOP;
        }

        if ((gravity & GRAVITYBOTTOM) == GRAVITYBOTTOM) {
            Log.v(TAG,"checkGravity BOTTOM ");
            funcGravity += Gravity.BOTTOM;
        }

        if ((gravity & GRAVITYLEFT) == GRAVITYLEFT) {
            Log.v(TAG,"checkGravity LEFT");
            funcGravity |= Gravity.LEFT;
        }

        if ((gravity & GRAVITYRIGHT) == GRAVITYRIGHT) {
            Log.v(TAG,"checkGravity RIGHT");

            funcGravity |= Gravity.RIGHT;
        }

        if ((gravity & GRAVITYCENTERVERTICAL) == GRAVITYCENTERVERTICAL) {
            Log.v(TAG,"checkGravity CenterVertival");
            funcGravity |= Gravity.CENTER_VERTICAL;
        }

        if ((gravity & GRAVITYCENTERHORIZONTAL) == GRAVITYCENTERHORIZONTAL) {
            Log.v(TAG,"checkGravity CenterHorizontal");
            funcGravity += Gravity.CENTER_HORIZONTAL;
        }

        return funcGravity;
    }



    /**
     * FluctInterstitialViewCreate.　Interstitialの生成時に呼ばれるメソッドです.<br/>
     * Fluctから取得したMediaIDをセットし、FluctInterstitial生成を行います。
     * @param context unityActivity
     * @param mediaId media id
     */
    public void FluctInterstitialViewCreate(final Context context, final String mediaId) {
        // mContext is shared with the banner methods, so this call also changes the context later
        // banner views are built with.
        Log.d(TAG, "FluctInterstitialViewCreate : FluctMediaId is " + mediaId);
        mContext = context;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Only the first create since start or since the last destroy builds an instance;
                // later calls ignore mediaId.
                if (mFluctInterstitial == null) {
                    Log.v(TAG,"FluctInterstitialViewCreate : new FluctInterstitial");
                    // An empty mediaId selects the constructor that takes no media id.
                    if ("".equals(mediaId)){
                        mFluctInterstitial = new FluctInterstitial(mContext);
                    } else {
                        mFluctInterstitial = new FluctInterstitial(mContext, mediaId);
                    }
                }
                if (mFluctInterstitial != null) {
                    Log.v(TAG,"FluctInterstitialViewCreate : mFluctInterstitial " + mFluctInterstitial);
                    // The callback is attached again on every call, including when the instance
                    // already existed.
                    mFluctInterstitial.setFluctInterstitialCallback(mInterstitialCallback);
                }

            }

        });
    }

    /**
     * FluctInterstitialViewStartCallback.　コールバック送信先のGameObject名を設定します。
     * @param callbackObject
     */
    public void FluctInterstitialViewStartCallback(String callbackObject) {
        // The name is read each time a status arrives, so it can be set or changed after the
        // interstitial exists.
        Log.d(TAG, "FluctInterstitialViewStartCallback :" );
        mCallbackObject = callbackObject;
    }

    /**
     * FluctInterstitialViewShow.　Interstitialの表示を行います。
     * @param hexColor
     */
    public void FluctInterstitialViewShow(final String hexColor) {
        Log.d(TAG, "FluctInterstitialViewShow :" );

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Without an earlier create this does nothing.
                if (mFluctInterstitial != null) {
                    Log.v(TAG, "FluctInterstitialViewShow : call showIntersitialAd");
                    // An empty string means no colour is passed. Otherwise the text is read as
                    // base-16 digits with no prefix, for example "FF0000" gives 16711680; eight
                    // digits fill all 32 bits, so "FF000000" gives 0xFF000000.
                    if (hexColor.equals("")) {
                        mFluctInterstitial.showIntersitialAd();
                    } else {
                        // Parsing as a long first lets values above 7FFFFFFF be read before the
                        // narrowing cast keeps their low 32 bits.
                        int color = (int) Long.parseLong(hexColor,16);
                        mFluctInterstitial.showIntersitialAd(color);
                    }
                }
            }

        });
    }

    /**
     * FluctInterstitialViewDestroy.　Interstitialの破棄を行います。
     */
    public void FluctInterstitialViewDestroy() {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // After this, the next create builds a new instance.
                if (mFluctInterstitial != null) {
                    mFluctInterstitial.dismissIntersitialAd();
                    // The callback is detached before the reference is dropped so this instance no
                    // longer reports through the shared callback.
                    mFluctInterstitial.setFluctInterstitialCallback(null);
                    mFluctInterstitial = null;
                }
            }
        });
    }

    /**
     * A non-static inner class, so it reads the outer mCallbackObject at the moment each status
     * arrives.
     */
    private final class FluctInterstitialCallback implements FluctInterstitial.FluctInterstitialCallback {
        @Override
        public void onReceiveAdInfo(int status) {
            Log.d(TAG, "onReceiveAdInfo : status is " + status);
            // The status goes as decimal text to the method CallbackValue on the GameObject named
            // in mCallbackObject; status 0, for example, arrives as "0".
            UnityPlayer.UnitySendMessage(mCallbackObject, "CallbackValue", Integer.toString(status));

        }
    }
}
