/*
 * A toolbar of four shape buttons for picking a deformation effect, where each shape has four
 * numbered modes. A click on a shape that is not selected selects it at EFFECT_MODE_1, and a click
 * on the selected shape moves it to the next mode, wrapping around. After either click the bar is
 * redrawn so that only the selected button shows its highlighted background and mode number, and
 * the listener, if set, gets the shape and the mode. The selection is held in curShapeIndex and
 * curEffectMode, which all four click handlers share.
 */
package com.miribex.xmirror.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miribex.xmirror.activity.R;

/**
 * 变形的效果选择的ButtonBar
 */
public class MirrorTemplateBarView extends LinearLayout {
    /**
     * Optional. When it is null, clicks still update the bar but nothing is notified.
     */
    private OnEffectBarChangeListener mListener;
    /**
     * 变形模式得index
     */
    public static final int EFFECT_MODE_1 = 0;
    public static final int EFFECT_MODE_2 = 1;
    public static final int EFFECT_MODE_3 = 2;
    public static final int EFFECT_MODE_4 = 3;

    /**
     * 变形模式的形状
     */
    public static final int EFFECT_SHAPE_1 = 257;
    public static final int EFFECT_SHAPE_2 = 258;
    public static final int EFFECT_SHAPE_3 = 259;
    public static final int EFFECT_SHAPE_4 = 260;

    /**
     * The start state matches what initView draws: shape 1 highlighted with the number-1 image.
     */
    private int curEffectMode = EFFECT_MODE_1;
    /**
     * Divisor for mode cycling. It equals the number of EFFECT_MODE constants, so the cycle visits
     * 0, 1, 2, 3 and then returns to 0.
     */
    private int modeCount = 4;
    private int curShapeIndex = EFFECT_SHAPE_1;

    public MirrorTemplateBarView(Context context) {
        super(context);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's children to this bar, so the findViewById calls in initView can
        // find the shape buttons. Both constructors do this before initView.
        li.inflate(R.layout.view_toolbar_effect, this, true);
        initView();
    }

    public MirrorTemplateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_toolbar_effect, this, true);
        initView();
    }

    public void setOnEffectBarChangeListener(OnEffectBarChangeListener l) {
        mListener = l;
    }

    private ImageView shape1;
    private ImageView shape2;
    private ImageView shape3;
    private ImageView shape4;

    /**
     * Must run after the layout is inflated. It draws the start state by hand: shape 1 gets its
     * highlighted background and the number-1 image, and the others get their plain backgrounds.
     * Each button gets its own EffectClick bound to its shape id.
     */
    public void initView() {
        shape1 = (ImageView) findViewById(R.id.shape1);
        shape2 = (ImageView) findViewById(R.id.shape2);
        shape3 = (ImageView) findViewById(R.id.shape3);
        shape4 = (ImageView) findViewById(R.id.shape4);
        shape1.setBackgroundResource(R.mipmap.img_toolbar_effect01_b);
        shape2.setBackgroundResource(R.mipmap.img_toolbar_effect02);
        shape3.setBackgroundResource(R.mipmap.img_toolbar_effect03);
        shape4.setBackgroundResource(R.mipmap.img_toolbar_effect04);
        shape1.setImageResource(R.mipmap.img_toolbar_effect_num_1);
        EffectClick shapeClick1 = new EffectClick(EFFECT_SHAPE_1);
        EffectClick shapeClick2 = new EffectClick(EFFECT_SHAPE_2);
        EffectClick shapeClick3 = new EffectClick(EFFECT_SHAPE_3);
        EffectClick shapeClick4 = new EffectClick(EFFECT_SHAPE_4);
        shape1.setOnClickListener(shapeClick1);
        shape2.setOnClickListener(shapeClick2);
        shape3.setOnClickListener(shapeClick3);
        shape4.setOnClickListener(shapeClick4);
    }

    /**
     * Returns every button to its plain background and removes any mode number image, so no button
     * looks selected.
     */
    private void resetButtonBar() {
        shape1.setBackgroundResource(R.mipmap.img_toolbar_effect01);
        shape2.setBackgroundResource(R.mipmap.img_toolbar_effect02);
        shape3.setBackgroundResource(R.mipmap.img_toolbar_effect03);
        shape4.setBackgroundResource(R.mipmap.img_toolbar_effect04);
        shape1.setImageBitmap(null);
        shape2.setImageBitmap(null);
        shape3.setImageBitmap(null);
        shape4.setImageBitmap(null);
    }

    /**
     * Clears the bar, then highlights the button for selectIndex and draws the number for
     * effectMode on it. A selectIndex that is not an EFFECT_SHAPE id leaves every button plain.
     * This changes only the look, not curShapeIndex or curEffectMode.
     */
    public void resetButtonBarWithSelect(int selectIndex, int effectMode) {
        resetButtonBar();
        switch (selectIndex) {
            case EFFECT_SHAPE_1:
                shape1.setBackgroundResource(R.mipmap.img_toolbar_effect01_b);
                setImageView(shape1, effectMode);
                break;
            case EFFECT_SHAPE_2:
                shape2.setBackgroundResource(R.mipmap.img_toolbar_effect02_b);
                setImageView(shape2, effectMode);
                break;
            case EFFECT_SHAPE_3:
                shape3.setBackgroundResource(R.mipmap.img_toolbar_effect03_b);
                setImageView(shape3, effectMode);
                break;
            case EFFECT_SHAPE_4:
                shape4.setBackgroundResource(R.mipmap.img_toolbar_effect04_b);
                setImageView(shape4, effectMode);
                break;
        }
    }

    /**
     * Chooses the number image for a mode index from 0 to 3. Any other value leaves v unchanged,
     * which after resetButtonBar means no number is shown.
     */
    public void setImageView(ImageView v, int effectMode) {
        switch (effectMode) {
            case EFFECT_MODE_1:
                v.setImageResource(R.mipmap.img_toolbar_effect_num_1);
                break;
            case EFFECT_MODE_2:
                v.setImageResource(R.mipmap.img_toolbar_effect_num_2);
                break;
            case EFFECT_MODE_3:
                v.setImageResource(R.mipmap.img_toolbar_effect_num_3);
                break;
            case EFFECT_MODE_4:
                v.setImageResource(R.mipmap.img_toolbar_effect_num_4);
                break;
        }
    }

    /**
     * One instance per button, holding that button's shape id. All instances read and write the
     * bar's shared selection state.
     */
    private class EffectClick implements OnClickListener {

        public EffectClick(int shape) {
            shapeIndex = shape;
        }

        private int shapeIndex = 0;

        @Override
        public void onClick(View v) {
            // A different shape starts at the first mode. For example, with shape 2 selected at
            // mode 3, a click on shape 4 gives shape 4 at mode 0.
            if (curShapeIndex != shapeIndex) {
                curShapeIndex = shapeIndex;
                curEffectMode = EFFECT_MODE_1;
                resetButtonBar();
                resetButtonBarWithSelect(shapeIndex, curEffectMode);
            } else {
                // A repeat click on the same shape moves to the next mode, wrapping around. For
                // example, mode 3 gives (3 + 1) % 4 = 0, so every fourth repeat click returns to
                // the first mode.
                curEffectMode = (curEffectMode + 1) % modeCount;
                resetButtonBarWithSelect(shapeIndex, curEffectMode);
            }
            // The listener is told the state after it has been updated, on every click, including
            // a repeat click on the selected shape.
            if (mListener != null) {
                mListener.clickEffect(shapeIndex, curEffectMode);
            }
        }
    }

    /**
     * 监听效果更改
     */
    public interface OnEffectBarChangeListener {
        void clickEffect(int shapeIndex, int effectMode);
    }

}
