/*
 * Working replacement for the outside org.aurona.lib bitmap kit: decoding from assets and scaling.
 */
package org.aurona.lib.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

public class BitmapUtil {

    /** Decodes the asset at path, or returns null when it is absent or cannot be decoded. */
    public static Bitmap getImageFromAssetsFile(Resources res, String path) {
        try {
            InputStream in = res.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns a new bitmap of src scaled so that its shorter side is size. */
    public static Bitmap sampeMinZoomFromBitmap(Bitmap src, int size) {
        int w = src.getWidth();
        int h = src.getHeight();
        float scale = (float) size / Math.min(w, h);
        int newW = Math.max(1, Math.round(w * scale));
        int newH = Math.max(1, Math.round(h * scale));
        Bitmap result = Bitmap.createScaledBitmap(src, newW, newH, true);
        if (result == src) {
            result = copyOf(src);
        }
        return result;
    }

    /**
     * Stretches src to w x h and rotates it by degrees. src is recycled when recycleSrc is set and
     * the result is another bitmap.
     */
    public static Bitmap zoomImg(Bitmap src, int w, int h, boolean recycleSrc, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) w / src.getWidth(), (float) h / src.getHeight());
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (recycleSrc && result != src) {
            src.recycle();
        }
        return result;
    }

    /** A new mutable copy of src. */
    static Bitmap copyOf(Bitmap src) {
        Bitmap.Config config = src.getConfig();
        return src.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
    }
}
