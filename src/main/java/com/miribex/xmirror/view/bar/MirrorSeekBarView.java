/*
 * One SeekBar and a clear button shared by the ratio and blur adjustments. setCurMode records
 * which adjustment is active, restores that adjustment's progress, moves the bar and shows the
 * clear button only for blur. Every progress callback carries the current mode, so one listener
 * can route the value to the right setting.
 */
package com.miribex.xmirror.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.miribex.xmirror.activity.R;

import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class MirrorSeekBarView extends LinearLayout {


    private SeekBar seekBar;
    private View lyBtn;
    public OnCropSeekBarChangeListener mListener;
    public void setOnCropSeekBarChangeListener(OnCropSeekBarChangeListener l){
        mListener = l;
    }

    /**
     * Mode tags passed to setCurMode and returned in every listener callback.
     */
    public static int ADJUST_MODE_NONE =0;
    public static int ADJUST_MODE_RATIO =1;
    public static int ADJUST_MODE_BLUR=2;
    private Context mContext;
    /**
     * Until setCurMode runs, callbacks report mode 0.
     */
    private int curMode = ADJUST_MODE_NONE;
    public MirrorSeekBarView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_toolbar_seekbar, this, true);
        initView();

    }
    public MirrorSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_toolbar_seekbar, this, true);
        initView();

    }

    public void initView(){
        seekBar=(SeekBar)findViewById(R.id.blurSeekBar);
        // Progress events go through the inner listener, which adds curMode before forwarding
        // them.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarCornerChangeListener());
        lyBtn = findViewById(R.id.ly_btn);
        lyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener!=null)
                {
                    mListener.clearBlur();
                }
            }
        });
    }


    class OnSeekBarCornerChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(mListener!=null)
            {
                // SeekBar also calls this when setProgress changes the value, so setCurMode's
                // update reaches the listener too, with fromUser false.
                mListener.progressChanged(curMode,progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(mListener!=null)
            {
                // The final value is read from the bar itself when the finger lifts.
                int progress = seekBar.getProgress();
                mListener.progressChangeStop(curMode,progress);
            }
        }
    }

    /**
     * curMode is stored before setProgress, so any progress callback fired by that call already
     * carries the new mode. For any mode other than ratio or blur, only the mode changes.
     */
    public void setCurMode(int mode,int rProgress,int bProgress) {
        curMode = mode;
        if (mode == ADJUST_MODE_RATIO) {
            seekBar.setProgress(rProgress);
            lyBtn.setVisibility(GONE);
            // The cast requires the SeekBar's parent in the inflated layout to be a FrameLayout.
            // Ratio uses a 50 dp left margin and blur a 70 dp one; at a density of 2 these are 100
            // px and 140 px.
            FrameLayout.LayoutParams ly = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
            ly.leftMargin = ScreenInfoUtil.dip2px(mContext,50);
        } else if (mode == ADJUST_MODE_BLUR) {
            seekBar.setProgress(bProgress);
            lyBtn.setVisibility(VISIBLE);
            FrameLayout.LayoutParams ly = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
            ly.leftMargin = ScreenInfoUtil.dip2px(mContext,70);
        }
    }


    public interface OnCropSeekBarChangeListener{
        void progressChanged(int mode,int progress);
        void progressChangeStop(int mode,int progress);
        void clearBlur();
    }

}
