/*
 * Working replacement for the outside org.aurona.lib bitmap kit: receives a decoded picture, or
 * null when it could not be decoded.
 */
package org.aurona.lib.bitmap;

import android.graphics.Bitmap;

public interface OnBitmapCropListener {
    void onBitmapCropFinish(Bitmap bmp);
}
