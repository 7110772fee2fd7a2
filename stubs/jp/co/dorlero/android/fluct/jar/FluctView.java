// Stand-in for the ad SDK's banner view, with only the members the plugin calls. In a game, the SDK
// supplies this class; here the banner is a plain solid placeholder, so that a shown banner is seen.
package jp.co.dorlero.android.fluct.jar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class FluctView extends View {
    public FluctView(Context context, String mediaId) {
        super(context);
        setBackgroundColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    /** Releases the ad; the placeholder has only its colour to release. */
    public void destroy() {
        setBackground(null);
    }
}
