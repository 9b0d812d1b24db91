/*
 * Shows one bitmap twice side by side in a square area, with the right copy mirrored, and lets a
 * horizontal drag reshape both copies through one of three effects. setMainWidth must come before
 * setBitmap, because setBitmap sizes both halves from that width and scales the bitmap to fit.
 * setSelectIndex picks the effect. Drags move hueOffset within 0..360, and toHue turns it into a
 * factor from 0 to 1 that resetMatrix sends to a matrix or a mesh warp on both image views. A
 * progress view follows the finger while dragging, and getOutputImage paints both halves into one
 * square bitmap.
 */
package com.miribex.xmirror.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miribex.xmirror.widget.BitmapHelp;
import com.miribex.xmirror.widget.HueProgressView;
import com.miribex.xmirror.widget.MatrixHelper;
import com.miribex.xmirror.activity.R;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.sysutillib.PreferencesUtil;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class DeformationView extends RelativeLayout {
	/**
	 * Drag position in pixels. 180 maps to factor 0.5, the point where each effect in resetMatrix
	 * switches branch.
	 */
	private float hueOffset = 180;
	private Context mContext;
	private int posViewWidth;
	private Point posViewPoint;
	private GestureDetector touchDetector;
	
	private int mMatrixIndex;// 效果构建类型index
	private int lyMainWidth;// 界面显示区宽度
	private float mScale;// 适配显示比例
	private int mSrcWidth;// 适配后显示宽度
	private int mSrcHeight;// 适配后显示高度
	private Bitmap src;
	private RelativeLayout topViewLayout;
	private Bitmap promptBmp;

	public void setMainWidth(int w) {
		lyMainWidth = w;
	}

	public DeformationView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public DeformationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_deformation, this, true);
		imageView1 = (DeformationImageView) findViewById(R.id.imageView1);
		imageView2 = (DeformationImageView) findViewById(R.id.imageView2);
		setTouchView();
	
		topViewLayout = new RelativeLayout(mContext);
		LayoutParams topLy = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		topViewLayout.setLayoutParams(topLy);
		this.addView(topViewLayout);
        // The prompt overlay shows only until the first touch stores this key.
        if (PreferencesUtil.get(getContext(), ".temp", "deformation_color_prompt") == null) {
			promptBmp = BitmapUtil.getImageFromAssetsFile(getResources(), "prompt/lr.png");
			 if (promptBmp != null && !promptBmp.isRecycled()) {
					Drawable d = new BitmapDrawable(promptBmp);
					topViewLayout.setBackgroundDrawable(d);
			 }
		}
	}

	public void setTouchView() {
		touchDetector = new GestureDetector(mContext, new MyGestureDetectorListener());
		posViewPoint = new Point();

		// The progress view is a square a quarter of the screen width on each side.
		posViewWidth = ScreenInfoUtil.screenWidth(mContext) / 4;
		hPosView = new HueProgressView(mContext);
		LayoutParams lp2 = new LayoutParams(posViewWidth, posViewWidth);
		this.addView(hPosView, lp2);
		hPosView.setVisibility(View.INVISIBLE);
	}

	private HueProgressView hPosView;
	private DeformationImageView imageView1;
	private DeformationImageView imageView2;

	public void setImageViewParam(int width, int height) {
		int baseWidth = lyMainWidth / 2;

		// Each half is half the area wide, with height kept in proportion. For lyMainWidth 1000
		// and a 600×800 image: baseWidth 500, h 666, mScale ≈ 0.833, topMargin 167.
		int h = (int) ((height / (width * 1.0f)) * baseWidth);

		// Height is capped at the square's side, while the width stays baseWidth.
		if (h > lyMainWidth) {
			h = lyMainWidth;
		}
		mSrcWidth = baseWidth;
		mSrcHeight = h;
		mScale = mSrcWidth * 1.0f / width;

		LayoutParams ly1 = (LayoutParams) imageView1.getLayoutParams();
		LayoutParams ly2 = (LayoutParams) imageView2.getLayoutParams();

		ly1.width = baseWidth;
		ly1.height = h;
		ly1.leftMargin = 0;
		ly1.topMargin = (lyMainWidth - h) / 2;

		ly2.width = baseWidth;
		ly2.height = h;
		ly2.leftMargin = baseWidth;
		ly2.topMargin = (lyMainWidth - h) / 2;
	}

	public void dispose() {
		BitmapHelp.recycleImageView(imageView1);
		BitmapHelp.recycleImageView(imageView2);
	}

	public void setBitmap(Bitmap bmp) {
		// The previous bitmap is recycled here, so it must not be used after a new one is set.
		BitmapHelp.recycleBmp(src);
		src = bmp;
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		setImageViewParam(width, height);
		Matrix matrix = new Matrix();
		matrix.postScale(mScale, mScale);
		// src becomes a copy already scaled to display size, so both views start with an identity
		// matrix. At scale 1 createBitmap hands back bmp itself, so a copy is made instead.
		src = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		if (src == bmp) {
			src = bmp.copy(bmp.getConfig(), true);
		}

		imageView1.setImageBitmap(src);
		imageView2.setImageBitmap(src);

		imageView1.setMirror(false);
		// Only the second view mirrors, so the pair reads as a reflection across the middle.
		imageView2.setMirror(true);

		imageView1.setScaleType(ImageView.ScaleType.MATRIX);
		imageView2.setScaleType(ImageView.ScaleType.MATRIX);
		imageView1.setImageMatrix(new Matrix());
		imageView2.setImageMatrix(new Matrix());
	}

	/**
	 * Sets the starting shape for the new effect: 0 calls resetMatrix0(1), 2 calls
	 * resetMatrix4(1), and 1 calls warp(−0.6), because (0.8 − 0.5)·−2 = −0.6. hueOffset is left
	 * unchanged.
	 */
	public void setSelectIndex(int index) {
		mMatrixIndex = index;
		if (index != 1) {
			resetMatrix(0);
		} else {
			resetMatrix(0.8f);
		}
	}

	/**
	 * Splits 0..1 at 0.5 into two halves, each rescaled to a magnitude from 0 to 1. For index 0,
	 * 0.25 gives resetMatrix0(0.5) and 0.75 gives resetMatrix1(0.5). For 1 and 2 the upper half
	 * turns negative, so 0 gives 1, 0.5 gives 0 and 1 gives −1. Any other index changes nothing.
	 */
	public void resetMatrix(float rotateFactor) {
		if (mMatrixIndex == 0) {
			if (rotateFactor < 0.5f) {
				resetMatrix0(1 - rotateFactor * 2);
			} else {
				resetMatrix1((rotateFactor - 0.5f) * 2);
			}
		} else if (mMatrixIndex == 1) {
			if (rotateFactor < 0.5f) {
				resetMatrix2_3(1 - rotateFactor * 2);
			} else {
				resetMatrix2_3((rotateFactor - 0.5f) * -2);
			}
		} else if (mMatrixIndex == 2) {
			if (rotateFactor < 0.5f) {
				resetMatrix4(1 - rotateFactor * 2);
			} else {
				resetMatrix4((rotateFactor - 0.5f) * -2);
			}
		}
	}

	public void resetMatrix0(float rotateFactor) {
		Matrix matrix = MatrixHelper.getMatrixRightToSmall(rotateFactor, mSrcWidth, mSrcHeight);
		imageView1.setDef(false);
		imageView2.setDef(false);
		imageView1.setImageMatrix(matrix);
		imageView2.setImageMatrix(matrix);
	}

	public void resetMatrix1(float rotateFactor) {
		Matrix matrix = MatrixHelper.getMatrixLeftToSmall(rotateFactor, mSrcWidth, mSrcHeight);
		imageView1.setDef(false);
		imageView2.setDef(false);
		imageView1.setImageMatrix(matrix);
		imageView2.setImageMatrix(matrix);
	}

	public void resetMatrix2_3(float rotateFactor) {
		// setDef(true) rebuilds each rest grid from the current bitmap, so every warp starts from
		// the undeformed mesh.
		imageView1.setDef(true);
		imageView2.setDef(true);

		// Reset first, because warp only raises the value; otherwise the shrink from a stronger
		// earlier warp would stay.
		imageView1.resetMaxScaleValue();
		imageView2.resetMaxScaleValue();
		imageView1.warp(rotateFactor);
		imageView2.warp(rotateFactor);
	}

	public void resetMatrix4(float rotateFactor) {
		Matrix matrix = MatrixHelper.getMatrixRotate(rotateFactor, mSrcWidth, mSrcHeight);
		imageView1.setDef(false);
		imageView2.setDef(false);
		imageView1.setImageMatrix(matrix);
		imageView2.setImageMatrix(matrix);
	}
	
	private int posViewOffset = 20;

	private void setPosLocation(float xGes, float yGes) {
		// Centers the indicator vertically on the finger and places it 20 pixels to its left. A
		// position that would push it past the top, bottom or left edge keeps the previous value.
		if (yGes > posViewWidth / 2 && yGes < getHeight() - posViewWidth / 2) {
			posViewPoint.y = (int) yGes - posViewWidth / 2;
		}
		if (xGes > posViewWidth + posViewOffset) {
			posViewPoint.x = (int) xGes - posViewWidth- posViewOffset;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
        if (PreferencesUtil.get(getContext(), ".temp", "deformation_color_prompt") == null) {
        	PreferencesUtil.save(getContext(), ".temp", "deformation_color_prompt", "yes");
			topViewLayout.setBackgroundColor(Color.TRANSPARENT);
			if (promptBmp != null && !promptBmp.isRecycled()) {
				promptBmp.recycle();
				promptBmp = null;
			}
		}
		// The event's coordinates are local to this view, so the rectangle is too.
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		if (rect.contains(event.getX(), event.getY())) {
			setPosLocation(event.getX(), event.getY());
			touchDetector.onTouchEvent(event);
			// Lifting the finger ends the drag: the direction lock is released and the indicator
			// is hidden.
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				scrollDriLock = false;
				hPosView.setVisibility(View.INVISIBLE);
			}
			
		}
		// Always true, so this view keeps getting the rest of each gesture.
		return true;
	}
	
	private void toTouchHue(){
		toHue();
    	if (hPosView.getVisibility() != View.VISIBLE) {
    		hPosView.setVisibility(View.VISIBLE);
         }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)hPosView.getLayoutParams();
        lp.leftMargin = posViewPoint.x;
        lp.topMargin = posViewPoint.y;
        hPosView.setLayoutParams(lp);
    	// Progress in percent; for example, hueOffset 90 shows 25.
    	hPosView.setProgress((int) (hueOffset * 100 / 360f));
    }
	public void toHue() {
		// Clamps the drag value to 0..360 before it is turned into a factor.
		if (hueOffset < 0) {
			hueOffset = 0;
		}
		if (hueOffset > 360) {
			hueOffset = 360;
		}
		resetMatrix(hueOffset / 360f);
	}

	public void resetHue() {
		hueOffset = 180;
	}

	public class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (null == e1 || null == e2 || null == mContext) {
				return false;
			}

			// Until locked, a drag counts only after either axis has moved at least 5dp from the
			// down point. It then stays locked until the finger lifts.
			final int minDistance = ScreenInfoUtil.dip2px(mContext, 5);

			if (!scrollDriLock) {
				if (Math.abs(e2.getX() - e1.getX()) < minDistance && Math.abs(e2.getY() - e1.getY()) < minDistance) {
					return false;
				}
			}
			if (!scrollDriLock) {

				// The first move past the threshold fixes the direction: horizontal when the x
				// step is larger than the y step. Vertical drags are then ignored until release.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					driFlag = false;
					scrollDriLock = true;
				} else {
					driFlag = true;
					scrollDriLock = true;
				}
			}
			if (!driFlag) {
				// distanceX is the previous x minus the current x, so dragging right by 10 pixels
				// raises hueOffset by 10.
				hueOffset += -distanceX;
				toTouchHue();
			}
			return false;
		}

	}


	public Bitmap getOutputImage(int squaresize) {

		Paint paint = new Paint();
		Bitmap result = Bitmap.createBitmap(squaresize, squaresize, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		// Each half is scaled from display size to squaresize. With mSrcWidth 500 in a 1000-pixel
		// area and squaresize 1080, the left half is 540 wide and the right half fills 540 to
		// 1080.
		int width = (int) ((mSrcWidth * 1.f / lyMainWidth) * squaresize);
		int height = (int) ((mSrcHeight * 1.f / lyMainWidth) * squaresize);
		int marginTop = (squaresize - height) / 2;

		Bitmap b1 = imageView1.getDisplayBitmap();
		Bitmap b2 = imageView2.getDisplayBitmap();

		if (b1 != null && !b1.isRecycled())
			c.drawBitmap(b1, null, new Rect(0, marginTop, width, marginTop + height), paint);
		if (b2 != null && !b2.isRecycled())
			c.drawBitmap(b2, null, new Rect(width, marginTop, squaresize, marginTop + height), paint);
		return result;
	}

	/**
	 * Resets the same state as lifting the finger, for callers outside touch handling.
	 */
	public void clearPosView() {
		scrollDriLock = false;
		if (hPosView != null) {
			hPosView.setVisibility(View.INVISIBLE);
		}
	}

	// 控制变量：是否滑动事件滑动锁
	private boolean scrollDriLock = false;
	// 滑动方向：true表示纵向滑动，false表示横向滑动（调整效果）
	private boolean driFlag = false;

}
