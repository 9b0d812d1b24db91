/*
 * Draws one bitmap stretched to the view's bounds through a single paint that holds alpha, a
 * Porter-Duff transfer mode and a hue color filter, with smoothing forced on by a draw filter. The
 * view owns the bitmap, so replacing or disposing of it recycles the previous one. Whichever
 * setter or onDraw runs first creates the paint.
 */
package com.miribex.xmirror.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miribex.xmirror.imagezoom.IDisposable;
import com.miribex.xmirror.manager.res.ColorFilterGenerator;

/*
 * 专门来显示渐变的ImageView.
 */
public class GradientImageView extends ImageView implements IDisposable {

	Bitmap mBitmap;
	Paint mPaint;
	/**
	 * Paint alpha out of 255, starting at about half.
	 */
	int mAlpha = 127;
	PorterDuffXfermode mPorterDuffXfermode;
	int mHue = 0;
	PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	public GradientImageView(Context context) {
		super(context);
	}

	public GradientImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GradientImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void dispose() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;

	}

	/**
	 * Setting the same bitmap again keeps it; setting a different one recycles the old one, so
	 * callers must not still be using it.
	 */
	public void setImageBitmap(Bitmap bm) {
		if (mBitmap != bm) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
		mBitmap = bm;
		invalidate();
	}

	public Bitmap getImageBitmap() {
		return mBitmap;
	}

	public Paint getLeakPaint() {
		return mPaint;
	}

	public void setPaintXfermode(PorterDuffXfermode xfermode) {
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(mAlpha);
			mPaint.setFilterBitmap(true);
		}
		mPorterDuffXfermode = xfermode;
		mPaint.setXfermode(mPorterDuffXfermode);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A paint created here, like one created by any setter, takes the current mAlpha.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(mAlpha);
			mPaint.setFilterBitmap(true);
		}
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		// ImageView's own drawing is skipped, so only mBitmap appears, stretched to the full view
		// without keeping its aspect ratio.
		if (getWidth() > 0 && getHeight() > 0 && mBitmap != null)
			canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
	}

	public void SetAlpha(int alpha) {
		// The input is halved, so 255 gives 127, the same as the starting alpha.
		mAlpha = (int) (alpha * 0.5f);
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
		}
		mPaint.setAlpha(mAlpha);
		invalidate();
	}

	public void SetHueColorFilter(int value) {
		mHue = value;

		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setAntiAlias(true);
			mPaint.setAlpha(mAlpha);
			mPaint.setFilterBitmap(true);
		}
		mPaint.setColorFilter(ColorFilterGenerator.adjustHue(value));
		invalidate();
	}

}
