/*
 * A card that shows a quote and its author name, with the author text underlined. A tap on the
 * author or on the like area calls the matching listener method, and a tap with no listener set
 * does nothing. The text comes from string resources when the view is built and can be replaced
 * through the two setters.
 */
package com.miribex.xmirror.view.home;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miribex.xmirror.activity.R;

public class HomeRecommendCardView extends RelativeLayout {

    private OnRecommendLikeViewClickListener mListener;
    private TextView sentenceTextView;
    private TextView autherTextView;
    /**
     * Default text. initView overwrites both strings with string resources in both constructors.
     */
    private String strSentence = "It's my favorite . I can find any amazing effect what I want .  Love it .";
    private String strAuther = "--Mira ";

    /**
     * initView uses this to read string resources, so both constructors set it before calling
     * initView.
     */
    Context mContext;

    public HomeRecommendCardView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public HomeRecommendCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public interface OnRecommendLikeViewClickListener {
        void likeHeartClick();

        void likeAutherClick();
    }

    public void setOnRecommendLikeViewClickListener(OnRecommendLikeViewClickListener l) {
        mListener = l;
    }

    public void initView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_home_top_card, this, true);
        // The resource strings replace the field defaults before the text views are filled, so the
        // defaults are never shown.
        strSentence = mContext.getResources().getString(R.string.home_rec_card_sentece);
        strAuther = mContext.getResources().getString(R.string.home_rec_card_auther);

        sentenceTextView = (TextView) findViewById(R.id.txt_sentence);
        autherTextView = (TextView) findViewById(R.id.txt_auther);
        // The underline flag is added to the paint's other flags.
        autherTextView.getPaint().setFlags(autherTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        sentenceTextView.setText(strSentence);
        autherTextView.setText(strAuther);

        autherTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.likeAutherClick();
                }
            }
        });

        View lyLike = findViewById(R.id.ly_rec_card_like);
        lyLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.likeHeartClick();
                }
            }
        });
    }

    /**
     * Works only after initView, which both constructors call. It keeps the stored string and the
     * shown text in step.
     */
    public void setStrSentence(String strSentence) {
        this.strSentence = strSentence;
        sentenceTextView.setText(strSentence);
    }

    public void setStrAuther(String strAuther) {
        this.strAuther = strAuther;
        autherTextView.setText(strAuther);
    }
}
