/*
 * Working replacement for the outside org.aurona.lib share kit: sends a picture to any app.
 */
package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareToNoTagApp {

    /** Sends bmp as a JPEG through a chooser of every app that takes a picture. */
    public static void shareImage(Activity activity, Bitmap bmp) {
        ShareUtil.shareImage(activity, null, bmp);
    }

    /** Sends bmp as a JPEG to the app pkg; a toast tells when it is not installed. */
    public static void shareImage(Activity activity, String pkg, Bitmap bmp) {
        ShareUtil.shareImage(activity, pkg, bmp);
    }
}
