/*
 * Working replacement for the outside org.aurona.lib resource library: a named resource whose icon
 * is an image in the app's assets.
 */
package org.aurona.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import org.aurona.lib.bitmap.BitmapUtil;

public class WBRes {
    protected Context context;
    private String name;
    private String iconFileName;

    public void setContext(Context context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    /** The icon decoded from assets, or null when it is absent. */
    public Bitmap getIconBitmap() {
        if (context == null || iconFileName == null) {
            return null;
        }
        return BitmapUtil.getImageFromAssetsFile(context.getResources(), iconFileName);
    }
}
