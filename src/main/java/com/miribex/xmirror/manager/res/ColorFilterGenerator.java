package com.miribex.xmirror.manager.res;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters for the gradient overlay.
 */
public class ColorFilterGenerator {

    // Luminance weights of red, green and blue; the rotation keeps this sum of a colour.
    private static final double LUM_R = 0.213;
    private static final double LUM_G = 0.715;
    private static final double LUM_B = 0.072;

    /**
     * A filter that rotates the hue by the given number of degrees while keeping the luminance.
     * 0 gives the identity, 360 comes back to it.
     */
    public static ColorMatrixColorFilter adjustHue(float value) {
        double angle = Math.toRadians(value);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        double[] m = new double[] {
                LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R),
                LUM_G + cos * (-LUM_G) + sin * (-LUM_G),
                LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B),
                0, 0,

                LUM_R + cos * (-LUM_R) + sin * 0.143,
                LUM_G + cos * (1 - LUM_G) + sin * 0.140,
                LUM_B + cos * (-LUM_B) + sin * (-0.283),
                0, 0,

                LUM_R + cos * (-LUM_R) + sin * (-(1 - LUM_R)),
                LUM_G + cos * (-LUM_G) + sin * LUM_G,
                LUM_B + cos * (1 - LUM_B) + sin * LUM_B,
                0, 0,

                0, 0, 0, 1, 0
        };
        float[] values = new float[20];
        for (int i = 0; i < 20; i++) {
            values[i] = (float) m[i];
        }
        return new ColorMatrixColorFilter(new ColorMatrix(values));
    }
}
