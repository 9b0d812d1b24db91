/*
 * Plain stand-in for the Facebook Audience Network "AdChoices" badge (an ad service that is not
 * rebuilt here): an empty view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
