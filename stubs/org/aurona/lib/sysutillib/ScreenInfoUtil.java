/*
 * Working replacement for the outside org.aurona.lib system utilities: screen size and dp/px
 * conversion from the display metrics.
 */
package org.aurona.lib.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfoUtil {

    /** The screen width in pixels. */
    public static int screenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** The screen height in dp, rounded. */
    public static int screenHeightDp(Context context) {
        return px2dip(context, metrics(context).heightPixels);
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    /** Pixels to dp, rounded. */
    public static int px2dip(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
