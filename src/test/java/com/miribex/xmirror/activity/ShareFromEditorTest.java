package com.miribex.xmirror.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.miribex.xmirror.application.XMirrorApplication;

import org.aurona.lib.swap.SwapBitmap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * The editor's share button renders the result at the image quality size, hands it over in
 * SwapBitmap.swapOut and opens the share screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareFromEditorTest {

    /** Restores what the application sets under Robolectric (memory class 16). */
    @After
    public void restore() {
        SwapBitmap.swapOut = null;
        XMirrorApplication.isLowMemoryDevice = true;
        XMirrorApplication.islargeMemoryDevice = false;
    }

    /** Opens the editor on a square picture: red left half, blue right half, green bottom fifth. */
    private static MainActivity openEditor() throws Exception {
        Bitmap pic = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                pic.setPixel(x, y, y >= 160 ? Color.GREEN : x < 100 ? Color.RED : Color.BLUE);
            }
        }
        return EditorStarter.open(pic);
    }

    /** Taps the button (none: 0), lets the layout run, then shares and returns the handed bitmap. */
    private static Bitmap share(MainActivity activity, int button) {
        if (button != 0) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.vShare).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(720, SwapBitmap.swapOut.getWidth());
        assertEquals(720, SwapBitmap.swapOut.getHeight());
        return SwapBitmap.swapOut;
    }

    private static int px(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    /** The row at fy shows the quarters red, blue, blue, red: the picture and its mirror. */
    private static void assertMirrored(Bitmap b, float fy) {
        assertEquals(Color.RED, px(b, 0.125f, fy));
        assertEquals(Color.BLUE, px(b, 0.375f, fy));
        assertEquals(Color.BLUE, px(b, 0.625f, fy));
        assertEquals(Color.RED, px(b, 0.875f, fy));
    }

    /** A blurred ground mixes red and blue where the two meet. */
    private static void assertBlurred(int color) {
        assertTrue(Integer.toHexString(color), Color.red(color) > 0x40 && Color.blue(color) > 0x40);
    }

    @Test
    public void shareRendersTheMirrorAndOpensShareScreen() throws Exception {
        Bitmap out = share(openEditor(), 0);
        assertMirrored(out, 0.5f);
        assertEquals(Color.GREEN, px(out, 0.125f, 0.95f));
        assertEquals(Color.GREEN, px(out, 0.875f, 0.95f));
    }

    @Test
    public void shareRendersDeformationOverWhiteAndEitherOverBlurredGround() throws Exception {
        MainActivity activity = openEditor();
        Bitmap first = share(activity, R.id.ly_bottom_deformation);
        // The two halves are square, in the middle band; white above and below.
        assertMirrored(first, 0.5f);
        assertEquals(Color.WHITE, px(first, 0.05f, 0.05f));
        assertEquals(Color.WHITE, px(first, 0.5f, 0.2f));

        // Blur on while the deformation shows: the same halves over the blurred mirror.
        Bitmap out = share(activity, R.id.ly_bottom_blur);
        assertTrue(first.isRecycled());
        assertMirrored(out, 0.5f);
        assertBlurred(px(out, 0.235f, 0.2f));

        // Back to the mirror: shrunk to 0.8 of the square, its red quarter now reaches x = 0.3.
        out = share(activity, R.id.ly_bottom_template);
        assertEquals(Color.RED, px(out, 0.27f, 0.5f));
        assertBlurred(px(out, 0.235f, 0.05f));
    }

    @Test
    public void imageQualityFollowsSettingAndMemoryClass() {
        Context context = RuntimeEnvironment.getApplication();
        String[] settings = {null, "high", "middle", "lower", "other"};
        // Columns: low-memory, large-memory, normal device.
        int[][] sizes = {{720, 1080, 880}, {720, 1080, 880}, {600, 960, 800}, {480, 800, 612}, {960, 960, 960}};
        for (int s = 0; s < settings.length; s++) {
            context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
                    .putString("ImgQuality", settings[s]).commit();
            for (int d = 0; d < 3; d++) {
                XMirrorApplication.isLowMemoryDevice = d == 0;
                XMirrorApplication.islargeMemoryDevice = d == 1;
                assertEquals(settings[s] + " " + d, sizes[s][d], SysConfig.getImageQuality());
            }
        }
    }
}
