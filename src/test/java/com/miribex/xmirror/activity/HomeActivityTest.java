package com.miribex.xmirror.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.miribex.xmirror.view.home.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * J1: the launcher shows the recommend pager, auto-scrolling, and the gallery and camera buttons;
 * its pictures are freed on stop and loaded again on start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeScreenShowsPagerAndButtonsAndReloadsPicturesOnRestart() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();

        AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView rec = (ImageView) pager.findViewById(R.id.img_rec);
        Bitmap picture = ((BitmapDrawable) rec.getDrawable()).getBitmap();
        assertNotNull(picture);
        assertTrue(activity.findViewById(R.id.img_gallery).isClickable());
        assertTrue(activity.findViewById(R.id.img_camera).isClickable());

        // The pager moves on every 4 s; with its one page it wraps to page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, pager.getCurrentItem());

        controller.pause().stop();
        assertTrue(picture.isRecycled());
        assertNull(((BitmapDrawable) rec.getDrawable()).getBitmap());
        controller.restart().start().resume();
        assertNotNull(((BitmapDrawable) rec.getDrawable()).getBitmap());
    }
}
