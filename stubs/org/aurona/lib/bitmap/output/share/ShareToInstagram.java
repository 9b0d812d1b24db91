/*
 * Working replacement for the outside org.aurona.lib share kit: sends a picture to Instagram.
 */
package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareToInstagram {
    /** The package of Instagram. */
    private static final String PACKAGE = "com.instagram.android";

    /**
     * Sends bmp as a JPEG to Instagram; a toast tells when it is not installed.
     *
     * The only caller passes a bare true. Read from the kit's class names (ShareToNoTagApp is the
     * one for apps without a tag), the flag asks to add the app's tag to the post. Instagram takes
     * no caption from a send intent, so the flag is accepted and unused.
     */
    public static void shareImage(Activity activity, Bitmap bmp, boolean withTag) {
        ShareUtil.shareImage(activity, PACKAGE, bmp);
    }
}
