package com.miribex.xmirror.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The photo cell of the mirror editor. It shows one picture that the user pans with one finger and
 * zooms with two, and hands a rendering of what it shows to mMoveListener after every change so
 * the mirrored copies can follow.
 *
 * The display matrix is the base matrix (picture fitted to the cell and centred, then flipped about
 * the cell centre) followed by the user matrix (pan and zoom in the cell's pixels). Because the
 * flips live in the base matrix, a drag to the right always moves what is seen to the right.
 */
public class MaskScrollImageViewTouch extends ImageView {

	/**
	 * Called on a tap, that is a press and release of one finger with little movement.
	 */
	public interface OnCustomeClickListener {
		void CustomeClick(int cur);
	}

	/**
	 * Receives a new bitmap of what the cell shows, at the cell's size, after every change. The
	 * listener owns it. null means the cell has no picture.
	 */
	public interface OnMoveListener {
		void onMove(Bitmap bmp);
	}

	public OnCustomeClickListener mClickListener;
	public OnMoveListener mMoveListener;

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DRAG = 1;
	private static final int TOUCH_ZOOM = 2;

	private Bitmap mBitmap;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mUserMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	private boolean mHorizontalMirror, mVerticalMirror;
	private boolean mFitToScreen = true;
	private boolean mDoubleTapToZoomEnabled = true;
	private float mMaxZoom = 2.5f;

	/** The cell size the display matrix was last built for, 0 while unknown. */
	private int mCellW, mCellH;

	private int mTouchMode = TOUCH_NONE;
	private int mActivePointerId;
	private float mLastX, mLastY, mDownX, mDownY;
	private float mOldDist;
	private boolean mIsTap;
	private long mLastTapTime;
	private final int mTouchSlop;

	public MaskScrollImageViewTouch(Context context) {
		this(context, null);
	}

	public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows bmp, null clears the cell. With reset the pan and zoom are dropped so the picture starts
	 * fitted; a non-null matrix then becomes the user matrix applied on top of the fitted base.
	 * maxZoom is the largest zoom relative to the fitted scale.
	 */
	public void setImageBitmap(Bitmap bmp, boolean reset, Matrix matrix, float maxZoom) {
		mMaxZoom = maxZoom;
		if (reset) {
			mUserMatrix.reset();
		}
		if (matrix != null) {
			mUserMatrix.set(matrix);
		}
		showBitmap(bmp);
	}

	/**
	 * Shows bmp with the current pan and zoom kept, null clears the cell.
	 */
	public void setImageBitmapWithStatKeep(Bitmap bmp) {
		showBitmap(bmp);
	}

	/**
	 * ImageView's own setter goes through the cell too, so the cell never keeps a bitmap it no
	 * longer shows. It keeps the current pan and zoom.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		showBitmap(bm);
	}

	private void showBitmap(Bitmap bmp) {
		mBitmap = bmp;
		super.setImageBitmap(bmp);
		refresh();
	}

	public void setIsHorizontalMirror(boolean mirror) {
		mHorizontalMirror = mirror;
		refresh();
	}

	public void setIsVerticalMirror(boolean mirror) {
		mVerticalMirror = mirror;
		refresh();
	}

	/**
	 * true scales the picture to cover the cell, false scales it to fit inside the cell. Either way
	 * it is centred.
	 */
	public void setFitToScreen(boolean fit) {
		mFitToScreen = fit;
		refresh();
	}

	/**
	 * When enabled, a double tap zooms to maxZoom, or back to the fitted display when already
	 * zoomed in. It gates nothing else.
	 */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoomEnabled = enabled;
	}

	/**
	 * Pans the picture by dx, dy cell pixels. Ignored without a picture or a known cell size.
	 */
	public void PostTranslate(float dx, float dy) {
		if (mBitmap == null || !resolveCellSize()) {
			return;
		}
		mUserMatrix.postTranslate(dx, dy);
		refresh();
	}

	/**
	 * Multiplies the zoom by scale about the cell centre. The zoom stays between 1 (the fitted
	 * scale) and maxZoom. Ignored without a picture or a known cell size.
	 */
	public void Zoom(float scale) {
		if (mBitmap == null || !resolveCellSize()) {
			return;
		}
		float current = mUserMatrix.mapRadius(1f);
		float target = Math.max(1f, Math.min(current * scale, mMaxZoom));
		float factor = target / current;
		mUserMatrix.postScale(factor, factor, mCellW / 2f, mCellH / 2f);
		refresh();
	}

	/**
	 * Back to the fitted display: no pan, zoom 1.
	 */
	public void ResetImageView() {
		resetDisplayMatrix();
	}

	/**
	 * Drops the user pan and zoom and rebuilds the display for the current cell size, so a new
	 * LayoutParams size takes effect at once.
	 */
	public void resetDisplayMatrix() {
		mUserMatrix.reset();
		refresh();
	}

	/**
	 * A new w x h bitmap of exactly what the cell shows, scaled from the cell's size. When the cell
	 * size is not known yet, w x h is taken as the cell size. null without a picture.
	 */
	public Bitmap getDispalyImage(int w, int h) {
		if (mBitmap == null) {
			return null;
		}
		resolveCellSize();
		int cellW = mCellW > 0 ? mCellW : w;
		int cellH = mCellH > 0 ? mCellH : h;
		return render(cellW, cellH, w, h);
	}

	/**
	 * The matrix the picture is shown with. ImageView reports identity until its first layout pass,
	 * while this cell already knows its size from its LayoutParams.
	 */
	@Override
	public Matrix getImageMatrix() {
		if (mBitmap == null || mCellW <= 0 || mCellH <= 0) {
			return super.getImageMatrix();
		}
		return new Matrix(mDisplayMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();
	}

	/**
	 * One finger drags, two fingers zoom by the ratio of their spacing, and a tap calls
	 * mClickListener. Always returns true so the rest of the gesture keeps coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouchMode = TOUCH_DRAG;
				mActivePointerId = event.getPointerId(0);
				mDownX = mLastX = event.getX();
				mDownY = mLastY = event.getY();
				mIsTap = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mTouchMode = TOUCH_ZOOM;
				mOldDist = spacing(event);
				mIsTap = false;
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// The finger that stays down takes over the drag from where it is now, so the
				// lift does not turn into a jump.
				int index = event.getActionIndex() == 0 ? 1 : 0;
				mTouchMode = TOUCH_DRAG;
				mActivePointerId = event.getPointerId(index);
				mLastX = event.getX(index);
				mLastY = event.getY(index);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (mTouchMode == TOUCH_DRAG) {
					int index = event.findPointerIndex(mActivePointerId);
					if (index < 0) {
						break;
					}
					float x = event.getX(index);
					float y = event.getY(index);
					if (Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
						mIsTap = false;
					}
					PostTranslate(x - mLastX, y - mLastY);
					mLastX = x;
					mLastY = y;
				} else if (mTouchMode == TOUCH_ZOOM && event.getPointerCount() > 1) {
					float newDist = spacing(event);
					// Fingers on the same spot give no usable ratio.
					if (mOldDist > 0 && newDist > 0) {
						Zoom(newDist / mOldDist);
					}
					mOldDist = newDist;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTouchMode == TOUCH_DRAG && mIsTap) {
					onTap(event.getEventTime());
				}
				mTouchMode = TOUCH_NONE;
				break;
			case MotionEvent.ACTION_CANCEL:
				mTouchMode = TOUCH_NONE;
				break;
			default:
				break;
		}
		return true;
	}

	private void onTap(long time) {
		if (mDoubleTapToZoomEnabled && mLastTapTime != 0 && time - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
			mLastTapTime = 0;
			if (mUserMatrix.mapRadius(1f) > 1f) {
				ResetImageView();
			} else {
				Zoom(mMaxZoom);
			}
		} else {
			mLastTapTime = time;
		}
		if (mClickListener != null) {
			mClickListener.CustomeClick(0);
		}
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/**
	 * The cell size per axis: the laid out size when it is positive and agrees with the
	 * LayoutParams (or they give no exact size), else the LayoutParams size when positive, else 0.
	 * MirrorView sets new LayoutParams and a picture before any layout pass gives the new size.
	 */
	private boolean resolveCellSize() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		mCellW = pickSize(getWidth(), lp == null ? 0 : lp.width);
		mCellH = pickSize(getHeight(), lp == null ? 0 : lp.height);
		return mCellW > 0 && mCellH > 0;
	}

	private static int pickSize(int actual, int wanted) {
		if (actual > 0 && (wanted <= 0 || actual == wanted)) {
			return actual;
		}
		return wanted > 0 ? wanted : 0;
	}

	/**
	 * Rebuilds the display for the current picture, cell size and flips, shows it and hands a new
	 * rendering to mMoveListener (null without a picture; nothing while the size is unknown).
	 */
	private void refresh() {
		boolean sized = resolveCellSize();
		if (mBitmap != null && sized) {
			buildBaseMatrix(mBaseMatrix, mCellW, mCellH);
			clampUserMatrix();
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mUserMatrix);
			setImageMatrix(mDisplayMatrix);
		}
		if (mMoveListener == null) {
			return;
		}
		if (mBitmap == null) {
			mMoveListener.onMove(null);
		} else if (sized) {
			mMoveListener.onMove(render(mCellW, mCellH, mCellW, mCellH));
		}
	}

	/**
	 * Scales the picture to cover (or, without fit to screen, to fit inside) a cellW x cellH cell,
	 * centres it, then flips it about the cell centre.
	 */
	private void buildBaseMatrix(Matrix m, int cellW, int cellH) {
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		float sx = cellW / bw;
		float sy = cellH / bh;
		float s = mFitToScreen ? Math.max(sx, sy) : Math.min(sx, sy);
		m.setScale(s, s);
		m.postTranslate((cellW - bw * s) / 2f, (cellH - bh * s) / 2f);
		m.postScale(mHorizontalMirror ? -1f : 1f, mVerticalMirror ? -1f : 1f, cellW / 2f, cellH / 2f);
	}

	/**
	 * Pan limit: the picture must keep covering the cell, so the translation is clamped until no
	 * empty band shows at any edge. This keeps the mirrored copies seamless. On an axis where the
	 * picture is smaller than the cell (only without fit to screen) it is centred instead.
	 */
	private void clampUserMatrix() {
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mUserMatrix);
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		m.mapRect(r);
		mUserMatrix.postTranslate(clampOffset(r.left, r.right, mCellW), clampOffset(r.top, r.bottom, mCellH));
	}

	private static float clampOffset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - start - end) / 2f;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * Draws the picture as a cellW x cellH cell shows it into a new outW x outH bitmap.
	 */
	private Bitmap render(int cellW, int cellH, int outW, int outH) {
		Matrix m = new Matrix();
		buildBaseMatrix(m, cellW, cellH);
		m.postConcat(mUserMatrix);
		m.postScale((float) outW / cellW, (float) outH / cellH);
		Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(mBitmap, m, mPaint);
		return out;
	}
}
