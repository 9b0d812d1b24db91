/*
 * Working replacement for the outside org.aurona.lib border kit: a view that draws a border image
 * stretched over itself.
 */
package org.aurona.lib.border.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.aurona.lib.border.res.WBBorderRes;

public class WBBorderViewProcess extends View {
    private Bitmap borderBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public WBBorderViewProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image of res as the border, or none when res is null. On a low-memory device the
     * image is kept at half size; it is stretched over the view either way.
     */
    public void changeRes(WBBorderRes res, boolean isLowMem) {
        recycleBorder();
        if (res != null) {
            Bitmap bmp = res.getLocalImageBitmap();
            if (bmp != null && isLowMem) {
                Bitmap half = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 2),
                        Math.max(1, bmp.getHeight() / 2), true);
                if (half != bmp) {
                    bmp.recycle();
                }
                bmp = half;
            }
            borderBitmap = bmp;
        }
        invalidate();
    }

    /** Frees the border image. */
    public void dispose() {
        recycleBorder();
        invalidate();
    }

    private void recycleBorder() {
        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            borderBitmap.recycle();
        }
        borderBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(borderBitmap, null, dst, paint);
        }
    }
}
