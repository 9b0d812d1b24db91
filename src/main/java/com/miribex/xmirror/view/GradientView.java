/*
 * Shows an image with adjustable hue and transparency, changed by dragging on it. A full-size
 * GradientImageView sits at the bottom, with an alpha indicator and a hue indicator above it, and
 * a full-size RelativeLayout on top that holds a one-time prompt image. Touches go to a
 * GestureDetector. The first drag step beyond 5 dp fixes the direction for the whole gesture: a
 * horizontal drag moves hueOffset within 0..255 and applies a hue filter, and a vertical drag
 * moves alphaOffset within 0..1 and applies alpha. The matching indicator follows the finger and
 * is hidden on ACTION_UP. Touches are ignored while MainActivity.curTouchMode is
 * TOUCH_MODE_MIRROR.
 */
package com.miribex.xmirror.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miribex.xmirror.activity.MainActivity;
import com.miribex.xmirror.imagezoom.IDisposable;
import com.miribex.xmirror.widget.AlphaProgressView;
import com.miribex.xmirror.widget.HueProgressView;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.sysutillib.PreferencesUtil;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class GradientView extends FrameLayout implements IDisposable
{

	private GradientImageView gradientView;
	/**
	 * Top-left margins shared by both indicators, updated by setPosLocation before each gesture
	 * step.
	 */
	private Point posViewPoint;
	private int posViewWidth;
	private GestureDetector touchDetector;
	private AlphaProgressView aPosView;
	private HueProgressView hPosView;
	/**
	 * Kept in 0..1 by toAlpha and scaled to 0..255 when applied.
	 */
	private float alphaOffset = 1.0f;
	private float hueOffset;
	/**
	 * Set once a gesture's direction is chosen; cleared on ACTION_UP or by clearPosView.
	 */
	private boolean scrollDriLock = false;
	/**
	 * false means horizontal drags change hue; true means vertical drags change alpha.
	 */
	private boolean driFlag = false;
    private Context mContext;
    private RelativeLayout topViewLayout;
    /**
     * Kept so the prompt can be recycled on the first touch.
     */
    private Bitmap promptBmp;
	public GradientView(Context context)
	{
		super(context);
        mContext = context;
        initView();
	}
	
	public GradientView(Context context,AttributeSet attrs, int defStyle)
	{
		super(context,attrs, defStyle);
        mContext = context;
        initView();

	}

	public GradientView(Context context,AttributeSet attrs)
	{
        this(context,attrs,0);
	}
    /**
     * The order of addView sets drawing order, so the prompt layout is added last and drawn above
     * the image and both indicators.
     */
    public void initView()
    {
        gradientView=new GradientImageView(mContext);
        LayoutParams ly=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        gradientView.setLayoutParams(ly);
        addView(gradientView);
        // Each indicator is a square a quarter of the screen wide; for example, a 1080 px screen
        // gives 270 px.
        posViewWidth=ScreenInfoUtil.screenWidth(getContext())/4;
        LayoutParams lp = new LayoutParams(posViewWidth, posViewWidth);
        posViewPoint=new Point();
        aPosView=new AlphaProgressView(getContext());
        addView(aPosView,lp);
        aPosView.setVisibility(View.INVISIBLE);
        hPosView=new HueProgressView(getContext());
        lp = new LayoutParams(posViewWidth, posViewWidth);
        addView(hPosView,lp);
        hPosView.setVisibility(View.INVISIBLE);
        touchDetector=new GestureDetector(getContext(),new MyGestureDetectorListener());
        topViewLayout=new RelativeLayout(mContext);
        RelativeLayout.LayoutParams led = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        topViewLayout.setLayoutParams(led);
        addView(topViewLayout);

   }
	public void setImageBitmap(Bitmap bmp)
	{
        gradientView.setImageBitmap(bmp);
        // Selects PorterDuff SCREEN mode on the image view before redrawing.
        gradientView.setPaintXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        gradientView.invalidate();
        // The prompt is shown only while the preference key is unset; onTouchEvent sets it on the
        // first touch.
        if(PreferencesUtil.get(getContext(), ".temp", "gradient_color_prompt")== null) {
            promptBmp = BitmapUtil.getImageFromAssetsFile(getResources(), "prompt/lr_tb.png");
            if (promptBmp != null && !promptBmp.isRecycled()) {
                topViewLayout.setBackgroundDrawable(new BitmapDrawable(promptBmp));
            }
        }

	}
	
	public Bitmap getBitmap(){
		return gradientView!=null?gradientView.getImageBitmap():null;
	}
	
	public Paint getLeakPaint(){
		return gradientView!=null?gradientView.getLeakPaint():null;
	}
	

	private void toTouchAlpha(){
		toAlpha();
		if(aPosView.getVisibility()!=View.VISIBLE){
			aPosView.setVisibility(View.VISIBLE);
		}
		// The indicator's own FrameLayout params are reused, with only the margins moved to
		// posViewPoint.
		LayoutParams lp=(LayoutParams)aPosView.getLayoutParams();
		lp.leftMargin=posViewPoint.x;
		lp.topMargin=posViewPoint.y;
		aPosView.setLayoutParams(lp);
		aPosView.setProgress((int)(alphaOffset*100));
	}
	
	public void toAlpha(){
		// Clamps first, so a drag past either end keeps the value at the limit instead of
		// accumulating beyond it.
		if(alphaOffset<0){
			alphaOffset=0;
		}
		if(alphaOffset>1){
			alphaOffset=1;
		}
		// Truncates, so 0.5 becomes 127, not 128.
		gradientView.SetAlpha((int)(alphaOffset*255));
	}
	
	private void toTouchHue(){
		toHue();
		if(hPosView.getVisibility()!=View.VISIBLE){
			hPosView.setVisibility(View.VISIBLE);
		}
		LayoutParams  lp=(LayoutParams)hPosView.getLayoutParams();
		lp.leftMargin=posViewPoint.x;
		lp.topMargin=posViewPoint.y;
		hPosView.setLayoutParams(lp);
		// The cast applies to hueOffset*100 before the integer division, so 255 gives 100 and 128
		// gives 12800/255 = 50.
		hPosView.setProgress((int)(hueOffset*100)/255);
	}
	
	public void toHue(){
		if(hueOffset<0){
			hueOffset=0;
		}
		if(hueOffset>255){
			hueOffset=255;
		}
		gradientView.SetHueColorFilter((int)hueOffset);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		
		// Returning false leaves the event for other handlers while in mirror mode.
		if(MainActivity.curTouchMode==MainActivity.TOUCH_MODE_MIRROR)
		{
			return false;
		}
        // The first touch stores "yes" so the prompt never returns, clears it from the top layout
        // and frees its bitmap.
        if(PreferencesUtil.get(getContext(), ".temp", "gradient_color_prompt")== null) {
            PreferencesUtil.save(getContext(), ".temp", "gradient_color_prompt", "yes");
            topViewLayout.setBackgroundColor(Color.TRANSPARENT);
            if(promptBmp!=null&&!promptBmp.isRecycled()){
                promptBmp.recycle();
                promptBmp=null;
            }
        }

		// The event's coordinates are local to this view, so the rectangle is too.
		RectF rect=new RectF(0,0,this.getWidth(),this.getHeight());
		if(rect.contains(event.getX(),event.getY())){
			// The position is updated before the detector runs, so an indicator shown from
			// onScroll lands at the current finger position.
			setPosLocation(event.getX(),event.getY());
			touchDetector.onTouchEvent(event);
			if(event.getAction()==MotionEvent.ACTION_UP){
				scrollDriLock=false;
				aPosView.setVisibility(View.INVISIBLE);
				hPosView.setVisibility(View.INVISIBLE);
			}


		}
		// Returning true, even for points outside the bounds, keeps the following move and up
		// events coming to this view.
		return true;
	}
	/**
	 * Lets callers hide the indicators and end the direction lock outside a touch sequence.
	 */
	public void clearPosView(){
		scrollDriLock=false;
		if(aPosView!=null){
			aPosView.setVisibility(View.INVISIBLE);
		}
		if(hPosView!=null)
			hPosView.setVisibility(View.INVISIBLE);
	}
	
	private int posViewOffset=20;
	/**
	 * Puts the indicator left of the finger by posViewOffset and centred on it vertically, keeping
	 * the previous value on an axis where it would not fit. With width 270 and offset 20, x=400
	 * gives 110 and y=500 gives 365, while x=200 keeps the old x.
	 */
	private void setPosLocation(float x,float y){

		
		if(y>(posViewWidth/2)&&y<(getHeight()-posViewWidth/2)){
			posViewPoint.y=(int)y-posViewWidth/2;
		}
		if(x>(posViewWidth+posViewOffset)){
			posViewPoint.x=(int)x-posViewWidth-posViewOffset;
		}
	}

	
	@Override
	public void dispose() {
		gradientView.dispose();
	}
	
	public class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY){
			if(e1==null||e2==null)
				return false;

			if(getContext()==null)
				return false;

			// For example, at a density of 3 this is 15 px.
			int minValue=ScreenInfoUtil.dip2px(getContext(), 5);
			// Until the lock is set, a scroll counts only once the finger is at least 5 dp from
			// the down point on either axis.
			if(scrollDriLock||!(Math.abs(e2.getX()-e1.getX())<minValue)||!(Math.abs(e2.getY()-e1.getY())<minValue))
			{
				// The direction comes from the first step that passes the threshold: a larger x
				// component chooses hue, and a tie chooses alpha.
				if(!scrollDriLock){
					if(Math.abs(distanceX)>Math.abs(distanceY)){
						driFlag = false;
						scrollDriLock = true;
					}else{
						driFlag = true;
						scrollDriLock = true;
					}
				}
				
				
				if(!driFlag){
					float offset = -distanceX;
					hueOffset+=offset;
					toTouchHue();
				}else{
					float offset = distanceY*0.0015f;
					alphaOffset += offset;
					toTouchAlpha();
				}
				
			}
			
			return false;
		}
	}
	
	
}
