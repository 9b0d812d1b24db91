/*
 * Draws the same circular gauge: a dark disc, a pale left half-ring, a progress arc and centred
 * numeric text. Here the progress arc is painted with a vertical blue-yellow-red gradient.
 * setProgress stores the value and requests a redraw. onDraw recomputes the geometry from the
 * current size on each pass, except the gradient, which is built once on the first draw that finds
 * it null.
 */
package com.miribex.xmirror.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class HueProgressView extends View
{

    private int strokeWidth = 7;

    private int progress;

    private Paint solidPaint;

    private Paint troughPaint;

    private Paint posPaint;

    private Paint textPaint;

    private RectF solidRect;

    private RectF strokeRect;
    
    /**
     * Created lazily in onDraw because its length is the view height, known only after layout.
     * Once set it is never rebuilt, so a later height change keeps the first gradient span.
     */
    private LinearGradient lg;

    private Rect boundsRect;

    public HueProgressView(Context context)
    {
        super(context);

        strokeWidth = ScreenInfoUtil.dip2px(getContext(), strokeWidth);

        solidPaint = new Paint();
        solidPaint.setColor(Color.rgb(55, 55, 55));
        solidPaint.setAlpha(122);
        solidPaint.setStyle(Paint.Style.FILL);
        solidPaint.setAntiAlias(true);

        troughPaint = new Paint();
        troughPaint.setColor(Color.WHITE);
        troughPaint.setAlpha(130);
        troughPaint.setStyle(Paint.Style.STROKE);
        troughPaint.setStrokeWidth(strokeWidth);
        troughPaint.setAntiAlias(true);

        posPaint = new Paint();
        posPaint.setColor(Color.WHITE);
        posPaint.setStyle(Paint.Style.STROKE);
        posPaint.setStrokeWidth(strokeWidth);
        posPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        solidRect = new RectF();
        strokeRect = new RectF();
        boundsRect = new Rect();
    }


    @Override
	protected void onDraw(Canvas canvas)
    {
        solidRect.set(0 + strokeWidth, 0 + strokeWidth, getWidth() - strokeWidth,
                      getHeight() - strokeWidth);
        strokeRect.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, getWidth() - strokeWidth / 2,
                       getHeight() - strokeWidth / 2);

        canvas.drawArc(solidRect, 0, 360, true, solidPaint);

        //绘制一种彩色的渐变效果
        if (lg == null)
        {
            int[] colors = new int[3];
            colors[0] = Color.rgb(43, 153, 255);
            colors[1] = Color.rgb(246, 203, 5);
            colors[2] = Color.rgb(255, 34, 23);
            // Null positions space the three colours evenly from y=0 to the height: blue at the
            // top, yellow in the middle, red at the bottom. Since the arc starts at the bottom,
            // low values show red and full progress reaches blue.
            lg = new LinearGradient(0, 0, 0, getHeight(), colors, null, Shader.TileMode.REPEAT);
            posPaint.setShader(lg);
        }

        canvas.drawArc(strokeRect, 90, 180, false, troughPaint);

        // Progress 100 sweeps the whole 180 degree trough. Integer arithmetic truncates, so 33
        // gives 59 degrees.
        int pos = progress * 180 / 100;
        canvas.drawArc(strokeRect, 90, pos, false, posPaint);

        textPaint.setTextSize(getWidth() / 3);
        String text = progress + "";
        textPaint.getTextBounds(text, 0, text.length(), boundsRect);

        float x = (getWidth() - boundsRect.width()) / 2 - boundsRect.left ;
        float y = (getHeight() - boundsRect.height()) / 2 - boundsRect.top;
        canvas.drawText(text, x, y, textPaint);
    }


    public void setProgress(int pos)
    {
        progress = pos;
        invalidate();
    }
}
