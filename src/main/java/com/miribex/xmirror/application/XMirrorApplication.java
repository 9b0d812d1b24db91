package com.miribex.xmirror.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

/**
 * The application object named in the manifest. It keeps itself in a static field so code
 * without a context of its own can reach one, and sorts the device by the heap each app gets.
 */
public class XMirrorApplication extends Application {

    private static Context context;

    /** True when the heap limit is 48 MB or less; pictures are then kept smaller. */
    public static boolean isLowMemoryDevice = false;
    /** True when the heap limit is 128 MB or more; pictures may then be larger. */
    public static boolean islargeMemoryDevice = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // The memory class is the per-app heap limit in MB. Up to 48 counts as low, 128 and
        // above as large, anything between as normal.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getMemoryClass();
        isLowMemoryDevice = memoryClass <= 48;
        islargeMemoryDevice = memoryClass >= 128;
    }

    /**
     * The application context; null before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
