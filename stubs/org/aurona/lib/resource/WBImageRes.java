/*
 * Working replacement for the outside org.aurona.lib resource library: a resource with an image
 * in the app's assets besides its icon.
 */
package org.aurona.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import org.aurona.lib.bitmap.BitmapUtil;

public class WBImageRes extends WBRes {
    private String imageFileName;

    public interface OnResImageLoadListener {
        void onImageLoadFinish(Bitmap bmp);

        void onImageLoadFaile();
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    /** A new bitmap of the image, or null when it is absent. */
    public Bitmap getLocalImageBitmap() {
        if (context == null || imageFileName == null) {
            return null;
        }
        return BitmapUtil.getImageFromAssetsFile(context.getResources(), imageFileName);
    }

    /** Loads the image and reports it; a missing image is reported as a failure. */
    public void getImageBitmap(Context context, OnResImageLoadListener listener) {
        if (this.context == null) {
            this.context = context;
        }
        Bitmap bmp = getLocalImageBitmap();
        if (listener == null) {
            return;
        }
        if (bmp != null) {
            listener.onImageLoadFinish(bmp);
        } else {
            listener.onImageLoadFaile();
        }
    }
}
