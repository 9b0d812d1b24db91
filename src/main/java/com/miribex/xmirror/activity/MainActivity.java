/*
 * Loads one image, either shared from another app or named by a "uri" extra, crops it in the
 * background and shows it in a mirror view. The user then picks a layout, aspect ratio, gradient
 * overlay, blurred background or deformation from a bottom bar. Each bottom button clears the
 * single tool panel in toolbar with resetToolView and inserts a new one with addToolView, and that
 * panel calls back into the listener methods this activity implements. Shared fields carry the
 * state: the ratio and scale fields size the mirror container, isShowDefView picks the visible and
 * exported view, and isUseBlurBg decides whether exports get a blurred background. initMainView
 * must run before setMirrorRatio, and setMirrorRatio before the crop, because each reads values
 * the one before sets.
 */
package com.miribex.xmirror.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miribex.xmirror.view.DeformationView;
import com.miribex.xmirror.view.MirrorView;
import com.miribex.xmirror.view.bar.MirrorBottomBar;
import com.miribex.xmirror.view.bar.MirrorDeformationBarView;
import com.miribex.xmirror.view.bar.MirrorGradientBarView;
import com.miribex.xmirror.view.bar.MirrorSeekBarView;
import com.miribex.xmirror.view.bar.MirrorTemplateBarView;
import com.miribex.xmirror.widget.BitmapHelp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.aurona.lib.activity.FragmentActivityTemplate;
import org.aurona.lib.bitmap.AsyncBitmapCropExecute;
import org.aurona.lib.bitmap.BitmapCrop;
import org.aurona.lib.bitmap.OnBitmapCropListener;
import org.aurona.lib.feedback.Feedback;
import org.aurona.lib.rate.RateAgent;
import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.swap.SwapBitmap;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class MainActivity extends FragmentActivityTemplate implements MirrorDeformationBarView.OnDeformationChangeListener, MirrorGradientBarView.OnGradientChangeListener,
		MirrorSeekBarView.OnCropSeekBarChangeListener,
		MirrorTemplateBarView.OnEffectBarChangeListener {
	/**
	 * Touch-mode values kept in curTouchMode; the bottom-bar listeners switch between them.
	 */
	public static final int TOUCH_MODE_MIRROR = 0x0A01;
	public static final int TOUCH_MODE_GRADIENT = 0x0A02;
	/**
	 * Static, so the current mode is shared by every instance and can be read without a reference
	 * to this activity.
	 */
	public static int curTouchMode = TOUCH_MODE_MIRROR;
	/**
	 * Pixel size of the mirror container, written only by setMirrorRatio and read by the crop and
	 * by every setMirrorStyle call.
	 */
	private int containerWidth = 0;
	private int containerHeight = 0;
	boolean isFirstSetRotation = true;
	/**
	 * Current mirror aspect ratio; the blur button reapplies it after changing mirrorViewScale.
	 */
	private int mMirrorRatioW = 1;
	private int mMirrorRatioH = 1;
	/**
	 * Raw seek-bar position for the ratio slider, passed back to the seek bar when it is shown
	 * again.
	 */
	private int ratioProgress = 50;
	/**
	 * Blur level, not a slider position: progressChangeStop stores the converted value here.
	 */
	private int blurProgress = 10;

	MirrorBottomBar bottomBar;
	MirrorView mirrorView;
	DeformationView deformationView;
	FrameLayout ly_mirror;
	FrameLayout ly_deformation;
	FrameLayout ly_blur;
	FrameLayout toolbar;
	RelativeLayout ly_main;
	ImageView blurView;
	private View bt_template;
	private View bt_gradient;
	private View bt_ratio;
	private View bt_blur;
	private View bt_deformation;
	MirrorTemplateBarView templateBar;
	MirrorGradientBarView gradientBar;
	MirrorSeekBarView seekBar;
	MirrorDeformationBarView deformationBar;
	Bitmap mSrcBitmap;// 源图
	Bitmap mBlurBitmap;// 背景模糊图
	Bitmap shareBitmap;
	/**
	 * True while the deformation view replaces the mirror view; decides which view btnShareClick
	 * and getBlurResultBitmap export.
	 */
	boolean isShowDefView = false;
	/**
	 * True when exports should be composited over the blurred background instead of using the
	 * plain output.
	 */
	boolean isUseBlurBg = false;
	/**
	 * Shrink factor applied to the mirror container and to the exported mirror image over the
	 * blur; 1 means full size.
	 */
	float mirrorViewScale = 1f;
	Uri imageUri;
	/**
	 * Side of the square main area in pixels, set by initMainView and used as the maximum
	 * container length.
	 */
	private int lyMainWidth;
	AdView adView;
	Feedback fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mirror);
		// 获取启动该Activity的Intent对象
		Intent intent = getIntent();
		// 获得该intent的action,判断是否通过别的应用发送图片而过来的
		String action = intent.getAction();
		String type = intent.getType(); // 获得发送的内容类型
		// A share intent whose type is not an image leaves imageUri null without finishing, so the
		// screen opens with no picture loaded.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri == null) {
					String msg = getResources().getString(R.string.no_image);
					showToast(msg);
					// finish() does not leave this method, so initView still runs; the null check
					// before the crop then skips loading.
					finish();
				}
			}
		} else {
			// Any other launch must supply the image as a string extra named "uri".
			String uriStr = intent.getStringExtra("uri");
			imageUri = uriStr == null ? null : Uri.parse(uriStr);
			if (imageUri == null) {
				showToast("load image failed");
				finish();
				return;
			}
		}
		// initView must come before the crop because it sets containerWidth, which the crop size
		// depends on.
		initView();
		if (imageUri != null) {
			handleCropAndSetImage(imageUri);
		}
		loadAdView();
		fb = new Feedback(MainActivity.this);
		// fb is kept so that clickRate can pass it to the rating dialog later.
		fb.getMessage();
	}

	private void initView() {
		bottomBar = (MirrorBottomBar) findViewById(R.id.view_bottom_bar);
		findViewById(R.id.vBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
		findViewById(R.id.vShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享
				btnShareClick();
			}
		});
		ly_main = (RelativeLayout) findViewById(R.id.ly_main);
		mirrorView = (MirrorView)findViewById(R.id.view_mirror);
		ly_mirror = (FrameLayout) findViewById(R.id.ly_mirror);
		ly_blur = (FrameLayout) findViewById(R.id.ly_blur);
		blurView = (ImageView) findViewById(R.id.view_blur);
		ly_deformation = (FrameLayout) findViewById(R.id.ly_deformation);
		deformationView = (DeformationView) findViewById(R.id.view_deformation);
		toolbar = (FrameLayout) findViewById(R.id.toolbar);
		bt_template = findViewById(R.id.ly_bottom_template);
		bt_template.setOnClickListener(new BtnTemplateOnClickListener());
		bt_gradient = findViewById(R.id.ly_bottom_gradient);
		bt_gradient.setOnClickListener(new BtnGradientOnClickListener());
		bt_ratio = findViewById(R.id.ly_bottom_ratio);
		bt_ratio.setOnClickListener(new BtnShowSeekBarOnClickListener(MirrorSeekBarView.ADJUST_MODE_RATIO));
		bt_blur = findViewById(R.id.ly_bottom_blur);
		bt_blur.setOnClickListener(new BtnShowSeekBarOnClickListener(MirrorSeekBarView.ADJUST_MODE_BLUR));
		bt_deformation = findViewById(R.id.ly_bottom_deformation);
		bt_deformation.setOnClickListener(new BtnDeformationOnClickListener());
		// initMainView has to run before setMirrorRatio, which reads lyMainWidth as its maximum
		// length.
		initMainView();
		setMirrorRatio(1, 1);
		templateBar = new MirrorTemplateBarView(this);
		templateBar.setOnEffectBarChangeListener(this);
		// The template bar is the panel shown when the screen first opens.
		addToolView(templateBar);
	}

	public void initMainView() {
		// Fits a square main area under a 50 dp top offset, keeping 230 dp of screen height for
		// the bars. For example, at density 2 on a 360x640 dp screen the width is 720 px and the
		// available height is 410 dp, which is 820 px. Since 820 > 720, the square is 720 px with
		// topMargin (820-720)/2+100 = 150.
		int topmargin = ScreenInfoUtil.dip2px(this, 50);
		int resetHeight = 230;
		int availableHeight = ScreenInfoUtil.dip2px(this, ScreenInfoUtil.screenHeightDp(this) - resetHeight);
		int screenwidth = ScreenInfoUtil.screenWidth(this);
		int mainHeight = 0;
		int mainWidth = 0;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ly_main.getLayoutParams();
		if (availableHeight > screenwidth) {
			mainHeight = mainWidth = screenwidth;
			lp.topMargin = (availableHeight - mainHeight) / 2 + topmargin;
			lp.leftMargin = 0;
		} else {
			// On shorter screens the square takes the available height and is centred horizontally
			// instead.
			mainHeight = mainWidth = availableHeight;
			lp.topMargin = topmargin;
			lp.leftMargin = (screenwidth - mainWidth) / 2;
		}
		lp.height = mainHeight;
		lp.width = mainWidth;
		lyMainWidth = mainWidth;
	}

	public void setMirrorRatio(int newRatioW, int newRatioH) {
		// A zero component would cause a division by zero below, so the call is ignored and the
		// old ratio stays.
		if (newRatioW == 0 || newRatioH == 0) {
			return;
		}
		mMirrorRatioW = newRatioW;
		mMirrorRatioH = newRatioH;
		mirrorView.setmRatioW(newRatioW);
		mirrorView.setmRatioH(newRatioH);
		int maxLength = lyMainWidth;
		int width = maxLength;
		int height = maxLength;
		if (newRatioW > newRatioH) {
			// Integer division comes before the multiplication, so results round down to whole
			// multiples. For example, 16:9 with maxLength 720 gives width 720 and height
			// (720/16)*9 = 405.
			height = (maxLength / newRatioW) * newRatioH;
		} else {
			width = (maxLength / newRatioH) * newRatioW;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ly_mirror.getLayoutParams();
		lp.width = (int) (width * mirrorViewScale);
		lp.height = (int) (height * mirrorViewScale);
		// Centres the scaled container in the square. With 720x405 and scale 0.8 the size is
		// 576x324 and the margins are left 72 and top 198.
		lp.leftMargin = (maxLength - (int) (width * mirrorViewScale)) / 2;
		lp.topMargin = (maxLength - (int) (height * mirrorViewScale)) / 2;
		containerWidth = (int) (width * mirrorViewScale);
		containerHeight = (int) (height * mirrorViewScale);
		mirrorView.updateMirrorSize(containerWidth, containerHeight);
	}

	private void handleCropAndSetImage(final Uri uri) {
		// Crops to the larger of the configured image quality and the container width.
		int cropsize = SysConfig.getImageQuality() > containerWidth ? SysConfig.getImageQuality() : containerWidth;
		showProcessDialog();
		AsyncBitmapCropExecute.asyncBitmapCrop(this, uri, cropsize, new OnBitmapCropListener() {
			@Override
			public void onBitmapCropFinish(Bitmap bmpCrop) {
				if (mirrorView != null && bmpCrop != null) {
					mSrcBitmap = bmpCrop;
					mirrorView.setPictureImageBitmap(mSrcBitmap);
					// The crop finishes asynchronously, so the style is built with whatever
					// container size is current when the callback runs.
					mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
					mirrorView.setVisibility(View.VISIBLE);
					dismissProcessDialog();
				} else {
					dismissProcessDialog();
					showToast("crop photo failed");
				}
			}
		});
	}

	@Override
	public void clickEffect(int category, int pos) {
		// Each EFFECT_SHAPE_* category holds four layouts, EFFECT_MODE_1 to EFFECT_MODE_4. Any other
		// category or pos leaves the layout unchanged.
		if (category == MirrorTemplateBarView.EFFECT_SHAPE_1) {
			// Two-panel types only set the layout and rebuild the style.
			if (pos == MirrorTemplateBarView.EFFECT_MODE_1)// left
			{
				mirrorView.setLayoutType(MirrorView.LayoutType.LEFTRIGHT);
				mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
			} else if (pos == MirrorTemplateBarView.EFFECT_MODE_2)// right
            {
                mirrorView.setLayoutType(MirrorView.LayoutType.RIGHTLEFT);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_3) {
                mirrorView.setLayoutType(MirrorView.LayoutType.LEFTBOTTOM);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_4) {
                mirrorView.setLayoutType(MirrorView.LayoutType.LEFTLEFT);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
            }
        } else if (category == MirrorTemplateBarView.EFFECT_SHAPE_2) {
            if (pos == MirrorTemplateBarView.EFFECT_MODE_1)// top
            {
                mirrorView.setLayoutType(MirrorView.LayoutType.TOPBOTTOM);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_2)// bottom
            {
                mirrorView.setLayoutType(MirrorView.LayoutType.BOTTOMTOP);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_3) {
                mirrorView.setLayoutType(MirrorView.LayoutType.TOPRIGHT);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_4) {
                mirrorView.setLayoutType(MirrorView.LayoutType.TOPTOP);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
            }
        } else if (category == MirrorTemplateBarView.EFFECT_SHAPE_3) {
			// Four-panel types also pass the type to setPictureImageBitmap after the style is
			// rebuilt.
			if (pos == MirrorTemplateBarView.EFFECT_MODE_1)// left
			{
				mirrorView.setLayoutType(MirrorView.LayoutType.FOURLEFTRIGHT);
				mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
				mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURLEFTRIGHT);
			} else if (pos == MirrorTemplateBarView.EFFECT_MODE_2)// right
            {
                mirrorView.setLayoutType(MirrorView.LayoutType.FOURRIGHTLEFT);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
                mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURRIGHTLEFT);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_3) {
                mirrorView.setLayoutType(MirrorView.LayoutType.FOURTOPBOTTOM);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
                mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURTOPBOTTOM);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_4) {
                mirrorView.setLayoutType(MirrorView.LayoutType.FOURBOTTOMTOP);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
                mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURBOTTOMTOP);
            }
        } else if (category == MirrorTemplateBarView.EFFECT_SHAPE_4) {
            if (pos == MirrorTemplateBarView.EFFECT_MODE_1)// top
            {
                mirrorView.setLayoutType(MirrorView.LayoutType.FOURTOPTOP);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
                mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURTOPTOP);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_2)// bottom
            {
                mirrorView.setLayoutType(MirrorView.LayoutType.FOURBOTTOMBOTTOM);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
                mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURBOTTOMBOTTOM);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_3) {
                mirrorView.setLayoutType(MirrorView.LayoutType.FOURLEFTLEFT);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
                mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURLEFTLEFT);
            } else if (pos == MirrorTemplateBarView.EFFECT_MODE_4) {
                mirrorView.setLayoutType(MirrorView.LayoutType.FOURRIGHTRIGHT);
                mirrorView.setMirrorStyle(null, containerWidth, containerHeight);
                mirrorView.setPictureImageBitmap(MirrorView.LayoutType.FOURRIGHTRIGHT);
            }
        }
    }

    @Override
    public void gradientClicked(WBImageRes imagePath) {
        mirrorView.setGradientBitmap(imagePath);
    }

    @Override
    public void clearGradient() {
        // A null image resource removes the gradient.
        mirrorView.setGradientBitmap(null);
    }

    @Override
    public void deformationClicked(int pos) {
        if (deformationView != null) {
            deformationView.setSelectIndex(pos);
            // Each new deformation choice also calls resetHue on the view.
            deformationView.resetHue();
        }
    }

    @Override
    public void progressChanged(int mode, int progress) {
        if (mode == MirrorSeekBarView.ADJUST_MODE_RATIO) {
            ratioProgress = progress;
            // Maps the slider to a ratio that runs through 16:9, 16:16 and 9:16. Below 50 the
            // height grows by one every 7 steps: 0 gives 16:9 and 49 gives 16:16. Exactly 50 stays
            // 16:16. Above 50 the width shrinks: 57 gives 15:16 and 100 gives 9:16.
            int w = 16;
            int h = 16;
            if (progress < 50) {
                w = 16;
                h = 9 + progress / 7;
            } else if (progress > 50) {
                w = 16 - (progress - 50) / 7;
                h = 16;
            }
            // The scale returns to full size, so a ratio change undoes the 0.8 shrink set by the
            // blur button.
            mirrorViewScale = 1f;
            setMirrorRatio(w, h);
        } else {
            // In blur mode, moving the slider only makes the blur layer visible; the new level is
            // applied when the drag stops.
            if (!isBlurShowing()) {
                setBlurViewShow(true);
            }
        }
    }

	public boolean isBlurShowing() {
		return ly_blur.getVisibility() == View.VISIBLE;
	}

	public void setBlurViewShow(boolean isShow) {
		if (isShow) {
			ly_blur.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the layer keeps its place in the layout.
			ly_blur.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void clearBlur() {
		// Toggles the blur layer and isUseBlurBg together, so the export choice always matches
		// what is on screen.
		if (isUseBlurBg) {
			ly_blur.setVisibility(View.INVISIBLE);
			isUseBlurBg = false;
		} else {
			ly_blur.setVisibility(View.VISIBLE);
			isUseBlurBg = true;
		}
	}

	@Override
	public void progressChangeStop(int mode, int progress) {
		if (mode == MirrorSeekBarView.ADJUST_MODE_BLUR) {
			// Converts the slider position to a blur level, for example 0 to 1, 45 to 5 and 100 to
			// 11.
			blurProgress = (progress + 10) / 10;
			setBlurBitmap(blurProgress);
			isUseBlurBg = true;
		}
	}

	public void setBlurBitmap(int blur) {
		Bitmap temp = BitmapHelp.blur(mBlurBitmap, blur, false);
		// The bitmap currently in blurView is released before the new one replaces it.
		BitmapHelp.recycleImageView(blurView);
		blurView.setImageBitmap(temp);
	}

	// 分享事件响应
	public void btnShareClick() {
		// The previous export is recycled before a new one is rendered at the configured image
		// quality.
		BitmapHelp.recycleBmp(shareBitmap);
		int squaresize = SysConfig.getImageQuality();
		// The deformation view is exported when it is showing or when there is no mirror view. Its
		// plain form goes on a white square, because getWhiteBgBitmap draws it over white.
		if (isShowDefView || mirrorView == null) {
			if (deformationView != null) {
				if (isUseBlurBg == false)
					shareBitmap = getWhiteBgBitmap(squaresize);
				else
					shareBitmap = getBlurResultBitmap(squaresize);
			}
		} else {
			if (isUseBlurBg == false)
				shareBitmap = mirrorView.getOutputImage(squaresize, true);
			else
				shareBitmap = getBlurResultBitmap(squaresize);
		}
		// 将截图保存在SwapBitmap的静态变量中
		SwapBitmap.swapOut = shareBitmap;
		// ShareActivity gets no extras; the bitmap reaches it only through the static field set
		// above.
		Intent intent = new Intent(MainActivity.this, ShareActivity.class);
		startActivity(intent);
	}

	public Bitmap getWhiteBgBitmap(int size) {
		// The deformation output is drawn unscaled at the top-left corner of a white size-by-size
		// square.
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		canvas.drawColor(Color.WHITE);
		Bitmap temp = deformationView.getOutputImage(size);
		Matrix m = new Matrix();
		canvas.drawBitmap(temp, m, paint);
		return bmp;
	}

	public Bitmap getBlurResultBitmap(int size) {
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		Bitmap tempBlur = BitmapHelp.blur(mBlurBitmap, blurProgress, false);
		// The blurred background is stretched to fill the whole square, whatever its own size.
		canvas.drawBitmap(tempBlur, null, new Rect(0, 0, size, size), paint);
		Matrix m;
		if (!isShowDefView) {
			Bitmap temp = mirrorView.getOutputImage(size, true);
			m = new Matrix();
			float scale;
			int width = temp.getWidth();
			int height = temp.getHeight();
			// The longer side is fitted to size and then multiplied by mirrorViewScale. For
			// example, with size 1080, a 1600x900 output and scale 0.8: 1080/1600 = 0.675, times
			// 0.8 is 0.54, giving 864x486 placed at left 108 and top 297.
			if (width > height) {
				scale = size / ((float) width);
			} else {
				scale = size / ((float) height);
			}
			scale = scale * mirrorViewScale;
			m.postScale(scale, scale);
			int top = (size - (int) (temp.getHeight() * scale)) / 2;
			int left = (size - (int) (temp.getWidth() * scale)) / 2;
			m.postTranslate(left, top);
			canvas.drawBitmap(temp, m, paint);
		} else {
			// The deformation output is drawn at the origin with no scaling.
			Bitmap temp = deformationView.getOutputImage(size);
			m = new Matrix();
			canvas.drawBitmap(temp, m, paint);
		}
		return bmp;
	}

	protected class BtnTemplateOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Brings the mirror view back and replaces whatever panel is in the toolbar with a new
			// template bar.
			resetMainView(false);
			bottomBar.setCurBottomBarMode(MirrorBottomBar.BOTTOM_BAR_MODE_TEMPLATE);
			curTouchMode = TOUCH_MODE_MIRROR;
			resetToolView();
			templateBar = new MirrorTemplateBarView(MainActivity.this);
			templateBar.setOnEffectBarChangeListener(MainActivity.this);
			addToolView(templateBar);
		}
	}

	protected class BtnGradientOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			resetMainView(false);
			bottomBar.setCurBottomBarMode(MirrorBottomBar.BOTTOM_BAR_MODE_GRADIENT);
			// curTouchMode is switched to the gradient mode only here; the template and seek-bar
			// buttons set it back to the mirror mode.
			curTouchMode = TOUCH_MODE_GRADIENT;
			resetToolView();
			gradientBar = new MirrorGradientBarView(MainActivity.this);
			gradientBar.setOnGradientChangeListener(MainActivity.this);
			addToolView(gradientBar);
		}
	}

	protected class BtnDeformationOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Loads the current source bitmap into the deformation view and starts at index 0
			// before the view is shown. curTouchMode is left unchanged.
			if (deformationView != null) {
				ly_deformation.setVisibility(View.VISIBLE);
				deformationView.setMainWidth(lyMainWidth);
				deformationView.setBitmap(mSrcBitmap);
				deformationView.setSelectIndex(0);
			}
			resetMainView(true);
			bottomBar.setCurBottomBarMode(MirrorBottomBar.BOTTOM_BAR_MODE_DEFORMATION);
			resetToolView();
			deformationBar = new MirrorDeformationBarView(MainActivity.this);
			deformationBar.setOnDeformationChangeListener(MainActivity.this);
			addToolView(deformationBar);
		}
	}

	private class BtnShowSeekBarOnClickListener implements View.OnClickListener {
		int curMode = MirrorSeekBarView.ADJUST_MODE_NONE;

		public BtnShowSeekBarOnClickListener(int mode) {
			curMode = mode;
		}

		@Override
		public void onClick(View view) {

			curTouchMode = TOUCH_MODE_MIRROR;
			// Blur mode builds its background from a 400-pixel mirror output, centre-cropped and
			// scaled to 200x200. If no output is available, the previous mBlurBitmap stays in use.
			if (curMode == MirrorSeekBarView.ADJUST_MODE_BLUR) {
				bottomBar.setCurBottomBarMode(MirrorBottomBar.BOTTOM_BAR_MODE_BLUR);
				isUseBlurBg = true;
				Bitmap temp = null;
				if (mirrorView != null) {
					temp = mirrorView.getOutputImage(400, false);
				}
				if (temp != null && !temp.isRecycled()) {
					mBlurBitmap = BitmapCrop.cropCenterScaleBitmap(temp, 200, 200);
				}
				setBlurBitmap(blurProgress);
				// temp is recycled only after mBlurBitmap has been derived from it and blurred.
				BitmapHelp.recycleBmp(temp);
				mirrorViewScale = 1f;
				// Only a square ratio is shrunk to 0.8, leaving a margin of blurred background
				// around the mirror; other ratios stay at full size.
				if (mMirrorRatioW == mMirrorRatioH) {
					mirrorViewScale = 0.8f;
				}
				setMirrorRatio(mMirrorRatioW, mMirrorRatioH);
			} else {
				// Ratio mode brings back the mirror view; blur mode keeps whichever view was
				// showing.
				resetMainView(false);
				bottomBar.setCurBottomBarMode(MirrorBottomBar.BOTTOM_BAR_MODE_RATIO);
			}

			// Switching between ratio and blur reuses the existing seek bar and changes only its
			// mode. Any other button runs resetToolView, which nulls seekBar, so the next click
			// here builds a new one.
			if (seekBar == null) {
				resetToolView();
				seekBar = new MirrorSeekBarView(MainActivity.this);
				seekBar.setOnCropSeekBarChangeListener(MainActivity.this);
				seekBar.setCurMode(curMode, ratioProgress, blurProgress);
				addToolView(seekBar);
			} else {
				seekBar.setCurMode(curMode, ratioProgress, blurProgress);
			}
		}
	}

	public void addToolView(View view) {
		// Keeps the view's own layout params if it has any; otherwise it fills the toolbar.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		layoutParams.gravity = Gravity.CENTER;
		int idx = toolbar.indexOfChild(view);
		// The view is added only once, but the slide-in animation plays on every call.
		if (idx < 0) {
			toolbar.addView(view, layoutParams);
		}
		final int addheight = ScreenInfoUtil.dip2px(this, 110);
		// Slides the panel up from 110 dp below its place over 200 ms.
		TranslateAnimation myAnimation = new TranslateAnimation(0.0f, 0.0f, addheight, 0.0f);
		int animationDuration = 200;
		myAnimation.setDuration(animationDuration);
		view.startAnimation(myAnimation);
	}

	public void resetMainView(boolean isShowDefView) {
		// Stores the flag that btnShareClick and getBlurResultBitmap read to choose which view to
		// export.
		this.isShowDefView = isShowDefView;
		if (isShowDefView) {
			if (deformationView != null)
				deformationView.setVisibility(View.VISIBLE);
			if (mirrorView != null)
				mirrorView.setVisibility(View.INVISIBLE);
		} else {
			if (mirrorView != null)
				mirrorView.setVisibility(View.VISIBLE);
			if (deformationView != null)
				deformationView.setVisibility(View.INVISIBLE);
		}
	}

	public void resetToolView() {
		// Clears every panel and nulls all four bar references. The seek-bar click handler relies
		// on the null seekBar to know it must build a new panel.
		toolbar.removeAllViews();
		if (mirrorView != null) {
            mirrorView.clearPosView();
        }
        if (deformationView != null) {
            deformationView.clearPosView();
        }
        if (templateBar != null) {
            templateBar.removeAllViews();
            templateBar = null;
        }
        if (seekBar != null) {
            seekBar.removeAllViews();
            seekBar = null;
        }
        if (deformationBar != null) {
			deformationBar.dispose();
			deformationBar = null;
		}
		if (gradientBar != null) {
			gradientBar.dispose();
			gradientBar = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The views are disposed and the owned bitmaps recycled before the ad view and the
		// superclass are torn down.
		if (deformationView != null) {
            deformationView.dispose();
        }
        if (mirrorView != null) {
            mirrorView.dispose();
        }
        BitmapHelp.recycleBmp(mSrcBitmap);
        BitmapHelp.recycleBmp(mBlurBitmap);
        BitmapHelp.recycleBmp(shareBitmap);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public void showToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void loadAdView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_banner);
        try {
            // No banner is created on HONEYCOMB_MR2.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB_MR2) {
                adView = new AdView(this);
                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                adView.setAdSize(AdSize.BANNER);
                frameLayout.addView(adView);
                // The request is built with a female gender setting. Every listener callback below
                // is empty.
                AdRequest adRequest = new AdRequest.Builder().setGender(AdRequest.GENDER_FEMALE).build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
                adView.loadAd(adRequest);
            }

        } catch (Exception e) {

        } catch (Throwable e) {
        }
    }

    @Override
    public void clickRate() {
        // Uses the Feedback object created in onCreate.
        RateAgent.showDialog(this, fb);
    }

}
