/*
 * Drives the home activity through its lifecycle with a Robolectric-controlled main looper, so
 * that timed behaviour can be checked by advancing the clock. The single test builds and shows the
 * activity and checks the recommend pager and both buttons. It then stops the activity, lets time
 * pass, restarts it, and watches the recommend picture being freed and reloaded. Finally it swaps
 * in a three-page adapter to time the pager's auto-scrolling and its pause.
 */
package com.miribex.xmirror.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miribex.xmirror.view.home.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The launcher shows the recommend pager, auto-scrolling, and the gallery and camera buttons;
 * its pictures are freed on stop and loaded again on start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeScreenShowsAutoScrollingPagerAndButtonsAndReloadsPicturesOnRestart() {
        // setup() runs create, start and resume and makes the activity visible, so the views are
        // inflated and laid out before they are queried.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();

        AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.view_pager);
        // The activity's own adapter supplies exactly one recommend page, so img_rec can be found
        // through the pager.
        assertEquals(1, pager.getAdapter().getCount());
        ImageView rec = (ImageView) pager.findViewById(R.id.img_rec);
        Bitmap picture = ((BitmapDrawable) rec.getDrawable()).getBitmap();
        assertNotNull(picture);
        assertTrue(activity.findViewById(R.id.img_gallery).isClickable());
        assertTrue(activity.findViewById(R.id.img_camera).isClickable());

        // The recommend panel's 8 s picture timer stops while the screen is stopped and runs
        // again after it starts.
        controller.pause().stop();
        // The bitmap taken while the activity was shown must be recycled by the stop alone, before
        // any time passes.
        assertTrue(picture.isRecycled());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Sixteen seconds is two 8 s periods; the drawable still has no bitmap afterwards, so
        // nothing reloaded the picture while the activity was stopped.
        looper.idleFor(Duration.ofSeconds(16));
        assertNull(((BitmapDrawable) rec.getDrawable()).getBitmap());
        // restart() comes before start() because that is the order the platform uses when a
        // stopped activity returns.
        controller.restart().start().resume();
        picture = ((BitmapDrawable) rec.getDrawable()).getBitmap();
        assertNotNull(picture);
        // One 8 s period later the panel holds a different Bitmap object, which shows the timer
        // runs again.
        looper.idleFor(Duration.ofSeconds(8));
        assertNotSame(picture, ((BitmapDrawable) rec.getDrawable()).getBitmap());

        // With three pages the pager turns one page every 4 s, back to the first after the last,
        // and stands still while the activity is paused.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key object, as instantiateItem returns the view it
                // added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starting on page 0, each 4 s step gives 1, then 2, then wraps back to 0.
        int[] expected = {1, 2, 0};
        for (int page : expected) {
            looper.idleFor(Duration.ofSeconds(4));
            assertEquals(page, pager.getCurrentItem());
        }
        controller.pause();
        // Two full periods pass while the activity is paused, yet the page stays at 0.
        looper.idleFor(Duration.ofSeconds(8));
        assertEquals(0, pager.getCurrentItem());
    }
}
