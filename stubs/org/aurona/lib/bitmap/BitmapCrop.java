/*
 * Working replacement for the outside org.aurona.lib bitmap kit: centre crops.
 */
package org.aurona.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapCrop {

    /**
     * Returns a new w x h bitmap of the largest centred region of src that has the w:h aspect,
     * scaled to w x h. src is left as it is.
     */
    public static Bitmap cropCenterScaleBitmap(Bitmap src, int w, int h) {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int cropW = srcW;
        int cropH = srcH;
        if ((long) srcW * h > (long) srcH * w) {
            cropW = Math.max(1, Math.round((float) srcH * w / h));
        } else {
            cropH = Math.max(1, Math.round((float) srcW * h / w));
        }
        int x = (srcW - cropW) / 2;
        int y = (srcH - cropH) / 2;
        Matrix matrix = new Matrix();
        matrix.postScale((float) w / cropW, (float) h / cropH);
        Bitmap result = Bitmap.createBitmap(src, x, y, cropW, cropH, matrix, true);
        if (result == src) {
            result = BitmapUtil.copyOf(src);
        }
        return result;
    }
}
