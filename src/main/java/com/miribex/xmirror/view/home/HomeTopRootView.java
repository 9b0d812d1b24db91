/*
 * Top area of the home page. The two-argument constructor inflates a root layout, then adds one
 * child panel chosen by index: a recommended app, a recommendation card, a native ad view or a GIF
 * view. It listens to the app and card panels and passes their clicks on to its own listener.
 * resetImageView and recycle manage a fill bitmap from assets and, when the app panel exists, that
 * panel's image and timer.
 */
package com.miribex.xmirror.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miribex.xmirror.activity.R;

import org.aurona.lib.bitmap.BitmapUtil;

public class HomeTopRootView extends FrameLayout implements HomeRecommendAppView.OnRecommendAppViewClickListener ,HomeRecommendCardView.OnRecommendLikeViewClickListener{
    /**
     * Mode ids for the constructor's index. An index that matches none of them adds no child
     * panel, leaving only the root layout.
     */
    public static int HOMEPAGE_MODE_RECOMMEND_APP = 0x01;
    public static int HOMEPAGE_MODE_RECOMMEND_CARD = 0x02;
    public static int HOMEPAGE_MODE_NATIVEAD = 0x03;
    public static int HOMEPAGE_MODE_GIF = 0x04;
    public interface OnRecommendRootViewClickListener {
        void downLoadApp(int rec_app);
        void likeHeartClick();
        void likeAutherClick();
    }

    Context mContext;
    private OnRecommendRootViewClickListener mListener;

    public void setOnRecommendRootViewClickListener(OnRecommendRootViewClickListener l) {
        mListener = l;
    }

    /**
     * Inflates nothing and adds no panel, so imgNativeView stays null, and resetImageView and
     * recycle need the other constructor.
     */
    public HomeTopRootView(Context context) {
        super(context);
        mContext = context;
    }

    public HomeTopRootView(Context context, int index) {
        super(context);
        mContext = context;
        // The root layout must come first, because initNativeAd passes on the nativeView found
        // here. addView then stacks the chosen panel above the root layout's children.
        initView();

        if (index == HOMEPAGE_MODE_RECOMMEND_APP) {
            initRecommendApp();
        } else if (index == HOMEPAGE_MODE_RECOMMEND_CARD) {
            initRecommendCard();
        } else if (index == HOMEPAGE_MODE_NATIVEAD) {
            initNativeAd();
        } else if (index == HOMEPAGE_MODE_GIF) {
            initGIF();
        }
    }

    /**
     * The constructor sets at most one of these four panel fields, and the others stay null.
     */
    HomeRecommendAppView recommendAppView;
    HomeRecommendCardView recommendCardView;

    FacebookNativeView homeNativeView;
    HomeGifView homeGIFView;
    private RelativeLayout nativeView;
    ImageView imgNativeView;

    public void initView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_home_top_root, this, true);
        nativeView = (RelativeLayout) findViewById(R.id.nativeView);
        imgNativeView = (ImageView) findViewById(R.id.imgNativeView);
    }

    public void initRecommendApp() {
        // The app panel's constructor starts its rotation timer, and this view becomes its click
        // listener.
        recommendAppView = new HomeRecommendAppView(mContext);
        recommendAppView.setOnRecommendAppViewClickListener(this);
        addView(recommendAppView);
    }

    public void initRecommendCard() {
        recommendCardView = new HomeRecommendCardView(mContext);
        recommendCardView.setOnRecommendLikeViewClickListener(this);
        addView(recommendCardView);
    }

    public void initNativeAd() {
        homeNativeView = new FacebookNativeView(mContext);
        // The ad view gets the nativeView container from the root layout inflated in initView.
        homeNativeView.setNativeView(nativeView);
        addView(homeNativeView);
    }

    public void initGIF() {
        homeGIFView = new HomeGifView(mContext);
        addView(homeGIFView);
    }

    @Override
    public void downLoadApp(int rec_app) {
        // Forwards only when the app panel was created, which happens in
        // HOMEPAGE_MODE_RECOMMEND_APP, and a listener is set. Otherwise the click is dropped.
        if (recommendAppView != null) {
            if (mListener != null) {
                mListener.downLoadApp(rec_app);
            }
        }
    }

    @Override
    public void likeHeartClick() {
        // The same rule applies to the card panel: the click is forwarded only in
        // HOMEPAGE_MODE_RECOMMEND_CARD and only with a listener set.
        if (recommendCardView != null) {
            if (mListener != null) {
                mListener.likeHeartClick();
            }
        }
    }

    @Override
    public void likeAutherClick() {
        if (recommendCardView != null) {
            if (mListener != null) {
                mListener.likeAutherClick();
            }
        }
    }

    Bitmap imgNativeViewBmp;
    /**
     * Loads the fill image again from assets on every call, then also refreshes the app panel if
     * there is one and starts its timer again, which recycle stops.
     */
    public void resetImageView()
    {

        if (imgNativeViewBmp != null && !imgNativeViewBmp.isRecycled()) {
            imgNativeViewBmp.recycle();
            imgNativeViewBmp = null;
        }
        imgNativeViewBmp = BitmapUtil.getImageFromAssetsFile(getResources(), "home/img_home_native_fill.jpg");
        imgNativeView.setImageBitmap(imgNativeViewBmp);

        if (recommendAppView != null) {
            recommendAppView.resetImage();
            recommendAppView.radomApp();
        }
    }
    /**
     * Frees the fill bitmap and clears its image view, then recycles the app panel, which also
     * stops that panel's timer. resetImageView reloads the image and starts the timer again.
     */
    public void recycle() {
        if (imgNativeViewBmp != null && !imgNativeViewBmp.isRecycled()) {
            imgNativeViewBmp.recycle();
            imgNativeViewBmp = null;
        }
        imgNativeView.setImageBitmap(null);

        if (recommendAppView != null) {
            recommendAppView.recycle();
        }
    }

}
