package com.miribex.xmirror.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miribex.xmirror.manager.res.ColorFilterGenerator;
import com.miribex.xmirror.view.DeformationImageView;
import com.miribex.xmirror.view.DeformationView;
import com.miribex.xmirror.view.GradientView;
import com.miribex.xmirror.widget.AlphaProgressView;
import com.miribex.xmirror.widget.BitmapHelp;
import com.miribex.xmirror.widget.HueProgressView;
import com.miribex.xmirror.widget.MatrixHelper;

import org.aurona.lib.sysutillib.PreferencesUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The editor's gradient, ratio, blur, deformation and rate tools, used through
 * MainActivity's bottom bar, tool strips, slider and drags on the picture. Tests that read drawn
 * pixels or perspective matrices run in native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradientOverlayIsShownRecolouredFadedAndCleared() throws Exception {
        MainActivity a = open(false);
        click(a, R.id.ly_bottom_gradient);
        AdapterView<?> strip = (AdapterView<?>) a.findViewById(R.id.horizontalListView2);
        assertEquals(5, strip.getAdapter().getCount());
        pick(strip, 3);
        GradientView gv = (GradientView) a.findViewById(R.id.gradientview);
        assertEquals(0xff1976d2, gv.getBitmap().getPixel(0, 0)); // overlay g4's own colour
        assertEquals(BlendMode.SCREEN, gv.getLeakPaint().getBlendMode());
        assertEquals(127, gv.getLeakPaint().getAlpha());
        // Over the picture's blue half a screen blend keeps blue full and adds the overlay's red and green.
        int plain = a.mirrorView.getOutputImage(100, false).getPixel(10, 80);
        int shown = a.mirrorView.getOutputImage(100, true).getPixel(10, 80);
        assertEquals(Color.BLUE, plain);
        assertEquals(255, Color.blue(shown));
        assertTrue(Color.green(shown) > Color.red(shown) && Color.red(shown) > 0);

        // A drag 120 px to the right turns the overlay's hue by 120 degrees, blue on towards red.
        drag(gv, 60, 100, 120, 12);
        assertEquals(View.VISIBLE, child(gv, HueProgressView.class).getVisibility());
        touch(gv, MotionEvent.ACTION_UP, 180, 112);
        assertEquals(View.INVISIBLE, child(gv, HueProgressView.class).getVisibility());
        assertArrayEquals(matrix(ColorFilterGenerator.adjustHue(120)), matrix(gv.getLeakPaint().getColorFilter()), 0f);
        int hued = a.mirrorView.getOutputImage(100, true).getPixel(10, 80);
        assertTrue(Color.red(hued) > 2 * Color.green(hued));

        // A drag 100 px down lowers the alpha offset from 1 to 0.85; the overlay view halves it.
        drag(gv, 150, 100, 12, 100);
        assertEquals(View.VISIBLE, child(gv, AlphaProgressView.class).getVisibility());
        touch(gv, MotionEvent.ACTION_UP, 162, 200);
        assertEquals(108, gv.getLeakPaint().getAlpha());
        int faded = a.mirrorView.getOutputImage(100, true).getPixel(10, 80);
        assertTrue(Color.red(faded) + Color.green(faded) < Color.red(hued) + Color.green(hued));
        // A straight drag near the view's top edge counts too: 100 px more down gives 0.7.
        drag(gv, 20, 10, 0, 100);
        touch(gv, MotionEvent.ACTION_UP, 20, 110);
        assertEquals(89, gv.getLeakPaint().getAlpha());

        click(a, R.id.ly_btn);
        assertNull(gv.getBitmap());
        assertEquals(Color.BLUE, a.mirrorView.getOutputImage(100, true).getPixel(10, 80));
        // Out of gradient mode the overlay declines touches, leaving them to the photo cell.
        click(a, R.id.ly_bottom_template);
        assertFalse(touch(gv, MotionEvent.ACTION_DOWN, 100, 100));
    }

    @Test
    public void ratioSliderSetsTheMirrorAspectFrom16x9To9x16() throws Exception {
        MainActivity a = open(true);
        click(a, R.id.ly_bottom_ratio);
        SeekBar bar = (SeekBar) a.findViewById(R.id.blurSeekBar);
        assertEquals(50, bar.getProgress());
        assertEquals(View.GONE, a.findViewById(R.id.ly_btn).getVisibility());
        int side = a.findViewById(R.id.ly_main).getWidth();
        slide(bar, 0);
        assertBox(a, side, side / 16 * 9);
        assertEquals(90, a.mirrorView.getOutputImage(160, false).getHeight());
        slide(bar, 100);
        assertBox(a, side / 16 * 9, side);
        slide(bar, 50);
        assertBox(a, side, side);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurButtonPutsBlurredMirrorBehindShrunkSquareAndSliderSetsLevel() throws Exception {
        MainActivity a = open(false);
        int side = a.findViewById(R.id.ly_main).getWidth();
        click(a, R.id.ly_bottom_blur);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_blur).getVisibility());
        ImageView blurView = (ImageView) a.findViewById(R.id.view_blur);
        Bitmap bg = shown(blurView);
        assertEquals(200, bg.getWidth());
        // The mirror rendered small: the picture's red top and blue bottom.
        assertEquals(Color.RED, bg.getPixel(100, 20));
        assertEquals(Color.BLUE, bg.getPixel(100, 180));
        assertBox(a, (int) (side * 0.8f), (int) (side * 0.8f));

        // On release the level is (progress + 10) / 10: a box blur of that radius widens the
        // red-blue seam by twice the level.
        SeekBar bar = (SeekBar) a.findViewById(R.id.blurSeekBar);
        int[][] levels = {{45, 5}, {0, 1}, {100, 11}};
        for (int[] l : levels) {
            slide(bar, l[0]);
            assertEquals(seam(a.mBlurBitmap) + 2 * l[1], seam(shown(blurView)));
        }

        click(a, R.id.ly_btn);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ly_blur).getVisibility());
        click(a, R.id.ly_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_blur).getVisibility());

        // A mirror that is not square keeps its full size behind the blur.
        click(a, R.id.ly_bottom_ratio);
        slide(bar, 0);
        click(a, R.id.ly_bottom_blur);
        assertBox(a, side, side / 16 * 9);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deformationShowsMirroredHalvesAndDragBendsThem() throws Exception {
        MainActivity a = open(true);
        click(a, R.id.ly_bottom_deformation);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_deformation).getVisibility());
        assertEquals(View.INVISIBLE, a.mirrorView.getVisibility());
        DeformationView dv = (DeformationView) a.findViewById(R.id.view_deformation);
        Bitmap out = dv.getOutputImage(240);
        assertEquals(Color.RED, out.getPixel(10, 120));
        assertEquals(Color.BLUE, out.getPixel(110, 120));
        assertEquals(Color.BLUE, out.getPixel(130, 120));
        assertEquals(Color.RED, out.getPixel(230, 120));

        AdapterView<?> strip = (AdapterView<?>) a.findViewById(R.id.horizontalListView2);
        assertEquals(3, strip.getAdapter().getCount());
        pick(strip, 2);
        ImageView half = (ImageView) dv.findViewById(R.id.imageView1);
        int w = half.getWidth(), h = half.getHeight();
        assertEquals(MatrixHelper.getMatrixRotate(1, w, h), half.getImageMatrix());
        // 90 px to the right: offset 180 + 90 of 360, factor 0.75, effect 2 gets -0.5.
        drag(dv, 100, 150, 90, 12);
        assertEquals(View.VISIBLE, child(dv, HueProgressView.class).getVisibility());
        touch(dv, MotionEvent.ACTION_UP, 190, 162);
        assertEquals(View.INVISIBLE, child(dv, HueProgressView.class).getVisibility());
        assertEquals(MatrixHelper.getMatrixRotate(-0.5f, w, h), half.getImageMatrix());
        // A straight drag near the view's top left corner counts too: 45 px left gives -0.25.
        drag(dv, 60, 10, -45, 0);
        touch(dv, MotionEvent.ACTION_UP, 15, 10);
        assertEquals(MatrixHelper.getMatrixRotate(-0.25f, w, h), half.getImageMatrix());

        // A picture half the 240 px main area wide is shown at scale 1: two taps keep it usable.
        Bitmap red = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        MainActivity narrow = EditorStarter.open(red);
        assertEquals(120, narrow.mSrcBitmap.getWidth());
        click(narrow, R.id.ly_bottom_deformation);
        click(narrow, R.id.ly_bottom_deformation);
        click(narrow, R.id.ly_bottom_template);
        assertFalse(narrow.mSrcBitmap.isRecycled());
        assertEquals(Color.RED, narrow.mirrorView.getOutputImage(240, false).getPixel(120, 120));

        // A picture three times as tall as wide: its bent half, taller than the view, shrinks
        // about its own centre.
        Bitmap tall = Bitmap.createBitmap(60, 180, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        MainActivity t = EditorStarter.open(tall);
        click(t, R.id.ly_bottom_deformation);
        pick((AdapterView<?>) t.findViewById(R.id.horizontalListView2), 1);
        DeformationView tdv = (DeformationView) t.findViewById(R.id.view_deformation);
        swipe(tdv, -90);
        Bitmap bent = ((DeformationImageView) tdv.findViewById(R.id.imageView1)).getDisplayBitmap();
        int top = 0, bottom = bent.getHeight() - 1;
        while (bent.getPixel(60, top) == 0) {
            top++;
        }
        while (bent.getPixel(60, bottom) == 0) {
            bottom--;
        }
        assertTrue(top > 0);
        assertEquals(top, bent.getHeight() - 1 - bottom, 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dragFactorDrivesEachEffectOnBothSidesOfNeutral() throws Exception {
        MainActivity a = open(true);
        click(a, R.id.ly_bottom_deformation);
        DeformationView dv = (DeformationView) a.findViewById(R.id.view_deformation);
        AdapterView<?> strip = (AdapterView<?>) a.findViewById(R.id.horizontalListView2);
        DeformationImageView half = (DeformationImageView) dv.findViewById(R.id.imageView1);
        int w = half.getWidth(), h = half.getHeight();

        pick(strip, 0);
        swipe(dv, 90); // factor 0.75
        assertEquals(MatrixHelper.getMatrixLeftToSmall(0.5f, w, h), half.getImageMatrix());
        swipe(dv, -180); // factor 0.25
        assertEquals(MatrixHelper.getMatrixRightToSmall(0.5f, w, h), half.getImageMatrix());

        pick(strip, 1);
        swipe(dv, 90);
        assertMesh(half, -0.5f);
        swipe(dv, -180);
        assertMesh(half, 0.5f);
        swipe(dv, 90); // neutral: the plain picture, corners included
        assertEquals(Color.RED, half.getDisplayBitmap().getPixel(2, 2));

        pick(strip, 2);
        swipe(dv, -180); // offset 0, factor 0
        assertEquals(MatrixHelper.getMatrixRotate(1, w, h), half.getImageMatrix());
        swipe(dv, -90); // the offset stays at 0
        assertEquals(MatrixHelper.getMatrixRotate(1, w, h), half.getImageMatrix());
        swipe(dv, 90);
        assertEquals(MatrixHelper.getMatrixRotate(0.5f, w, h), half.getImageMatrix());
    }

    @Test
    public void rateEntryShowsOnFourthGradientOpeningAndOpensRateDialog() throws Exception {
        MainActivity a = open(true);
        for (int i = 0; i < 3; i++) {
            click(a, R.id.ly_bottom_gradient);
            assertEquals(View.GONE, a.findViewById(R.id.ly_rate).getVisibility());
        }
        click(a, R.id.ly_bottom_gradient);
        View rate = a.findViewById(R.id.ly_rate);
        assertEquals(View.VISIBLE, rate.getVisibility());

        rate.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        rate.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.miribex.xmirror"));

        click(a, R.id.ly_bottom_gradient);
        assertEquals(View.GONE, a.findViewById(R.id.ly_rate).getVisibility());
        // An unreadable count reads as 0 and is left as it is.
        PreferencesUtil.save(a, ".temp", "click_gradient_times", "x");
        click(a, R.id.ly_bottom_gradient);
        assertEquals(View.GONE, a.findViewById(R.id.ly_rate).getVisibility());
        assertEquals("x", PreferencesUtil.get(a, ".temp", "click_gradient_times"));
    }

    @Test
    public void boxBlurAveragesOverTheRadiusRepeatingEdgesAndKeepsTheSource() {
        Bitmap src = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        src.setPixel(0, 0, Color.WHITE);
        Bitmap out = BitmapHelp.blur(src, 1, false);
        assertNotSame(src, out);
        assertEquals(Color.WHITE, src.getPixel(0, 0));
        // Rows: (255 + 255 + 0) / 3 = 170 at the edge, 85 next; then columns the same way.
        assertEquals(Color.rgb(113, 113, 113), out.getPixel(0, 0));
        assertEquals(Color.rgb(56, 56, 56), out.getPixel(1, 0));
        assertEquals(Color.rgb(28, 28, 28), out.getPixel(1, 1));
        assertEquals(Color.BLACK, out.getPixel(2, 2));
        assertEquals(Color.WHITE, BitmapHelp.blur(src, 0, false).getPixel(0, 0));
        assertSame(src, BitmapHelp.blur(src, 1, true));
        assertEquals(Color.rgb(113, 113, 113), src.getPixel(0, 0));
    }

    /** Starts the editor on a 200x200 picture, red then blue, split down the middle or across. */
    private static MainActivity open(boolean leftRight) throws Exception {
        int[] px = new int[200 * 200];
        for (int i = 0; i < px.length; i++) {
            px[i] = (leftRight ? i % 200 : i / 200) < 100 ? Color.RED : Color.BLUE;
        }
        MainActivity a = EditorStarter.open(Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888));
        assertTrue(a.mSrcBitmap != null);
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void pick(AdapterView<?> strip, int pos) {
        strip.performItemClick(strip.getAdapter().getView(pos, null, strip), pos, pos);
        idle();
    }

    private static boolean touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        boolean handled = v.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    /** Puts a finger down and moves it by (dx, dy) in two steps; an axis passes 5 px on the first. */
    private static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    }

    /** A horizontal drag of dx px on the deformation view, staying inside it. */
    private static void swipe(View v, float dx) {
        float x = dx > 0 ? 100 : 225;
        drag(v, x, 150, dx, 12);
        touch(v, MotionEvent.ACTION_UP, x + dx, 162);
    }

    private static void slide(SeekBar bar, int progress) {
        float x = bar.getPaddingLeft()
                + progress / 100f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        assertEquals(progress, bar.getProgress());
        idle();
    }

    /** The mirror box has this size and is centred in the square main area. */
    private static void assertBox(MainActivity a, int w, int h) {
        int side = a.findViewById(R.id.ly_main).getWidth();
        View box = a.findViewById(R.id.ly_mirror);
        assertEquals(w, box.getWidth());
        assertEquals(h, box.getHeight());
        assertEquals((side - w) / 2, box.getLeft());
        assertEquals((side - h) / 2, box.getTop());
    }

    private static View child(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static float[] matrix(ColorFilter filter) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(m);
        return m.getArray();
    }

    /** Rows of the middle column that are neither pure red nor pure blue. */
    private static int seam(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            int p = b.getPixel(b.getWidth() / 2, y);
            if (p != Color.RED && p != Color.BLUE) {
                n++;
            }
        }
        return n;
    }

    /** The half shows its picture bent by warp(k), not by warp(-k). */
    private static void assertMesh(DeformationImageView half, float k) {
        Bitmap shownMesh = half.getDisplayBitmap();
        assertTrue(warped(half, k).sameAs(shownMesh));
        assertFalse(warped(half, -k).sameAs(shownMesh));
    }

    private static Bitmap warped(DeformationImageView half, float k) {
        DeformationImageView ref = new DeformationImageView(half.getContext());
        ref.setImageBitmap(shown(half));
        ref.layout(0, 0, half.getWidth(), half.getHeight());
        ref.setDef(true);
        ref.warp(k);
        return ref.getDisplayBitmap();
    }
}
