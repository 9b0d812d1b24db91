/*
 * Shows five tool buttons as image views inflated from a layout, and highlights the one that
 * matches the current mode. Only the images change here; click handling is not set up in this
 * class.
 */
package com.miribex.xmirror.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miribex.xmirror.activity.R;

public class MirrorBottomBar extends LinearLayout {

    private ImageView bt_template;
    private ImageView bt_gradient;
    private ImageView bt_ratio;
    private ImageView bt_blur;
    private ImageView bt_deformation;

    /**
     * Starts as TEMPLATE, so a first call with TEMPLATE returns early and leaves the inflated
     * images unchanged.
     */
    private int curBottomBarMode = BOTTOM_BAR_MODE_TEMPLATE;
    public static final int BOTTOM_BAR_MODE_TEMPLATE = 1;
    public static final int BOTTOM_BAR_MODE_GRADIENT = 2;
    public static final int BOTTOM_BAR_MODE_RATIO = 3;
    public static final int BOTTOM_BAR_MODE_BLUR = 4;
    public static final int BOTTOM_BAR_MODE_DEFORMATION = 5;

    public MirrorBottomBar(Context context) {

        super(context);

        init();
    }

    public MirrorBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The views are looked up only after inflating into this layout, because findViewById searches
     * the children just attached.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_mirror_bottom_bar, this, true);
        bt_template = (ImageView) findViewById(R.id.img_bottom_template);
        bt_gradient = (ImageView) findViewById(R.id.img_bottom_gradient);
        bt_ratio = (ImageView) findViewById(R.id.img_bottom_ratio);
        bt_blur = (ImageView) findViewById(R.id.img_bottom_blur);
        bt_deformation = (ImageView) findViewById(R.id.img_bottom_deformation);
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it stores the mode and swaps in the select
     * image for the matching button. An unknown mode is still stored, but every button stays
     * unselected.
     */
    public void setCurBottomBarMode(int mode) {
        if (curBottomBarMode != mode) {
            curBottomBarMode = mode;
            // Every button is reset first so that at most one shows its select image.
            resetImageRes();
            if (mode == BOTTOM_BAR_MODE_TEMPLATE) {
                bt_template.setImageResource(R.mipmap.img_tool_template_select);
            } else if (mode == BOTTOM_BAR_MODE_GRADIENT) {
                bt_gradient.setImageResource(R.mipmap.img_tool_gradient_select);
            } else if (mode == BOTTOM_BAR_MODE_RATIO) {
                bt_ratio.setImageResource(R.mipmap.img_tool_ratio_select);

            } else if (mode == BOTTOM_BAR_MODE_BLUR) {
                bt_blur.setImageResource(R.mipmap.img_tool_blur_select);
            } else if (mode == BOTTOM_BAR_MODE_DEFORMATION) {
                bt_deformation.setImageResource(R.mipmap.img_tool_deformation_select);
            }
        }
    }

    public void resetImageRes() {
        bt_template.setImageResource(R.mipmap.img_tool_template);
        bt_gradient.setImageResource(R.mipmap.img_tool_gradient);
        bt_ratio.setImageResource(R.mipmap.img_tool_ratio);
        bt_blur.setImageResource(R.mipmap.img_tool_blur);
        bt_deformation.setImageResource(R.mipmap.img_tool_deformation);
    }
}
