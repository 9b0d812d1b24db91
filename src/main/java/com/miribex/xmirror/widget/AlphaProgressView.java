/*
 * Draws a circular gauge: a translucent dark disc, a pale half-ring on the left, a white arc over
 * that ring sized by the progress value, and the value as centred text. setProgress stores the
 * value and requests a redraw. onDraw recomputes every rectangle from the current view size, so a
 * resize needs no extra call.
 */
package com.miribex.xmirror.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.aurona.lib.sysutillib.ScreenInfoUtil;

/**
 * 弧形进度条
 */
public class AlphaProgressView extends View
{

    private int strokeWidth = 7;

    private int progress;

    private Paint solidPaint;

    private Paint troughPaint;

    private Paint posPaint;

    private Paint textPaint;

    private RectF solidRect;

    private RectF strokeRect;

    private Rect boundsRect;

    public AlphaProgressView(Context context)
    {
        super(context);

        // The 7 dp default becomes pixels here, before the stroke paints below read it.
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
        // The ring is inset by half the stroke so the stroke's outer edge meets the view border.
        // The disc is inset by a full stroke so it sits inside the ring.
        strokeRect.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, getWidth() - strokeWidth / 2,
                       getHeight() - strokeWidth / 2);

        canvas.drawArc(solidRect, 0, 360, true, solidPaint);

        canvas.drawArc(strokeRect, 90, 180, false, troughPaint);

        // Maps 0..100 onto 0..180 degrees, starting at the bottom (90) and sweeping clockwise
        // through the left. For example, progress 50 gives 90 degrees and ends at the left middle.
        int pos = progress * 180 / 100;
        canvas.drawArc(strokeRect, 90, pos, false, posPaint);

        textPaint.setTextSize(getWidth() / 3);
        String text = progress + "";
        textPaint.getTextBounds(text, 0, text.length(), boundsRect);

        // Subtracting the bounds' left and top turns the box position into a drawing origin, so
        // the glyphs sit visually centred. Top is negative above the baseline.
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
