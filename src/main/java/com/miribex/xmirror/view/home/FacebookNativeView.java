package com.miribex.xmirror.view.home;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The home panel that would hold a native ad. It only keeps the container it is given.
 */
public class FacebookNativeView extends FrameLayout {

    private RelativeLayout nativeView;

    public FacebookNativeView(Context context) {
        super(context);
    }

    public void setNativeView(RelativeLayout nativeView) {
        this.nativeView = nativeView;
    }
}
