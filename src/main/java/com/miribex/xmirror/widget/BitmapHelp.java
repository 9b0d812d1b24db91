package com.miribex.xmirror.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Bitmap helpers: a blur and safe recycling.
 */
public class BitmapHelp {

    /**
     * Blurs src with a box blur of the given radius, run across the rows and then down the
     * columns. When canReuseInBitmap is true and src can be changed, src itself is blurred and
     * returned; otherwise a new bitmap is returned and src is left as it was. A radius below 1
     * gives an unblurred picture.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);

        if (radius >= 1) {
            int[] tmp = new int[w * h];
            for (int y = 0; y < h; y++) {
                boxBlurLine(pixels, tmp, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                boxBlurLine(tmp, pixels, x, w, h, radius);
            }
        }

        Bitmap out;
        if (canReuseInBitmap && src.isMutable()) {
            out = src;
        } else {
            out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel of one line with the radius pixels on either side, channel by
     * channel. The line has len pixels, the first at start, each stride after the one before;
     * pixels past either end repeat the end pixel.
     */
    private static void boxBlurLine(int[] in, int[] out, int start, int stride, int len, int radius) {
        int div = radius * 2 + 1;
        int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + clamp(i, len) * stride];
            sumA += p >>> 24;
            sumR += (p >> 16) & 0xff;
            sumG += (p >> 8) & 0xff;
            sumB += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            out[start + i * stride] = ((sumA / div) << 24) | ((sumR / div) << 16)
                    | ((sumG / div) << 8) | (sumB / div);

            // Slide the window one pixel on: drop its first pixel, take in the next one.
            int leaving = in[start + clamp(i - radius, len) * stride];
            int entering = in[start + clamp(i + radius + 1, len) * stride];
            sumA += (entering >>> 24) - (leaving >>> 24);
            sumR += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            sumG += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            sumB += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        if (i < 0) {
            return 0;
        }
        if (i >= len) {
            return len - 1;
        }
        return i;
    }

    /**
     * Takes the bitmap out of the view, clears the view and recycles the bitmap.
     */
    public static void recycleImageView(ImageView imageView) {
        Bitmap bmp = null;
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        }
        imageView.setImageDrawable(null);
        recycleBmp(bmp);
    }

    /**
     * Recycles bmp unless it is null or already recycled.
     */
    public static void recycleBmp(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
}
