/*
 * Builds android Matrix objects for a w by h area. Two methods produce a perspective that shrinks
 * the right or the left edge about its centre, as if that edge recedes in depth. The third rotates
 * about the centre and then enlarges. Each public method first calls init, which replaces the
 * shared static matrix and arrays, so every returned Matrix is a new object that later calls leave
 * untouched.
 */
package com.miribex.xmirror.widget;

import android.graphics.Matrix;

public class MatrixHelper
{
    /**
     * Four corner points as x,y pairs. setPolyToPoly is passed half this count.
     */
    private static final int POINTS_NUMBER = 8;
    /**
     * Acts as the viewer distance in the similar-triangle scale: larger values make the same depth
     * shrink the edge less.
     */
    private static final int DEPTH_CONSTANT = 1500;//必须大于0.
    private static Matrix matrix;
    private static float[] srcPoly;
    private static float[] dstPoly;
    private static float translateFactor;


    public static void init()
    {
        matrix = new Matrix();
        srcPoly = new float[POINTS_NUMBER];
        dstPoly = new float[POINTS_NUMBER];
    }


    public static Matrix getMatrixRightToSmall(float rotateFactor, int w, int h)
    {
        init();

        translateFactor = 1 - rotateFactor;//递减
        //求出右边矩形的边线高度
        float translateWidth = w * translateFactor;
        float translateWidthPerfoldsquare = translateWidth * translateWidth;
        // deepth is how far the edge recedes when a panel of width w projects to translateWidth.
        // Example: w=400, h=600, rotateFactor 0.4 gives translateWidth 240 and deepth 320. That
        // makes scaleFactor about 0.824, so the right edge spans about 52.7 to 547.3. rotateFactor
        // 0 gives the identity.
        float deepth = (float)Math.sqrt(w * w - translateWidthPerfoldsquare);
        //相似三角形 h * DEPTH_CONSTANT = scaleHeight * deepth + scaleHeight * DEPTH_CONSTANT
        float scaleFactor = DEPTH_CONSTANT / (DEPTH_CONSTANT + deepth) ;
        float scaleWidth = w ;
        float scaleHeight = h * scaleFactor;
        float topScalePoint = (h - scaleHeight) / 2;
        float bottomScalePoint = topScalePoint + scaleHeight;
        // Corners run top-left, bottom-left, top-right, bottom-right in both arrays, so each maps
        // to its counterpart.
        srcPoly[0] = 0;
        srcPoly[1] = 0;


        srcPoly[2] = 0;
        srcPoly[3] = h;

        srcPoly[4] = w;
        srcPoly[5] = 0;

        srcPoly[6] = w;
        srcPoly[7] = h;

        dstPoly[0] = 0;
        dstPoly[1] = 0;

        dstPoly[2]   = dstPoly[0];
        dstPoly[3] = h;

        dstPoly[4] = scaleWidth;
        dstPoly[5] = topScalePoint;

        dstPoly[6] = dstPoly[4];
        dstPoly[7] = bottomScalePoint;

        // True only when w is not positive; the identity matrix from init is then returned.
        if (dstPoly[4] <= dstPoly[0])
        {
            return matrix;
        }
        else
        {
            matrix.reset();
            matrix.setPolyToPoly(srcPoly, 0, dstPoly, 0, POINTS_NUMBER / 2);
            return matrix;
        }

    }

    public static Matrix getMatrixLeftToSmall(float rotateFactor, int w, int h)
    {
        init();

        translateFactor = 1 - rotateFactor;//递减
        //求出右边矩形的边线高度
        float translateWidth = w * translateFactor;
        float translateWidthPerfoldsquare = translateWidth * translateWidth;
        float deepth = (float)Math.sqrt(w * w - translateWidthPerfoldsquare);
        //相似三角形 h * DEPTH_CONSTANT = scaleHeight * deepth + scaleHeight * DEPTH_CONSTANT
        float scaleFactor = DEPTH_CONSTANT / (DEPTH_CONSTANT + deepth) ;
        float scaleWidth = w ;
        float scaleHeight = h * scaleFactor;
        float topScalePoint = (h - scaleHeight) / 2;
        float bottomScalePoint = topScalePoint + scaleHeight;
        srcPoly[0] = 0;
        srcPoly[1] = 0;


        srcPoly[2] = 0;
        srcPoly[3] = h;

        srcPoly[4] = w;
        srcPoly[5] = 0;

        srcPoly[6] = w;
        srcPoly[7] = h;

        // Mirror case: the left edge shrinks about its centre and the right edge keeps full
        // height.
        dstPoly[0] = 0;
        dstPoly[1] = topScalePoint;

        dstPoly[2]   = dstPoly[0];
        dstPoly[3] = bottomScalePoint;

        dstPoly[4] = scaleWidth;
        dstPoly[5] = 0;

        dstPoly[6] = dstPoly[4];
        dstPoly[7] = h;

        if (dstPoly[4] <= dstPoly[0])
        {
            return matrix;
        }
        else
        {
            matrix.reset();
            matrix.setPolyToPoly(srcPoly, 0, dstPoly, 0, POINTS_NUMBER / 2);
            return matrix;
        }

    }

    public static Matrix getMatrixRotate( float rotateFactor, int w, int h)
    {
        init();
        matrix.postRotate(30 * rotateFactor, w / 2, h / 2);
        if (w < h)
        {
            float alpha = Math.abs(rotateFactor) * 30;
            float bate = (float)(Math.atan((float)w / h) / Math.PI * 180);

            float total = (float)((alpha + bate) * Math.PI / 180);
            // bate is the angle between the diagonal and the longer side h. ww is the rotated
            // diagonal's extent along the width, and ratio compares it with w. abs makes negative
            // factors scale alike. Example: w=300, h=400, rotateFactor 1 gives total about 66.87
            // degrees, ww about 459.8 and ratio about 1.53. Factor 0 gives ratio 1.
            float ww = (float)(Math.sin(total) * Math.sqrt(w * w + h * h));
            float ratio = Math.abs(ww / w);
            matrix.postScale(ratio, ratio, w / 2, h / 2);
        }
        else
        {

            float alpha = Math.abs(rotateFactor) * 30;
            float bate = (float)(Math.atan((float)h / w) / Math.PI * 180);
            float total = (float)((alpha + bate) * Math.PI / 180);
            // Same calculation with width and height swapped, since here h is the shorter or equal
            // side.
            float hh = (float)(Math.sin(total) * Math.sqrt(w * w + h * h));

            float ratio = Math.abs(hh / h);
            matrix.postScale(ratio, ratio, w / 2, h / 2);
        }

        return matrix;
    }

}
