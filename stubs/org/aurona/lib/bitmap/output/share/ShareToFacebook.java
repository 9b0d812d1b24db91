/*
 * Working replacement for the outside org.aurona.lib share kit: sends a picture to Facebook.
 */
package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareToFacebook {
    /** The package of Facebook. */
    private static final String PACKAGE = "com.facebook.katana";

    /** Sends bmp as a JPEG to Facebook; a toast tells when it is not installed. */
    public static void shareImage(Activity activity, Bitmap bmp) {
        ShareUtil.shareImage(activity, PACKAGE, bmp);
    }
}
