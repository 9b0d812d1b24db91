/*
 * Working replacement for the outside org.aurona.lib swap kit: hands a bitmap from one screen to
 * the next.
 */
package org.aurona.lib.swap;

import android.graphics.Bitmap;

public class SwapBitmap {
    /** The bitmap the editor hands to the share screen. */
    public static Bitmap swapOut;
}
