/*
 * A panel that shows a recommended-app image loaded from assets, with a download area that reports
 * the current app id to the listener. The one-argument constructor starts a Handler timer that,
 * every timerMillis, picks a random app id into curRecApp and reloads the image. The two-argument
 * constructor sets the id and starts no timer. recycle stops the timer and frees the bitmap, and
 * radomApp starts the timer again.
 */
package com.miribex.xmirror.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.xmirror.activity.R;

import org.aurona.lib.bitmap.BitmapUtil;

public class HomeRecommendAppView extends FrameLayout {

    Bitmap img_rec_bmp;
    ImageView img_rec;
    public final static int REC_APP_XMIRROR = 0x0a01;
    public final static int REC_APP_MIRRORSQUARE = 0x0a02;
    private int curRecApp = REC_APP_XMIRROR;// 当前推荐的app
    private OnRecommendAppViewClickListener mListener;
    /**
     * Delay between timer runs in milliseconds, used for both the first run and each repeat.
     */
    private int timerMillis = 8000;
    private final int recAppCount = 2;
    /**
     * Created with no Looper argument, so it posts to the thread that built the view, and the task
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself before doing its work, so it repeats every timerMillis
            // until something removes it from the handler.
            handler.postDelayed(task, timerMillis);
            curRecApp = getRecAppIndex();
            resetImage();
        }
    };

    /**
     * Math.random gives a value in [0, 1), which is scaled to [0, 100), truncated and taken mod 2,
     * so num is 0 or 1, and the branches map it to an app id. For example, 37.6 becomes 37, and 37
     * % 2 = 1 gives REC_APP_MIRRORSQUARE. The result is always one of the two REC_APP constants.
     */
    public int getRecAppIndex() {
        float ran = (float) (Math.random() * 100);
        int num = (int) ran % recAppCount;
        if (num == 0) {
            num = REC_APP_XMIRROR;
        } else if (num == 1) {
            num = REC_APP_MIRRORSQUARE;
        }
        return num;
    }

    public HomeRecommendAppView(Context context) {
        super(context);
        initView();
        radomApp();
    }

    public HomeRecommendAppView(Context context, int mode) {
        super(context);
        // The app id chosen by the caller is kept, and no timer starts here.
        curRecApp = mode;
        initView();
    }

    public interface OnRecommendAppViewClickListener {
        void downLoadApp(int rec_app);
    }

    public void setOnRecommendAppViewClickListener(
            OnRecommendAppViewClickListener l) {
        mListener = l;
    }

    public void resetImage() {
        // The old bitmap is freed before the new one is loaded, so the view holds at most one.
        if (img_rec_bmp != null && !img_rec_bmp.isRecycled()) {
            img_rec_bmp.recycle();
            img_rec_bmp = null;
        }
        img_rec_bmp = BitmapUtil.getImageFromAssetsFile(getResources(), "home/home_mirror.jpg");
        img_rec.setImageBitmap(img_rec_bmp);
    }

    /**
     * Also stops the rotation timer; radomApp starts it again.
     */
    public void recycle() {
        handler.removeCallbacks(task);
        if (img_rec_bmp != null && !img_rec_bmp.isRecycled()) {
            img_rec_bmp.recycle();
            img_rec_bmp = null;
        }
        img_rec.setImageBitmap(null);
    }

    public void initView() {

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_home_top_app, this, true);

        img_rec = (ImageView) findViewById(R.id.img_rec);
        View lyDownLoad = findViewById(R.id.ly_rec_download);
        // The area is hidden from the start, so its click listener below fires only if the area is
        // shown later.
        lyDownLoad.setVisibility(View.GONE);
        lyDownLoad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.downLoadApp(curRecApp);
                }
            }
        });
    }

    public void radomApp() {
        // A timer already posted is replaced, so at most one runs.
        handler.removeCallbacks(task);
        // The first run comes after a full timerMillis, not at once.
        handler.postDelayed(task, timerMillis);
    }

}
