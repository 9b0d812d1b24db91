/*
 * A frame view that inflates a layout with one image view. recycle frees the bitmap held in
 * img_rec_bmp, if there is one, and clears the image view.
 */
package com.miribex.xmirror.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.xmirror.activity.R;

public class HomeGifView extends FrameLayout {

    Context mContext;
    ImageView img_rec;
    Bitmap img_rec_bmp;

    public HomeGifView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Can be called repeatedly: the null and isRecycled checks skip a bitmap that is already
     * freed, and the image view is cleared either way.
     */
    public void recycle() {
        if (img_rec_bmp != null && !img_rec_bmp.isRecycled()) {
            img_rec_bmp.recycle();
            img_rec_bmp = null;
        }
        img_rec.setImageBitmap(null);
    }

    public void initView() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_home_top_gif, this, true);
        img_rec = (ImageView) findViewById(R.id.img_rec);
    }
}
