/*
 * Draws a bitmap either through the view's image matrix or as a 20×20 mesh that bulges or pinches
 * around its center, and can mirror it left to right. setDef(true) builds the rest grid through
 * initVerts. warp moves each vertex away from that grid by a factor and redraws. warp reads the
 * grid, so setDef or initVerts must run after setImageBitmap and before it. warp also raises
 * maxScaleValue, and onDraw and getDisplayBitmap shrink the mesh by that value.
 */
package com.miribex.xmirror.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DeformationImageView extends ImageView {

    private Bitmap src;
    private final int WIDTH = 20;
    private final int HEIGHT = 20;
    /**
     * 21 × 21 = 441 vertices, each with an x and a y slot in verts and orig.
     */
    private final int COUNT = (WIDTH + 1) * (HEIGHT + 1);
    private final float[] verts = new float[COUNT * 2];
    private final float[] orig = new float[COUNT * 2];
    /**
     * Half the bitmap diagonal, the greatest distance of any vertex from the center; initVerts
     * sets it and warp uses it.
     */
    float R;

    private boolean isDef = false;// 是否变形显示
    private boolean isMirror = false;// 是否镜像显示

    private float maxScaleValue = 1f;// 适配显示最大比例

    public DeformationImageView(Context context) {
        super(context);
    }

    public DeformationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initVerts() {
        if (src == null || src.isRecycled())
            return;

        float bitmapWidth = src.getWidth();
        float bitmapHeight = src.getHeight();
        final float[] verts = this.verts;
        final float[] orig = this.orig;

        R = (float) (Math.sqrt(bitmapHeight * bitmapHeight + bitmapWidth * bitmapWidth) / 2);

        int by = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = bitmapHeight * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = bitmapWidth * x / WIDTH;

                // set origin point to middle, normal is left-top,
                // better using middle when deforming
                orig[by * 2 + 0] = verts[by * 2 + 0] = fx - bitmapWidth / 2;
                orig[by * 2 + 1] = verts[by * 2 + 1] = fy - bitmapHeight / 2;

                by++;
            }
        }

    }

    public void warp(float rotateFactor) {
        float bitmapWidth = src.getWidth() / 2;
        float bitmapHeight = src.getHeight() / 2;

        final float[] verts = this.verts;
        final float[] orig = this.orig;

        float fxLast = 0, fyLast = 0;
        for (int i = 0; i < COUNT * 2; i += 2) {
            float fx, fy;
            float tmpFx = orig[i + 0], tmpFy = orig[i + 1];

            // Distance from the center. For the central vertex it is 0, so xRate becomes NaN, but
            // both of its coordinates are 0, so the sign checks below keep its diffs at 0.
            float r = (float) Math.sqrt(tmpFx * tmpFx + tmpFy * tmpFy);

            // sin(πr/2R)·R is at least r on [0, R] and equals r at both ends, so corners stay put
            // and middle vertices move outward. Example: for a 300×400 bitmap, R = 250, and the
            // right-edge midpoint (150, 0) gets toR ≈ 237.8.
            float toR = (float) Math.PI * r / (2 * R);
            toR = (float) (Math.sin(toR) * R);

            float xRate = toR / r;
            fxLast = xRate * tmpFx;
            fyLast = xRate * tmpFy;

            // with rotateFactor 0 the left and right edge is vertical,
            // and the top and bottom edge is horizontal;
            // the diff of each point is scaled by rotateFactor.

            float diffXRate = 0;
            float diffYRate = 0;

            // The gained distance takes the original sign, so a positive factor pushes outward and
            // a negative one pulls inward. With factor 0.8 the example x becomes 150 + 0.8·87.8 ≈
            // 220.2.
            if (tmpFx != 0)
                diffXRate = (Math.abs(Math.abs(fxLast) - Math.abs(tmpFx))) * (tmpFx / Math.abs(tmpFx));

            if (tmpFy != 0)
                diffYRate = (Math.abs(Math.abs(fyLast) - Math.abs(tmpFy))) * (tmpFy / Math.abs(tmpFy));

            fx = tmpFx + rotateFactor * diffXRate;
            fy = tmpFy + rotateFactor * diffYRate;

            // Moves the origin back to the top-left for drawBitmapMesh: 220.2 + 150 = 370.2, which
            // is past the 300-pixel width.
            fx += bitmapWidth;

            fy += bitmapHeight;
            verts[i + 0] = fx;
            verts[i + 1] = fy;
            // Only vertex 100 (row 4, column 16 of the 21-wide grid) feeds maxScaleValue. Like r,
            // its distance is measured from the bitmap's center, so factor 0 gives 1.
            if (r > 0 && i == 200) {
                float lastR = (float) Math.hypot(fx - bitmapWidth, fy - bitmapHeight);
                float s = lastR / r;
                if (s > maxScaleValue)
                    maxScaleValue = s;
            }
        }
        invalidate();
    }

    /**
     * warp only ever raises maxScaleValue, so reset it before each warp to get the value for that
     * factor alone.
     */
    public void resetMaxScaleValue() {
        maxScaleValue = 1f;
    }

    private Matrix mMatrix;

    public void setDef(boolean b) {
        isDef = b;
        if (isDef) {
            initVerts();
        }
    }

    public void setMirror(boolean b) {
        isMirror = b;
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        src = bmp;
        super.setImageBitmap(bmp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isMirror) {
            // Scaling y by −1 and then rotating 180° gives a horizontal flip about the center.
            canvas.scale(1.0f, -1.0f, getWidth() / 2, getHeight() / 2);
            canvas.rotate(180, getWidth() / 2, getHeight() / 2);
        }
        if (isDef) {
            if (maxScaleValue > 1f) {
                canvas.scale(1f / maxScaleValue, 1f / maxScaleValue, getWidth() / 2, getHeight() / 2);
            }
            // The vertices are in bitmap pixels from the top-left, so the mesh is drawn at the
            // view's origin and the image matrix does not apply.
            canvas.drawBitmapMesh(src, WIDTH, HEIGHT, verts, 0, null, 0, null);
        } else {
            super.onDraw(canvas);
        }

    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Kept so that getDisplayBitmap redraws the non-mesh state with the same matrix.
        mMatrix = matrix;
    }

    /**
     * Renders the current state into a new bitmap the size of src, which must be set. The pivots
     * for mirror and scale are the bitmap's center, as the view's are in onDraw.
     */
    public Bitmap getDisplayBitmap() {
        Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas canvas = new Canvas(bmp);
        if (isMirror) {
            canvas.scale(1.0f, -1.0f, src.getWidth() / 2, src.getHeight() / 2);
            canvas.rotate(180, src.getWidth() / 2, src.getHeight() / 2);
        }
        if (isDef) {

            if (maxScaleValue > 1f) {
                canvas.scale(1f / maxScaleValue, 1f / maxScaleValue, src.getWidth() / 2, src.getHeight() / 2);
            }
            canvas.drawBitmapMesh(src, WIDTH, HEIGHT, verts, 0, null, 0, null);
        } else {
            canvas.drawBitmap(src, mMatrix, p);
        }
        return bmp;
    }
}
