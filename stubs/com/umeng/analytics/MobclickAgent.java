/*
 * Plain stand-in for the Umeng analytics agent (an analytics service that is not rebuilt here):
 * nothing is recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Would report a screen shown; there is no analytics service here. */
    public static void onResume(Context context) {
    }

    /** Would report a screen left; there is no analytics service here. */
    public static void onPause(Context context) {
    }
}
