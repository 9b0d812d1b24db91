/*
 * Working replacement for the outside org.aurona.lib share kit: sends a picture to Weibo.
 */
package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareToWeibo {
    /** The package of Weibo. */
    private static final String PACKAGE = "com.sina.weibo";

    /** Sends bmp as a JPEG to Weibo; a toast tells when it is not installed. */
    public static void shareImage(Activity activity, Bitmap bmp) {
        ShareUtil.shareImage(activity, PACKAGE, bmp);
    }
}
