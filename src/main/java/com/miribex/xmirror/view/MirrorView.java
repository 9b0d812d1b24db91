/*
 * Shows one picture in an interactive main view (mainTouchView) and repeats it in up to five
 * ImageViews (m_iv1 to m_iv5), each flipped or rotated so that together they form the mirror
 * layout chosen by LayoutType. The usual order is setPictureImageBitmap to hand over the picture,
 * setLayoutType, then setMirrorStyle or updateMirrorSize, which size the cells through
 * layoutCompose and reload the picture. After that, each bitmap that mainTouchView reports to its
 * move listener goes to setMirrorImageBitmap, which gives every visible copy a matrix. Drags on a
 * copy are turned back into moves of mainTouchView, with the signs flipped to match how that copy
 * mirrors the picture. getOutputImage rebuilds the same composition at export size and then adds
 * the layout overlay, the shape mask from createShapeFinal and the gradient on top.
 */
package com.miribex.xmirror.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miribex.xmirror.imagezoom.MaskScrollImageViewTouch;
import com.miribex.xmirror.manager.res.ShapeRes;
import com.miribex.xmirror.manager.res.TPhotoComposeInfo;
import com.miribex.xmirror.activity.R;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.border.res.WBBorderRes;
import org.aurona.lib.border.view.WBBorderViewProcess;
import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBRes;

/**
 * Recycles each bitmap it keeps in srcBitmap, tmpBmpToRecycleSetMirrorImage, fgBitmap and
 * mShapeFinal when a different one replaces it, and recycles all of these in dispose. A bitmap
 * must not be used elsewhere once it has been handed to this view.
 */
public class MirrorView extends RelativeLayout {

	/**
	 * Aspect ratio for getOutputImage, set through setmRatioW and setmRatioH. The export height is
	 * the width times mRatioH / mRatioW, so both must be positive before an export.
	 */
	private int mRatioW, mRatioH;

	/**
	 * The THREE_* layouts share the two-cell LEFTRIGHT arrangement and add an asset overlay in
	 * setShapeMask. The FOUR* layouts use a 2x2 grid and the SIX* layouts a two-column, three-row
	 * grid; the grid sizes come from layoutCompose.
	 */
	public enum LayoutType {
		LEFTRIGHT, LEFTLEFT, RIGHTLEFT, TOPBOTTOM, BOTTOMTOP, LEFTBOTTOM, TOPRIGHT, TOPTOP, FOURLEFTRIGHT, FOURRIGHTLEFT, FOURTOPBOTTOM, FOURBOTTOMTOP, FOURTOPTOP, FOURBOTTOMBOTTOM, FOURLEFTLEFT, FOURRIGHTRIGHT, SIXLEFTRIGHT, SIXRIGHTLEFT, THREE_HEART, THREE_CIRCLE, THREE_DOUBLE_CIRCLE, THREE_TRIANGLE, THREE_SCREEN, THREE_SHIELD,
	}
	public String m_vOriginalfilename;

	/**
	 * Size last passed to setMirrorStyle or updateMirrorSize. getForwardImage reads the ratio
	 * mWidth / mHeight to choose its shrink factor.
	 */
	int mWidth, mHeight;
	/**
	 * Stays -1 until changeCornerRadius stores a value; getRadius only returns it.
	 */
	private float radius = -1;
	/**
	 * srcBitmap is the picture from setPictureImageBitmap. tmpBmpToRecycleSetMirrorImage is the
	 * last bitmap shown in the copies. fgBitmap is the asset overlay loaded by setForwardImage.
	 */
	Bitmap srcBitmap,tmpBmpToRecycleSetMirrorImage,fgBitmap;
	Bitmap changedsrcBitmap;
	/**
	 * m_iv1 is used by every layout, m_iv2 and m_iv3 only by the four and six layouts, and m_iv4
	 * and m_iv5 only by the six layouts.
	 */
	ImageView m_iv1, m_iv2, m_iv3, m_iv4, m_iv5 ;
	/**
	 * Overlay view that shows either the THREE_* asset (fgBitmap) or the shape mask mShapeFinal,
	 * whichever was set last.
	 */
	ImageView imgShapeMask;

	/**
	 * Set by setMirrorStyle. getFrameWidth dereferences it, so setMirrorStyle must run before
	 * getFrameWidth.
	 */
	TPhotoComposeInfo mComposeInfo;

	float oldDegree;

	LayoutType mlayouttype = LayoutType.LEFTRIGHT;
	/**
	 * The only view that actually moves and zooms the picture. Touches on the copies are forwarded
	 * to it.
	 */
	MaskScrollImageViewTouch mainTouchView;
	int finalRadius;

	/**
	 * Set by setShape. While it is non-null, getOutputImage draws a shape mask over the export,
	 * and createShapeFinal needs it to be non-null.
	 */
	private ShapeRes currentShapeRes;
	/**
	 * Image placed under the shape when groundMode is 2. It must be a WBImageRes, because
	 * createShapeFinal casts it to one.
	 */
	private WBRes currentForeRes;
	/**
	 * mShapeFinal is the finished mask shown in imgShapeMask and reused by getOutputImage.
	 * mShapePattern is the background that createShapeFinal uses when groundMode is neither 1 nor
	 * 2.
	 */
	private Bitmap mShapePattern, mShapeFinal;
	/**
	 * Side length of the square mask that setShape builds for the screen.
	 */
	private int shapeSize = 960;
	/**
	 * When true, createBgImage tiles the background image; when false, it stretches it to the
	 * square.
	 */
	private boolean bgIsTile = true;
	/**
	 * Picks the mask background in createShapeFinal: 1 is plain layerColor, 2 is the
	 * currentForeRes image, and any other value is mShapePattern.
	 */
	private int groundMode = 1;
	public int layerColor = Color.WHITE;

	/**
	 * Asset path of the last THREE_* overlay. getOutputImage reloads it from here.
	 */
	String fgString;

	private GradientView gradientView;

	public Boolean imgExchanger = false;

	/**
	 * Static, so the value set by setShapeAlpha applies to the exported mask of every MirrorView
	 * instance, not only this one.
	 */
	private static int viewAlpha = 255;
	final float DEGREES = 0.0f;
	float degree = DEGREES;
	public boolean bgIsBitmap = false;
	/**
	 * Frame overlay driven by setBorderRes. dispose sets it to null, so setBorderRes must not be
	 * called after dispose.
	 */
	private WBBorderViewProcess mBorderView;
	FrameLayout imgvwlayout;

	public AdapterView.OnItemClickListener mItemlistener;

	/**
	 * Callback that receives every onSizeChanged of this view.
	 */
	public interface OnSizeChanged {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChanged sizeChanged;

	/**
	 * Gesture state shared by the listeners of all copies: 0 when idle, then 1 drag, 2 jump and 3
	 * zoom, the values of the locals in onTouch. mStart is the last finger point used for drag
	 * deltas, and oldDist is the last two-finger spacing used for zoom ratios.
	 */
	int mode = 0;
	PointF mStart = new PointF();
	PointF mMid = new PointF();
	float oldDist = 1f;

	/**
	 * One instance is attached to each copy cell. Because the copies show the picture flipped, a
	 * finger movement on a copy is negated on x, y or both before it reaches mainTouchView, so the
	 * picture follows the finger. For example, in LEFTRIGHT m_iv1 is a horizontal mirror: dragging
	 * 10 px right on it posts a translation of -10 on x.
	 */
	private class ImageViewOnTouchListener implements OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			// Every event on a copy, whatever its action, first reports focus to the listener.
			if (mFocusListener != null) {
				mFocusListener.onFocusChange(true);
			}
			int DRAG = 1;
			int JUMP = 2;
			int ZOOM = 3;
			try {
				// Masking the action strips the pointer index, so the secondary-pointer actions
				// match their plain constants.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						// A first finger always starts a fresh drag from its own point.
						mode = DRAG;
						mStart.set(event.getX(), event.getY());
						return true;
					case MotionEvent.ACTION_POINTER_UP:
						// When one of two fingers lifts, the next move only resynchronises mStart.
						// Without this step the picture would jump by the gap between the two
						// fingers.
						mode = JUMP;
						return true;
					case MotionEvent.ACTION_POINTER_DOWN:
						// Leaving the switch here falls through to the code after it, which
						// records the spacing and switches to ZOOM.
						break;
					case MotionEvent.ACTION_MOVE:
						if (mode == DRAG)
						{
							// In LEFTRIGHT, m_iv1 shows a horizontal mirror, so only the x delta
							// is negated.
							if (mlayouttype == LayoutType.LEFTRIGHT) {
								mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
							} else if (mlayouttype == LayoutType.LEFTLEFT || mlayouttype == LayoutType.TOPTOP) {
								mainTouchView.PostTranslate((event.getX() - mStart.x), (event.getY() - mStart.y));
							} else if (mlayouttype == LayoutType.RIGHTLEFT) {
								mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
							} else if (mlayouttype == LayoutType.TOPBOTTOM) {
								mainTouchView.PostTranslate((event.getX() - mStart.x), (mStart.y - event.getY()));
							} else if (mlayouttype == LayoutType.BOTTOMTOP) {
								mainTouchView.PostTranslate((event.getX() - mStart.x), (mStart.y - event.getY()));
							} else if (mlayouttype == LayoutType.LEFTBOTTOM) {
								mainTouchView.PostTranslate((mStart.x - event.getX()), (mStart.y - event.getY()));
							} else if (mlayouttype == LayoutType.TOPRIGHT) {
								mainTouchView.PostTranslate((mStart.x - event.getX()), (mStart.y - event.getY()));
							} else if (mlayouttype == LayoutType.FOURLEFTRIGHT || mlayouttype == LayoutType.FOURRIGHTLEFT || mlayouttype == LayoutType.FOURTOPBOTTOM || mlayouttype == LayoutType.FOURBOTTOMTOP) {
								if (v == m_iv1) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								} else if (v == m_iv2) {
									mainTouchView.PostTranslate((event.getX() - mStart.x), (mStart.y - event.getY()));
								} else if (v == m_iv3) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (mStart.y - event.getY()));
								}
							} else if (mlayouttype == LayoutType.FOURLEFTLEFT || mlayouttype == LayoutType.FOURRIGHTRIGHT) {
								if (v == m_iv1 || v == m_iv3) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								} else if (v == m_iv2) {
									mainTouchView.PostTranslate((event.getX() - mStart.x), (event.getY() - mStart.y));
								}
							} else if (mlayouttype == LayoutType.FOURTOPTOP || mlayouttype == LayoutType.FOURBOTTOMBOTTOM) {
								if (v == m_iv1) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								} else if (v == m_iv2) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								} else if (v == m_iv3) {
									mainTouchView.PostTranslate((event.getX() - mStart.x), (event.getY() - mStart.y));
								}
							} else if (mlayouttype == LayoutType.SIXLEFTRIGHT || mlayouttype == LayoutType.SIXRIGHTLEFT) {
								if (v == m_iv1) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								} else if (v == m_iv2) {
									mainTouchView.PostTranslate((event.getX() - mStart.x), (event.getY() - mStart.y));
								} else if (v == m_iv3) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								} else if (v == m_iv3) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								} else if (v == m_iv4) {
									mainTouchView.PostTranslate((event.getX() - mStart.x), (event.getY() - mStart.y));
								} else if (v == m_iv5) {
									mainTouchView.PostTranslate((mStart.x - event.getX()), (event.getY() - mStart.y));
								}
							}
							// Resetting the start makes each move post only its increment. For
							// example, moves at x = 105 and then 110 after a down at 100 post 5
							// and 5 rather than 5 and 10.
							mStart.set(event.getX(), event.getY());
						}


						// After a finger lifts, take the remaining finger's point as the new start
						// without moving, then carry on dragging.
						if (mode == JUMP)
						{
							mode = DRAG;
							mStart.set(event.getX(), event.getY());
							break;
						}

						if (mode == ZOOM)
						{
							// The zoom factor is the ratio of the new spacing to the previous one.
							// For example, 150 / 100 gives Zoom(1.5). Storing newDist afterwards
							// keeps each step relative to the last one.
							float newDist = spacing(event);

							float scale = newDist / oldDist;
							if (event.getPointerCount() > 1) {
								mainTouchView.Zoom(scale);
							} else {
								// With a single pointer left, zooming turns back into dragging.
								mode = DRAG;
							}

							oldDist = newDist;
							return true;
						}
						break;
					default:
						// Up, cancel and any other action are consumed without touching mode or
						// mStart.
						return true;
				}
				// remember the two-finger distance, angle and midpoint for zooming
				oldDist = spacing(event);
				oldDegree = rotation(event);
				// Reached after a second finger goes down, and also after each move handled in
				// DRAG mode. A second pointer found during a drag therefore switches to ZOOM here.
				mode = ZOOM;
				midPoint(mMid, event);
			} catch (Exception exception) {
				System.out.println("error:" + exception.getMessage());
			}
			return true;
		}
	}

	/**
	 * Receives the mask built by createShapeFinal, or null when the shape image fails to load.
	 */
	public interface OnShapeFinishedListener {
		void onXorImage(Bitmap fore);
	}

	/**
	 * Takes ownership of bmp. A previous, different srcBitmap is first detached from mainTouchView
	 * and then recycled, so the view never draws a recycled bitmap. Passing the same bitmap again
	 * keeps it alive.
	 */
	public void setPictureImageBitmap(Bitmap bmp)
	{
		if (bmp != srcBitmap && srcBitmap != null && !srcBitmap.isRecycled()){
			mainTouchView.setImageBitmap(null);
			srcBitmap.recycle();
			srcBitmap = null;
		}
		// filtredBmp is recycled and cleared, so later reloads fall back to the new srcBitmap.
		if (filtredBmp != null && filtredBmp != srcBitmap && !filtredBmp.isRecycled()){
			filtredBmp.recycle();
			filtredBmp = null;
		}
		filtredBmp = null;

		srcBitmap = bmp;
		mainTouchView.setImageBitmap(bmp, true, null, 2.5f);
	}



	/**
	 * When non-null, this bitmap is shown instead of srcBitmap by
	 * setPictureImageBitmap(LayoutType), setMirrorStyle and updateMirrorSize.
	 */
	private Bitmap filtredBmp;



	/**
	 * Clears mainTouchView through setImageBitmapWithStatKeep, reloads the current picture for
	 * mlayouttype, then redraws.
	 */
	private void setFilterBitmapNoReset(Bitmap bmp)
	{
		mainTouchView.setImageBitmapWithStatKeep(null);
		setPictureImageBitmap(mlayouttype, true);
		mainTouchView.invalidate();
	}

	/**
	 * Told onFocusChange(true) on every touch on a copy and on every click reported by
	 * mainTouchView.
	 */
	public OnfocusChangedListener mFocusListener;


	public interface OnfocusChangedListener {
		void onFocusChange(boolean hasFocus);
	}

	/**
	 * Each constructor stores the context and calls initView. No other method works before
	 * initView has found the child views.
	 */
	public MirrorView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public MirrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MirrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	Context mContext;

	/**
	 * Releases every bitmap this view holds, along with the border resource.
	 */
	public void dispose() {
		if (mBorderView != null) {
			// The border view drops its resource before being disposed.
			mBorderView.changeRes(null, false);
			mBorderView.dispose();
		}
		mBorderView = null;

		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
		}
		srcBitmap = null;

		mainTouchView.setImageBitmap(changedsrcBitmap, true, null, 2.5f);

		if (changedsrcBitmap != null && !changedsrcBitmap.isRecycled()) {
			changedsrcBitmap.recycle();
		}
		changedsrcBitmap = null;

		if (tmpBmpToRecycleSetMirrorImage != null && !tmpBmpToRecycleSetMirrorImage.isRecycled()) {
			tmpBmpToRecycleSetMirrorImage.recycle();
		}
		tmpBmpToRecycleSetMirrorImage = null;

		if (filtredBmp != null && filtredBmp != srcBitmap && !filtredBmp.isRecycled()){
			filtredBmp.recycle();
		}
		filtredBmp = null;

		// The mask view is cleared before its bitmap is recycled, so it never draws a recycled
		// bitmap.
		imgShapeMask.setImageBitmap(null);
		if (mShapeFinal != null && !mShapeFinal.isRecycled()) {
			mShapeFinal.recycle();
		}
		mShapeFinal = null;
		if (mShapePattern != null && !mShapePattern.isRecycled()) {
			mShapePattern.recycle();
		}
		mShapePattern = null;
	}

	/**
	 * Reloads the current picture into mainTouchView without the state-keeping flag.
	 */
	public void setPictureImageBitmap(LayoutType layoutType)
	{
		setPictureImageBitmap(layoutType, false);
	}

	private void setPictureImageBitmap(LayoutType layoutType, boolean isKeepStat)
	{
		// Prefers filtredBmp over srcBitmap. If neither is usable, nothing changes, and the mirror
		// flags also stay as they were.
		Bitmap oper_bmp = srcBitmap;
		if (filtredBmp != null)
		{
			oper_bmp = filtredBmp;
		}

		if (oper_bmp == null || oper_bmp.isRecycled()) {
			return;
		}

		// Both flags are cleared first, so a layout with no case below shows the picture
		// unflipped.
		mainTouchView.setIsHorizontalMirror(false);
		mainTouchView.setIsVerticalMirror(false);

		Matrix matrix = new Matrix();
		if (layoutType == LayoutType.FOURRIGHTLEFT || mlayouttype == LayoutType.FOURBOTTOMBOTTOM || mlayouttype == LayoutType.FOURRIGHTRIGHT) {
			mainTouchView.setIsHorizontalMirror(true);
		} else if (layoutType == LayoutType.FOURTOPBOTTOM) {
			// FOURTOPBOTTOM flips the main picture vertically, and FOURBOTTOMTOP flips it both
			// ways.
			mainTouchView.setIsVerticalMirror(true);
		} else if (layoutType == LayoutType.FOURBOTTOMTOP) {
			mainTouchView.setIsHorizontalMirror(true);
			mainTouchView.setIsVerticalMirror(true);
		} else if (layoutType == LayoutType.FOURLEFTRIGHT || layoutType == LayoutType.FOURTOPTOP || layoutType == LayoutType.FOURLEFTLEFT || layoutType == LayoutType.SIXLEFTRIGHT) {
			// these layouts show the picture unmirrored
		} else if (layoutType == LayoutType.SIXRIGHTLEFT) {
			mainTouchView.setIsHorizontalMirror(true);
		}

		mainTouchView.setImageBitmap(oper_bmp, true, null, 2.5f);
	}

	/**
	 * Called from mainTouchView's move listener with the bitmap to show in the copies. The view
	 * keeps that bitmap and recycles the previous one only when a different one arrives, after
	 * clearing all five cells so none draws it. A null bitmap just empties every cell.
	 */
	public void setMirrorImageBitmap(Bitmap bmp) {
		if (tmpBmpToRecycleSetMirrorImage != bmp && tmpBmpToRecycleSetMirrorImage != null && !tmpBmpToRecycleSetMirrorImage.isRecycled()) {
			m_iv1.setImageBitmap(null);
			m_iv2.setImageBitmap(null);
			m_iv3.setImageBitmap(null);
			m_iv4.setImageBitmap(null);
			m_iv5.setImageBitmap(null);
			tmpBmpToRecycleSetMirrorImage.recycle();
		}
		tmpBmpToRecycleSetMirrorImage = null;
		if (bmp == null) {
			m_iv1.setImageBitmap(null);
			m_iv2.setImageBitmap(null);
			m_iv3.setImageBitmap(null);
			m_iv4.setImageBitmap(null);
			m_iv5.setImageBitmap(null);
		}

		else {
			tmpBmpToRecycleSetMirrorImage = bmp;
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			if (mlayouttype == LayoutType.LEFTRIGHT || mlayouttype == LayoutType.THREE_HEART || mlayouttype == LayoutType.THREE_CIRCLE || mlayouttype ==LayoutType.THREE_DOUBLE_CIRCLE || mlayouttype == LayoutType.THREE_TRIANGLE || mlayouttype ==LayoutType.THREE_SCREEN || mlayouttype == LayoutType.THREE_SHIELD) {

				Matrix matrix = new Matrix();
				// Flipping y and then rotating 180 degrees about the centre gives a horizontal
				// mirror. For a 200x100 bitmap, (0,0) goes to (0,100) and then to (200,0).
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);

				// ImageView applies setImageMatrix only when the scale type is MATRIX, so each
				// cell switches to it before getting its matrix.
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);


			} else if (mlayouttype == LayoutType.LEFTLEFT) {
				// An identity matrix shows the picture as it is, so the right half repeats the
				// left.
				Matrix matrix = new Matrix();

				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

			} else if (mlayouttype == LayoutType.RIGHTLEFT) {
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

			} else if (mlayouttype == LayoutType.TOPBOTTOM) {
				Matrix matrix = new Matrix();
				// A y flip about the centre alone gives a vertical mirror: (x, y) goes to (x,
				// height - y).
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.BOTTOMTOP) {
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.LEFTBOTTOM) {
				Matrix matrix = new Matrix();
				// A 180-degree rotation about the centre mirrors the picture both ways.
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.TOPRIGHT) {
				Matrix matrix = new Matrix();
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.TOPTOP) {
				Matrix matrix = new Matrix();
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.FOURLEFTRIGHT || mlayouttype == LayoutType.FOURRIGHTLEFT || mlayouttype == LayoutType.FOURTOPBOTTOM || mlayouttype == LayoutType.FOURBOTTOMTOP) {
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

				matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				m_iv2.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv2.setImageMatrix(matrix);
				m_iv2.setImageBitmap(bmp);

				matrix = new Matrix();
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv3.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv3.setImageMatrix(matrix);
				m_iv3.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.FOURTOPTOP || mlayouttype == LayoutType.FOURBOTTOMBOTTOM) {
				// m_iv1 and m_iv2 share one horizontal-mirror matrix, and m_iv3 gets a fresh
				// identity matrix.
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

				m_iv2.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv2.setImageMatrix(matrix);
				m_iv2.setImageBitmap(bmp);

				matrix = new Matrix();

				m_iv3.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv3.setImageMatrix(matrix);
				m_iv3.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.FOURLEFTLEFT) {
				// Both FOURLEFTLEFT and FOURRIGHTRIGHT mirror the right-column cells m_iv1 and
				// m_iv3 and leave m_iv2 unflipped.
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				Matrix matrix1 = new Matrix();

				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

				m_iv2.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv2.setImageMatrix(matrix1);
				m_iv2.setImageBitmap(bmp);

				m_iv3.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv3.setImageMatrix(matrix);
				m_iv3.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.FOURRIGHTRIGHT) {
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				Matrix matrix1 = new Matrix();

				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

				m_iv2.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv2.setImageMatrix(matrix1);
				m_iv2.setImageBitmap(bmp);

				m_iv3.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv3.setImageMatrix(matrix);
				m_iv3.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.SIXLEFTRIGHT) {
				// Across the three rows, the right column (m_iv1, m_iv3, m_iv5) is mirrored
				// horizontally and the left column (m_iv2, m_iv4) repeats the picture.
				// SIXRIGHTLEFT below uses the same matrices.
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

				Matrix matrix1 = new Matrix();
				m_iv2.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv2.setImageMatrix(matrix1);
				m_iv2.setImageBitmap(bmp);

				Matrix matrix2 = new Matrix();
				matrix2.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix2.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv3.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv3.setImageMatrix(matrix2);
				m_iv3.setImageBitmap(bmp);

				Matrix matrix3 = new Matrix();
				m_iv4.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv4.setImageMatrix(matrix3);
				m_iv4.setImageBitmap(bmp);

				Matrix matrix4 = new Matrix();
				matrix4.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix4.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv5.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv5.setImageMatrix(matrix4);
				m_iv5.setImageBitmap(bmp);
			} else if (mlayouttype == LayoutType.SIXRIGHTLEFT) {
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv1.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv1.setImageMatrix(matrix);
				m_iv1.setImageBitmap(bmp);

				Matrix matrix1 = new Matrix();
				m_iv2.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv2.setImageMatrix(matrix1);
				m_iv2.setImageBitmap(bmp);

				Matrix matrix2 = new Matrix();
				matrix2.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix2.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv3.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv3.setImageMatrix(matrix2);
				m_iv3.setImageBitmap(bmp);

				Matrix matrix3 = new Matrix();
				m_iv4.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv4.setImageMatrix(matrix3);
				m_iv4.setImageBitmap(bmp);

				Matrix matrix4 = new Matrix();
				matrix4.postScale(1, -1, width / 2.0f, height / 2.0f);
				matrix4.postRotate(180, width / 2.0f, height / 2.0f);
				m_iv5.setScaleType(ImageView.ScaleType.MATRIX);
				m_iv5.setImageMatrix(matrix4);
				m_iv5.setImageBitmap(bmp);
			}
		}
	}

	/**
	 * Only stores the value. It takes effect at the next setMirrorStyle or updateMirrorSize, at
	 * the next bitmap in setMirrorImageBitmap, and at the next touch on a copy.
	 */
	public void setLayoutType(LayoutType layouttype) {
		mlayouttype = layouttype;
	}

	public LayoutType getLayoutType() {
		return mlayouttype;
	}

	/**
	 * Inflates the child layout into this view and wires the children. The five copies each get
	 * their own listener object, but all of them share the mode and mStart fields of this view.
	 */
	private void initView() {

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_mirror, this, true);

		imgvwlayout = (FrameLayout) findViewById(R.id.imgvwlayout);
		imgShapeMask = (ImageView) findViewById(R.id.imgShapeMask);

		m_iv1 = (ImageView) findViewById(R.id.imageView1);

		m_iv1.setOnTouchListener(new ImageViewOnTouchListener());

		m_iv2 = (ImageView) findViewById(R.id.imageView2);
		m_iv2.setOnTouchListener(new ImageViewOnTouchListener());

		m_iv3 = (ImageView) findViewById(R.id.imageView3);
		m_iv3.setOnTouchListener(new ImageViewOnTouchListener());

		m_iv4 = (ImageView) findViewById(R.id.imageView4);
		m_iv4.setOnTouchListener(new ImageViewOnTouchListener());

		m_iv5 = (ImageView) findViewById(R.id.imageView5);
		m_iv5.setOnTouchListener(new ImageViewOnTouchListener());


		mainTouchView = (MaskScrollImageViewTouch) findViewById(R.id.mainTouchView);

		// Clicks on the main view report focus in the same way as touches on the copies.
		mainTouchView.mClickListener = new MaskScrollImageViewTouch.OnCustomeClickListener() {
			@Override
			public void CustomeClick(int cur) {
				if (mFocusListener != null) {
					mFocusListener.onFocusChange(true);
				}
			}
		};
		// This bridge keeps the copies in step: each time mainTouchView reports a bitmap after
		// moving, the copies are refreshed with it.
		mainTouchView.mMoveListener = new MaskScrollImageViewTouch.OnMoveListener() {

			@Override
			public void onMove(Bitmap bmp) {

				setMirrorImageBitmap(bmp);

			}
		};
		mainTouchView.setDoubleTapToZoomEnabled(false);

		mBorderView = (WBBorderViewProcess) findViewById(R.id.frame_fv);
		gradientView = (GradientView) findViewById(R.id.gradientview);
		gradientView.invalidate();

	}

	/**
	 * A null resource clears the gradient overlay.
	 */
	public void setGradientBitmap(WBImageRes res) {
		if (res != null) {
			Bitmap bmp = res.getLocalImageBitmap();
			gradientView.setImageBitmap(bmp);
		}else{
			gradientView.setImageBitmap(null);
		}
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Only stores the value; getRadius returns it.
	 */
	public void changeCornerRadius(int radius_) {
		radius = radius_;
	}

	/**
	 * Applies a new layout at w x h. It resets the main view and its mirror flags, sizes the
	 * cells, refits the picture, hides the old overlay, reloads the current picture, and then
	 * shows the overlay again for THREE_* layouts. mlayouttype must already be set, because
	 * layoutCompose and setShapeMask both read it.
	 */
	public void setMirrorStyle(TPhotoComposeInfo photoinfo_, int w, int h) {

		mComposeInfo = photoinfo_;
		degree = DEGREES;
		mainTouchView.ResetImageView();
		mainTouchView.setIsHorizontalMirror(false);
		mainTouchView.setIsVerticalMirror(false);

		mHeight = h;
		mWidth = w;
		layoutCompose(mWidth, mHeight);

		requestLayout();
		mainTouchView.resetDisplayMatrix();
		mainTouchView.setFitToScreen(true);

		mainTouchView.setVisibility(View.VISIBLE);
		// Hidden so that an overlay from an earlier layout does not stay on screen. setShapeMask
		// makes it visible again, but only for THREE_* layouts.
		imgShapeMask.setVisibility(View.INVISIBLE);
		invalidate();

		Bitmap bmp = srcBitmap;
		if (filtredBmp != null)
		{

			bmp = filtredBmp;
		}

		setPictureWithMirrStyleChange(bmp);

		setShapeMask();
	}

	/**
	 * Each THREE_* layout loads its own fixed asset as the overlay. Other layouts leave
	 * imgShapeMask as it is, which after setMirrorStyle means hidden.
	 */
	public void setShapeMask() {
		if (mlayouttype == LayoutType.THREE_HEART) {
			setForwardImage("shape/img_3d_heart.png");
		} else if (mlayouttype == LayoutType.THREE_CIRCLE) {
			setForwardImage("shape/img_3d_circle.png");
		} else if (mlayouttype == LayoutType.THREE_DOUBLE_CIRCLE) {
			setForwardImage("shape/img_3d_double_circle.png");
		} else if (mlayouttype == LayoutType.THREE_TRIANGLE) {
			setForwardImage("shape/img_3d_triangle.png");
		} else if (mlayouttype == LayoutType.THREE_SCREEN) {
			setForwardImage("shape/img_3d_screen.png");
		} else if (mlayouttype == LayoutType.THREE_SHIELD) {
			setForwardImage("shape/img_3d_shield.png");
		}
	}

	/**
	 * Loads the asset, copies it into a mutable ARGB_8888 bitmap, sizes it with
	 * BitmapUtil.sampeMinZoomFromBitmap against this view's width, and shows it. Each intermediate
	 * bitmap is recycled only when the next step returned a different object, so the bitmap that
	 * is kept is never recycled.
	 */
	private void setForwardImage(String imgname) {
		fgString = imgname;

		// The view is cleared before the old overlay is recycled.
		imgShapeMask.setImageBitmap(null);
		if (fgBitmap != null && !fgBitmap.isRecycled()) {
			fgBitmap.recycle();
			fgBitmap = null;
		}
		Bitmap bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), imgname);
		Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (bmp != bitmap) {
			bitmap.recycle();
		}
		fgBitmap = BitmapUtil.sampeMinZoomFromBitmap(bmp, getWidth());
		if (bmp != fgBitmap && bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}

		imgShapeMask.setImageBitmap(fgBitmap);
		imgShapeMask.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a tilted, inset copy of an asset at exactly outw x outh. It stretches the asset to
	 * that size, then rotates it by degree_ and shrinks it by xscale. Next it punches a
	 * quadrilateral hole into a filled canvas and draws the tilted image over it. Finally it
	 * centre-crops the result onto a new outw x outh bitmap.
	 */
	public Bitmap getForwardImage(int outw, int outh, float degree_, String imgname)
	{
		Bitmap fgbBitmap = BitmapUtil.getImageFromAssetsFile(getResources(), imgname);
		Bitmap bmp = BitmapUtil.sampeMinZoomFromBitmap(fgbBitmap, outw);
		if (bmp != fgbBitmap && fgbBitmap != null && !fgbBitmap.isRecycled()) {
			fgbBitmap.recycle();
			fgbBitmap = null;
		}

		fgbBitmap = zoomImg(bmp, outw, outh);
		if (bmp != fgbBitmap) {
			bmp.recycle();
		}
		bmp = fgbBitmap;


		// The closer the view is to square, the less the image shrinks. For example, 1000 x 800
		// gives 1.25, and since |1.25 - 1| = 0.25 is under 0.3, xscale becomes 0.94.
		float xscale = (float) mWidth / mHeight;

		if (Math.abs(xscale - 1) < 0.1) {
			xscale = 0.999f;
		} else if (Math.abs(xscale - 1) < 0.2) {
			xscale = 0.96f;
		} else if (Math.abs(xscale - 1) < 0.3) {
			xscale = 0.94f;
		} else {
			xscale = 0.92f;
		}


		Matrix matrix = new Matrix();
		// Rotation comes before scaling. Because createBitmap returns the bounds of the
		// transformed image, any angle that is not a multiple of 90 degrees makes titlBitmap
		// larger than the scaled size.
		matrix.setRotate(degree_);
		matrix.postScale(xscale, xscale);
		Bitmap titlBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

		// These are the corners of the scaled, unrotated image, inset by 2 px, together with its
		// centre po.
		float titlwidth = xscale * bmp.getWidth();
		float titlheight = xscale * bmp.getHeight();
		PointF pa = new PointF(2, 2);
		PointF pb = new PointF(2, titlheight - 2);
		PointF pc = new PointF(titlwidth - 2, titlheight - 2);
		PointF pd = new PointF(titlwidth - 2, 2);

		PointF po = new PointF(titlwidth / 2 - 1, titlheight / 2 - 1);

		// Each corner is rotated about po by the same angle as the bitmap, and getPoint truncates
		// the result to whole pixels.
		Point pa1 = getPoint(pa, po, degree_);
		Point pb1 = getPoint(pb, po, degree_);
		Point pc1 = getPoint(pc, po, degree_);
		Point pd1 = getPoint(pd, po, degree_);

		// pg1 takes its x from pa1 and its y from pd1. The path subtracts it to move the rotated
		// corners into titlBitmap's coordinates, and pulls each corner in by a further 5 px.
		PointF pg1 = new PointF(pa1.x, pd1.y);

		Path path = new Path();
		path.moveTo(5, pa1.y - pg1.y + 5);
		path.lineTo(pb1.x - pg1.x + 5, pb1.y - pg1.y - 5);
		path.lineTo(pc1.x - pg1.x - 5, pc1.y - pg1.y - 5);
		path.lineTo(pd1.x - pg1.x - 5, pd1.y - pg1.y + 5);
		path.close();

		if (bmp != titlBitmap) {
			bmp.recycle();
			bmp = null;
		}

		Paint tmpPaint = new Paint();

		tmpPaint.setAntiAlias(true);
		tmpPaint.setFilterBitmap(true);
		tmpPaint.setStyle(Paint.Style.FILL);

		// CLEAR makes the path area transparent in the solid fill. The tilted image is then drawn
		// over it with SRC_OVER, so the fill shows only where titlBitmap is transparent outside
		// the cleared area.
		tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		Bitmap clipBitmap = Bitmap.createBitmap(titlBitmap.getWidth(), titlBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(clipBitmap);
		c.drawColor(Color.rgb(234, 233, 233));
		c.drawPath(path, tmpPaint);

		tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		c.drawBitmap(titlBitmap, 0, 0, tmpPaint);

		if (titlBitmap != clipBitmap) {
			titlBitmap.recycle();
			titlBitmap = null;
		}

		Bitmap finlBitmap = Bitmap.createBitmap(outw, outh, Bitmap.Config.ARGB_8888);
		Canvas finlcnv = new Canvas(finlBitmap);
		tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		// This centres the result by shifting it by half the size difference. For example, a clip
		// 1100 wide onto outw 1000 gives fdrawx 50, so it is drawn at -50 and loses 50 px on each
		// side.
		float fdrawx = (float) (clipBitmap.getWidth() - outw) / 2;
		float fdrawy = (float) (clipBitmap.getHeight() - outh) / 2;
		finlcnv.drawBitmap(clipBitmap, -fdrawx, -fdrawy, tmpPaint);
		if (finlBitmap != clipBitmap) {
			clipBitmap.recycle();
			clipBitmap = null;
		}
		return finlBitmap;
	}

	/**
	 * Stretches to exactly newWidth x newHeight without keeping the aspect ratio. For example, 400
	 * x 200 to 800 x 800 scales x by 2 and y by 4. Callers compare the result with the input
	 * before recycling, because createBitmap can return the source itself.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Rotates pointF about pointFOrigin by angle degrees, using the standard rotation, and
	 * truncates toward zero. For example, (10,0) about (0,0) by 90 degrees gives (0,10).
	 */
	private Point getPoint(PointF pointF, PointF pointFOrigin, double angle) {
		double radians = Math.toRadians(angle);

		float x1 = pointF.x;
		float y1 = pointF.y;

		float x0 = pointFOrigin.x;
		float y0 = pointFOrigin.y;

		float x2 = (x1 - x0) * (float) Math.cos(radians) - (y1 - y0) * (float) Math.sin(radians) + x0;
		float y2 = (x1 - x0) * (float) Math.sin(radians) + (y1 - y0) * (float) Math.cos(radians) + y0;

		return new Point((int) x2, (int) y2);
	}

	/**
	 * Resizes the cells for a new size and reloads the current picture. Unlike setMirrorStyle, it
	 * leaves the mirror flags, mComposeInfo and the overlay untouched.
	 */
	public void updateMirrorSize(int width, int height) {
		mainTouchView.ResetImageView();

		mHeight = height;
		mWidth = width;
		layoutCompose(mWidth, mHeight);

		Bitmap bmp = srcBitmap;
		if (filtredBmp != null)
		{
			bmp = filtredBmp;
		}
		setPictureWithMirrStyleChange(bmp);
	}

	private void setPictureWithMirrStyleChange(Bitmap bmp) {
		mainTouchView.setImageBitmap(bmp, true, null, 2.5f);
	}

	public void setBorderRes(WBBorderRes bs, boolean isLowMemDevice) {
		if (bs != null) {
			// A resource named "ori" removes the border, just as a null resource does.
			if (bs.getName().compareTo("ori") == 0) {
				mBorderView.changeRes(null, isLowMemDevice);
			} else {
				mBorderView.changeRes(bs, isLowMemDevice);
			}
		} else {
			mBorderView.changeRes(bs, isLowMemDevice);
		}

	}
	
	public void setmRatioW(int w)
	{
	   this.mRatioW = w;	
	}
	
	public void setmRatioH(int h)
	{
	   this.mRatioH = h;	
	}

	/**
	 * Renders the composition at squaresize wide, with the height taken from the stored ratio. For
	 * example, squaresize 1000 with mRatioW 3 and mRatioH 4 gives (int)(1333.33 + 0.5) = 1333.
	 * Each layout asks mainTouchView for a single cell image, b1, and draws the other cells from
	 * it. The flips here need no pivot, because createBitmap places the transformed bounds at the
	 * origin.
	 */
	public Bitmap getOutputImage(int squaresize, boolean isGetGradientView) {
		Paint paint = new Paint();
		int out_width,out_height;
		float s = (float) mRatioH / mRatioW;
		out_width = squaresize;
		out_height = (int) (out_width * s + 0.5);
		Bitmap result_bmp = Bitmap.createBitmap(out_width, out_height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result_bmp);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);

		if (mlayouttype == LayoutType.LEFTRIGHT || mlayouttype == LayoutType.THREE_HEART || mlayouttype == LayoutType.THREE_CIRCLE || mlayouttype ==LayoutType.THREE_DOUBLE_CIRCLE || mlayouttype == LayoutType.THREE_TRIANGLE || mlayouttype ==LayoutType.THREE_SCREEN || mlayouttype == LayoutType.THREE_SHIELD) {
			// The half width rounds half up, so 1000 gives 500 and 1001 gives 501.
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			int outheight = out_height;
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1);
				matrix.postRotate(180);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = null;
				// If the full-size flip fails, it is retried on the top-left half and then the
				// top-left quarter of b1.
				try {
					bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				} catch (Exception exception) {
					exception.printStackTrace();
					try {
						bmp_a = Bitmap.createBitmap(b1, 0, 0, width / 2, height / 2, matrix, true);
					} catch (Exception exception1) {
						try {
							bmp_a = Bitmap.createBitmap(b1, 0, 0, width / 4, height / 4, matrix, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (bmp_a != null) {
					// The horizontally mirrored copy goes into the right half, just after b1.
					c.drawBitmap(bmp_a, width, 0, paint);
					b1.recycle();
					bmp_a.recycle();
				}
			}

			// THREE_* layouts reload their asset through setForwardImage, which also resets the
			// on-screen overlay. The asset is then scaled to the whole output with
			// BitmapUtil.zoomImg and drawn on top of both halves.
			if (mlayouttype == LayoutType.THREE_HEART || mlayouttype == LayoutType.THREE_CIRCLE || mlayouttype == LayoutType.THREE_DOUBLE_CIRCLE || mlayouttype == LayoutType.THREE_TRIANGLE || mlayouttype == LayoutType.THREE_SCREEN || mlayouttype == LayoutType.THREE_SHIELD) {
				setForwardImage(fgString);
				Bitmap fwBitmap = BitmapUtil.zoomImg(fgBitmap, out_width, out_height, false, 0);
				c.drawBitmap(fwBitmap, 0, 0, paint);
				if (fgBitmap != fwBitmap && fwBitmap != null && !fwBitmap.isRecycled()) {
					fwBitmap.recycle();
				}
			}
		} else if (mlayouttype == LayoutType.LEFTLEFT) {
			// LEFTLEFT uses an identity matrix, so the right half repeats b1 unflipped.
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			int outheight = out_height;
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = null;
				try {
					bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				} catch (Exception exception) {
					exception.printStackTrace();
					try {
						bmp_a = Bitmap.createBitmap(b1, 0, 0, width / 2, height / 2, matrix, true);
					} catch (Exception exception1) {
						try {
							bmp_a = Bitmap.createBitmap(b1, 0, 0, width / 4, height / 4, matrix, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (bmp_a != null) {
					c.drawBitmap(bmp_a, width, 0, paint);
					b1.recycle();
					bmp_a.recycle();
				}
			}
		} else if (mlayouttype == LayoutType.RIGHTLEFT) {
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			int outheight = out_height;
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				// In RIGHTLEFT, b1 goes into the right half, matching layoutCompose, and the
				// mirrored copy goes on the left. After the smaller retries, a fixed-size region
				// is tried as the last one.
				c.drawBitmap(b1, outwidth, 0, paint);
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1);
				matrix.postRotate(180);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = null;
				try {
					bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				} catch (Exception exception) {
					exception.printStackTrace();
					try {
						bmp_a = Bitmap.createBitmap(b1, 0, 0, width / 2, height / 2, matrix, true);
					} catch (Exception exception1) {
						exception1.printStackTrace();
						try {
							bmp_a = Bitmap.createBitmap(b1, 0, 0, width / 4, height / 4, matrix, true);
						} catch (Exception e) {
							e.printStackTrace();
							try {
								bmp_a = Bitmap.createBitmap(b1, 0, 0, 100, 100, matrix, true);
							} catch (Exception exception2) {
								exception2.printStackTrace();
							}
						}
					}
				}
				if (bmp_a != null) {
					c.drawBitmap(bmp_a, 0, 0, paint);
				}
				b1.recycle();
				if (null != bmp_a)
				{
					bmp_a.recycle();
				}
			}
		} else if (mlayouttype == LayoutType.TOPBOTTOM) {
			int outwidth = out_width;
			// Half height rounds half up. In TOPBOTTOM, the vertical mirror (y scaled by -1) goes
			// below b1.
			int outheight = (int) (out_height / 2.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, 0, height, paint);
				b1.recycle();
				bmp_a.recycle();
			}
		} else if (mlayouttype == LayoutType.BOTTOMTOP) {
			int outwidth = out_width;
			int outheight = (int) (out_height / 2.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				// In BOTTOMTOP, b1 takes the lower half and its vertical mirror the upper half.
				c.drawBitmap(b1, 0, outheight, paint);
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, 0, 0, paint);
				b1.recycle();
				bmp_a.recycle();
			}
		} else if (mlayouttype == LayoutType.LEFTBOTTOM) {
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			int outheight = out_height;
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();
				// In LEFTBOTTOM, the right half shows b1 rotated 180 degrees.
				matrix.postRotate(180);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, width, 0, paint);
				b1.recycle();
				bmp_a.recycle();
			}
		} else if (mlayouttype == LayoutType.TOPRIGHT) {
			int outwidth = out_width;
			int outheight = (int) (out_height / 2.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();
				// In TOPRIGHT, the lower half shows b1 rotated 180 degrees.
				matrix.postRotate(180);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, 0, height, paint);
				b1.recycle();
				bmp_a.recycle();
			}
		} else if (mlayouttype == LayoutType.TOPTOP) {
			int outwidth = out_width;
			int outheight = (int) (out_height / 2.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				// In TOPTOP, the lower half repeats b1 unflipped.
				Matrix matrix = new Matrix();

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, 0, height, paint);
				b1.recycle();
				bmp_a.recycle();
			}
		} else if (mlayouttype == LayoutType.FOURLEFTRIGHT || mlayouttype == LayoutType.FOURRIGHTLEFT || mlayouttype == LayoutType.FOURTOPBOTTOM || mlayouttype == LayoutType.FOURBOTTOMTOP) {
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			int outheight = (int) (out_height / 2.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				// These are the same three transforms as the screen cells: a horizontal mirror at
				// top right, a vertical mirror at bottom left, and a 180-degree rotation at bottom
				// right.
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1);
				matrix.postRotate(180);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, width, 0, paint);
				bmp_a.recycle();

				matrix = new Matrix();
				matrix.postScale(1, -1);
				bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, 0, height, paint);
				bmp_a.recycle();

				matrix = new Matrix();
				matrix.postRotate(180);
				bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, width, height, paint);
				bmp_a.recycle();
				b1.recycle();
			}
		} else if (mlayouttype == LayoutType.FOURTOPTOP || mlayouttype == LayoutType.FOURBOTTOMBOTTOM) {
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			int outheight = (int) (out_height / 2.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1);
				matrix.postRotate(180);

				int width = b1.getWidth();
				int height = b1.getHeight();

				// One horizontal mirror fills both the top-right and bottom-left cells, and b1 is
				// repeated at bottom right, matching the screen matrices.
				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, width, 0, paint);
				c.drawBitmap(bmp_a, 0, height, paint);
				bmp_a.recycle();
				c.drawBitmap(b1, width, height, paint);
				b1.recycle();
			}
		} else if (mlayouttype == LayoutType.FOURLEFTLEFT || mlayouttype == LayoutType.FOURRIGHTRIGHT) {
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			int outheight = (int) (out_height / 2.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();
				matrix.postScale(1, -1);
				matrix.postRotate(180);

				int width = b1.getWidth();
				int height = b1.getHeight();

				// The mirrored copy fills the right column, and b1 is repeated at bottom left.
				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, width, 0, paint);
				c.drawBitmap(bmp_a, width, height, paint);
				bmp_a.recycle();
				c.drawBitmap(b1, 0, height, paint);
				b1.recycle();
			}
		} else if (mlayouttype == LayoutType.SIXLEFTRIGHT || mlayouttype == LayoutType.SIXRIGHTLEFT) {
			int outwidth = (int) (out_width / 2.0f + 0.5f);
			// Rows are a third of the height, rounded half up. For example, 1333 gives 444, so the
			// rows start at 0, 444 and 888.
			int outheight = (int) (out_height / 3.0f + 0.5f);
			Bitmap b1 = mainTouchView.getDispalyImage(outwidth, outheight);
			if (b1 != null) {
				c.drawBitmap(b1, 0, 0, paint);
				Matrix matrix = new Matrix();
				// Scaling x by -1 is the horizontal mirror used for the right column.
				matrix.postScale(-1, 1);

				int width = b1.getWidth();
				int height = b1.getHeight();

				Bitmap bmp_a = Bitmap.createBitmap(b1, 0, 0, width, height, matrix, true);
				c.drawBitmap(bmp_a, width, 0, paint);
				c.drawBitmap(b1, 0, outheight, paint);
				c.drawBitmap(bmp_a, width, outheight, paint);
				c.drawBitmap(b1, 0, outheight * 2, paint);
				c.drawBitmap(bmp_a, width, outheight * 2, paint);
				bmp_a.recycle();
				b1.recycle();
			}
		}

		// The mask is drawn stretched over the whole output with the shared viewAlpha. The mask
		// built by setShape is reused when it is still alive. Otherwise a new one is built at
		// squaresize, drawn from the callback, and recycled there.
		if (currentShapeRes != null) {
			paint.setAlpha(viewAlpha);
			if (mShapeFinal != null && !mShapeFinal.isRecycled()) {
				c.drawBitmap(mShapeFinal, null, new Rect(0, 0, out_width, out_height), paint);
			} else {
				createShapeFinal(squaresize, new OnShapeFinishedListener() {
					@Override
					public void onXorImage(Bitmap fgout) {
						if (fgout != null) {
							c.drawBitmap(fgout, null, new Rect(0, 0, out_width, out_height), paint);
							if (!fgout.isRecycled()) {
								fgout.recycle();
							}
						}
					}
				});
			}
		}

		// The gradient goes last, on top of everything, stretched to the output and drawn with
		// gradientView's own paint.
		if (gradientView != null && isGetGradientView) {
			if (gradientView.getBitmap() != null && !gradientView.getBitmap().isRecycled()) {
				c.drawBitmap(gradientView.getBitmap(), null, new Rect(0, 0, out_width, out_height), gradientView.getLeakPaint());
			}
		}
		return result_bmp;
	}

	/**
	 * Lays v out at width x height and draws it into a new bitmap. v must already have layout
	 * params, because the log line reads them.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Log.v("lb", "LayoutParams width = " + v.getLayoutParams().width + " height = " + v.getLayoutParams().height);

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, width, height);
		v.draw(c);
		return b;
	}

	/**
	 * Puts mainTouchView in the first cell and the copies in the other cells using left and top
	 * margins. Cell sizes are rounded half up, so a width of 1001 gives cells 501 wide. m_iv2 and
	 * m_iv3 are hidden unless a four or six layout shows them, m_iv4 and m_iv5 unless a six one
	 * does.
	 */
	private void layoutCompose(int width, int height) {
		int m_width = width;
		int m_height = height;
		m_iv2.setVisibility(View.INVISIBLE);
		m_iv3.setVisibility(View.INVISIBLE);
		m_iv4.setVisibility(View.INVISIBLE);
		m_iv5.setVisibility(View.INVISIBLE);
		if (mlayouttype == LayoutType.LEFTRIGHT || mlayouttype == LayoutType.THREE_HEART || mlayouttype == LayoutType.THREE_CIRCLE || mlayouttype ==LayoutType.THREE_DOUBLE_CIRCLE || mlayouttype == LayoutType.THREE_TRIANGLE || mlayouttype ==LayoutType.THREE_SCREEN || mlayouttype == LayoutType.THREE_SHIELD) {
			int s_width = (int) (width / 2.0f + 0.5f);
			m_width = s_width;

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			// The display matrix is reset and the picture is refitted after every resize, so it
			// fills the new cell.
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.LEFTLEFT) {
			int s_width = (int) (width / 2.0f + 0.5f);
			m_width = s_width;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.RIGHTLEFT) {
			int s_width = (int) (width / 2.0f + 0.5f);
			m_width = s_width;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			// In RIGHTLEFT, the main view takes the right half and the copy the left half.
			lp.setMargins(s_width, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.TOPBOTTOM) {
			int s_height = (int) (height / 2.0f + 0.5f);
			m_height = s_height;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.BOTTOMTOP) {
			int s_height = (int) (height / 2.0f + 0.5f);
			m_height = s_height;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			// In BOTTOMTOP, the main view takes the lower half.
			lp.setMargins(0, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.LEFTBOTTOM) {
			int s_width = (int) (width / 2.0f + 0.5f);
			m_width = s_width;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.TOPRIGHT) {
			int s_height = (int) (height / 2.0f + 0.5f);
			m_height = s_height;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.TOPTOP) {
			int s_height = (int) (height / 2.0f + 0.5f);
			m_height = s_height;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.FOURLEFTRIGHT || mlayouttype == LayoutType.FOURRIGHTLEFT || mlayouttype == LayoutType.FOURTOPBOTTOM || mlayouttype == LayoutType.FOURBOTTOMTOP || mlayouttype == LayoutType.FOURTOPTOP || mlayouttype == LayoutType.FOURLEFTLEFT || mlayouttype == LayoutType.FOURRIGHTRIGHT || mlayouttype == LayoutType.FOURBOTTOMBOTTOM) {
			int s_width = (int) (width / 2.0f + 0.5f);
			int s_height = (int) (height / 2.0f + 0.5f);
			m_width = s_width;
			m_height = s_height;
			m_iv2.setVisibility(View.VISIBLE);
			m_iv3.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv2.setLayoutParams(lp);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv3.setLayoutParams(lp);
		} else if (mlayouttype == LayoutType.SIXLEFTRIGHT || mlayouttype == LayoutType.SIXRIGHTLEFT) {
			int s_width = (int) (width / 2.0f + 0.5f);
			// For example, a height of 1000 gives rows of (int)(333.33 + 0.5) = 333, with the
			// copies starting at 333 and 666.
			int s_height = (int) (height / 3.0f + 0.5f);
			m_width = s_width;
			m_height = s_height;
			m_iv2.setVisibility(View.VISIBLE);
			m_iv3.setVisibility(View.VISIBLE);
			m_iv4.setVisibility(View.VISIBLE);
			m_iv5.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			mainTouchView.setLayoutParams(lp);
			mainTouchView.resetDisplayMatrix();
			mainTouchView.setFitToScreen(true);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, 0, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv1.setLayoutParams(lp);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv2.setLayoutParams(lp);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, s_height, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv3.setLayoutParams(lp);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(0, s_height * 2, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv4.setLayoutParams(lp);

			lp = new FrameLayout.LayoutParams(m_width, m_height);
			lp.setMargins(s_width, s_height * 2, 0, 0);
			lp.gravity = Gravity.LEFT;
			m_iv5.setLayoutParams(lp);
		}

	}

	/**
	 * Draws bg and then src onto a new bitmap the size of src, with src drawn in XOR mode. Where
	 * both are opaque, the pixels become transparent. The paint's alpha of 0xf0 (240 of 255)
	 * scales both draws, and any part of bg beyond src's size is cut off.
	 */
	public Bitmap createXORImage(Bitmap src, Bitmap bg) {
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		int alpha = 0xf0;
		int color = Color.argb(alpha, 0xff, 0xff, 0xff);
		paint.setColor(color);
		paint.setDither(false);
		Canvas canvas2 = new Canvas(dest);
		paint.setAntiAlias(true);
		canvas2.drawBitmap(bg, 0, 0, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		canvas2.drawBitmap(src, 0, 0, paint);

		return dest;
	}

	/**
	 * Needs setMirrorStyle to have set mComposeInfo.
	 */
	public int getFrameWidth() {
		return mComposeInfo.getFrameWidth();
	}

	/**
	 * Programmatic move and zoom. The deltas go straight to mainTouchView, with no mirror sign
	 * flips.
	 */
	public void ImageMove(float deltaX, float deltaY) {
		mainTouchView.PostTranslate(deltaX, deltaY);
	}

	public void Zoom(float scale) {
		mainTouchView.Zoom(scale);
	}

	/**
	 * Distance between the first two pointers. For example, (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees of the vector from pointer 1 to pointer 0, in the atan2 range of -180 to
	 * 180. For example, dx = 1 and dy = 1 give 45.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		double degree = Math.toDegrees(radians);
		return (float) degree;
	}

	/**
	 * A null resource is ignored and the current shape stays. Otherwise the old mask is recycled
	 * and a new one is built at shapeSize. The new mask is stored and shown when the callback
	 * fires, and if loading fails the callback's null clears the mask.
	 */
	public void setShape(final WBRes res, String type) {
		if (res != null) {
			currentShapeRes = (ShapeRes) res;
			imgShapeMask.setImageBitmap(null);
			if (mShapeFinal != null && !mShapeFinal.isRecycled()) {
				mShapeFinal.recycle();
				mShapeFinal = null;
			}
			createShapeFinal(shapeSize, new OnShapeFinishedListener() {
				@Override
				public void onXorImage(Bitmap fgout) {
					mShapeFinal = fgout;
					imgShapeMask.setImageBitmap(mShapeFinal);
				}
			});
		}
	}

	/**
	 * Tiles the image when bgIsTile is set; otherwise it stretches it to the square without
	 * filtering.
	 */
	public Bitmap createBgImage(Bitmap src, int squareside) {
		return bgIsTile ? createTileFgImage(src, squareside) : Bitmap.createScaledBitmap(src, squareside, squareside, false);
	}

	private Bitmap createTileFgImage(Bitmap src, int squareside) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		// This is ceiling division. For example, a side of 960 with 300 px tiles gives (960 + 299)
		// / 300 = 4 tiles, and the last one is cut off at the edge.
		int wcount = (squareside + srcWidth - 1) / srcWidth;
		int hcount = (squareside + srcHeight - 1) / srcHeight;

		Bitmap result_bmp = Bitmap.createBitmap(squareside, squareside, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result_bmp);

		for (int idx = 0; idx < wcount; idx++) {
			// Each column first draws its top tile, then the inner loop fills rows 1 to hcount -
			// 1.
			c.drawBitmap(src, idx * srcWidth, 0, null);

			for (int idy = 1; idy < hcount; idy++) {
				c.drawBitmap(src, idx * srcWidth, idy * srcHeight, null);
			}
		}
		return result_bmp;
	}

	/**
	 * Because viewAlpha is static, this changes the exported mask alpha of every instance as well
	 * as this view's overlay.
	 */
	public void setShapeAlpha(int alpha) {
		viewAlpha = alpha;
		imgShapeMask.setAlpha(viewAlpha);
	}

	/**
	 * currentShapeRes must be non-null. The shape image arrives through the resource's load
	 * callback. The mask is a squareside square: its background is chosen by groundMode, and the
	 * shape is then combined with it. The listener owns the result. If the shape image is null,
	 * the listener gets an empty transparent square; if loading fails, it gets null.
	 */
	public void createShapeFinal(final int squareside, final OnShapeFinishedListener listener) {
		currentShapeRes.getImageBitmap(getContext(), new WBImageRes.OnResImageLoadListener() {
			@Override
			public void onImageLoadFinish(Bitmap bg) {
				Bitmap dest = Bitmap.createBitmap(squareside, squareside, Bitmap.Config.ARGB_8888);

				if (bg == null) {
					if (listener != null) {
						listener.onXorImage(dest);
					}
					return;
				}

				Paint paint = new Paint();
				paint.setDither(false);
				paint.setAntiAlias(true);
				Canvas canvas = new Canvas(dest);
				canvas.drawColor(layerColor);

				Bitmap fromSrcBitmap = null;
				// Mode 1 is plain layerColor. Mode 2 draws the currentForeRes image, tiled or
				// stretched, over the colour. Any other mode draws mShapePattern.
				if (groundMode == 1) {
					canvas.drawColor(layerColor);
				} else if (groundMode == 2) {

					if ( currentForeRes != null) {
						WBImageRes ires = (WBImageRes) currentForeRes;
						Bitmap bmp_repeat = ires.getLocalImageBitmap();
						fromSrcBitmap = createBgImage(bmp_repeat, squareside);
						bmp_repeat.recycle();
						canvas.drawBitmap(fromSrcBitmap, 0, 0, paint);
						fromSrcBitmap.recycle();
					}
				} else {
					int srcWidth = mShapePattern.getWidth();
					int srcHeight = mShapePattern.getHeight();
					int left = 0, right = 0, top = 0, bottom = 0;
					// Takes the centred square of the pattern. For example, 800 x 600 gives left
					// 100, right 700, top 0, bottom 600, and that square is drawn into a shapeSize
					// square.
					if (srcWidth >= srcHeight) {
						left = (srcWidth - srcHeight) / 2;
						right = left + srcHeight;
						top = 0;
						bottom = srcHeight;
					} else {
						left = 0;
						right = srcWidth;
						top = (srcHeight - srcWidth) / 2;
						bottom = top + srcWidth;
					}

					canvas.drawBitmap(mShapePattern, new Rect(left, top, right, bottom), new Rect(0, 0, shapeSize, shapeSize), paint);
				}

				if ( currentShapeRes != null) {

					if (bg != null) {
						// The shape is scaled to the mask size without filtering. The loaded
						// bitmap is recycled when scaling produced a different object.
						Bitmap fgout = Bitmap.createScaledBitmap(bg, squareside, squareside, false);
						if (fgout != bg) {
							bg.recycle();
						}
						bg = null;

						// In OPAQUE mode, XOR clears the pixels where both the background and the
						// shape are opaque, so the shape cuts a hole. Otherwise DST_IN keeps the
						// background only where the shape has alpha, scaled by that alpha.
						if (
								currentShapeRes.getShapeMode() == ShapeRes.ShapeMode.OPAQUE) {
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
						} else {
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
						}

						canvas.drawBitmap(fgout, 0, 0, paint);
						fgout.recycle();
						fgout = null;
					}
				}

				if (listener != null) {
					listener.onXorImage(dest);
				}
			}

			@Override
			public void onImageLoadFaile() {
				if (listener != null) {
					listener.onXorImage(null);
				}
			}
		});
	}

	public OnSizeChanged getSizeChanged() {
		return sizeChanged;
	}

	public void setSizeChanged(OnSizeChanged sizeChanged) {
		this.sizeChanged = sizeChanged;
	}

	/**
	 * Forwards every size change to the registered callback, if there is one.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (sizeChanged != null) {
			sizeChanged.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void clearPosView() {
		if (gradientView != null) {
			gradientView.clearPosView();
		}
	}

	public interface OnXorImageListener {
		public void onXorImage(Bitmap bmp);
	}

}
