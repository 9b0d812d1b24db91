/*
 * Opens the mirror editor on a generated four-colour picture and checks how it is scaled, laid out
 * and mirrored. Each check renders the mirror at 240x240 and reduces it to a 16-letter grid of
 * sampled colours, comparing both the on-screen drawing and getOutputImage against the same
 * expected string. Touch tests send hand-built MotionEvents to the main touch cell or to its
 * copies and read the cell's image matrix. This shows that a gesture on any copy moves the one
 * shared picture, in the direction set by that copy's flip or rotation. Zoom and pan limits are
 * checked the same way, through the expected scale and translation.
 */
package com.miribex.xmirror.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miribex.xmirror.imagezoom.MaskScrollImageViewTouch;
import com.miribex.xmirror.view.MirrorView;
import com.miribex.xmirror.view.MirrorView.LayoutType;
import com.miribex.xmirror.view.bar.MirrorTemplateBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Opening the editor, the 16 mirror layouts, and move and zoom. The test picture has four
 * coloured quadrants (R G / B Y); a layout is read as the colours at 30, 90, 150, 210 of the
 * 240x240 mirror (the square Robolectric's default screen gives), row by row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityMirrorTest {
    /**
     * The pointer index 1 is packed into the action's index bits, so these mean that the second
     * finger goes down or lifts.
     */
    private static final int PDOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int PUP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openingAPictureShowsItMirroredLeftRightInASquare() throws Exception {
        // The source is 1000x500, so the crop step scales its longer side to 720: 1000 * 0.72 =
        // 720 and 500 * 0.72 = 360.
        MainActivity activity = EditorStarter.open(quadrants(1000, 500));

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog must already be dismissed by the time the test reads it.
        assertFalse(progress.isShowing());
        assertEquals(720, activity.mSrcBitmap.getWidth()); // longest side cut to the crop size
        assertEquals(360, activity.mSrcBitmap.getHeight());
        MirrorView mirror = (MirrorView) activity.findViewById(R.id.view_mirror);
        assertEquals(LayoutType.LEFTRIGHT, mirror.getLayoutType());
        assertEquals(240, activity.findViewById(R.id.ly_mirror).getLayoutParams().width);
        assertEquals(240, activity.findViewById(R.id.ly_mirror).getLayoutParams().height);
        assertTrue(activity.toolbar.getChildAt(0) instanceof MirrorTemplateBarView);
        // LEFTRIGHT puts the picture in the left 120-pixel half and its mirror in the right half.
        // A top row therefore reads R G from the picture, then G R mirrored, and the bottom rows
        // read B Y Y B.
        assertEquals("RGGRRGGRBYYBBYYB", grid(screen(mirror)));
        // Output at 240 pixels must match the screen sample for sample.
        assertEquals("RGGRRGGRBYYBBYYB", grid(mirror.getOutputImage(240, true)));
    }

    @Test
    public void withoutAPictureTheEditorWarnsAndCloses() throws Exception {
        // With no "uri" extra and no ACTION_SEND, the editor shows "load image failed" and
        // finishes.
        MainActivity noUri = EditorStarter.open(new Intent(app, MainActivity.class));
        assertEquals("load image failed", ShadowToast.getTextOfLatestToast());
        assertTrue(noUri.isFinishing());

        // An ACTION_SEND without EXTRA_STREAM gives the no_image message and also finishes.
        MainActivity noStream = EditorStarter.open(send(null));
        assertEquals(app.getString(R.string.no_image), ShadowToast.getTextOfLatestToast());
        assertTrue(noStream.isFinishing());

        // A file Uri naming a missing file fails at the crop step: the activity stays open, its
        // progress dialog is dismissed and it has no source bitmap.
        MainActivity unreadable = EditorStarter.open(new Intent(app, MainActivity.class)
                .putExtra("uri", Uri.fromFile(new File(app.getCacheDir(), "none.png")).toString()));
        assertEquals("crop photo failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(unreadable.isFinishing());
        assertNull(unreadable.mSrcBitmap);

        // Shared from another app as a content Uri: read through the resolver (twice: bounds, pixels).
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        quadrants(300, 300).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri content = Uri.parse("content://gallery/images/7");
        // The supplier builds a new stream on each open, because the editor reads the content
        // twice: once for bounds and once for pixels.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(content,
                () -> new ByteArrayInputStream(png.toByteArray()));
        MainActivity shared = EditorStarter.open(send(content));
        // At 300 pixels the picture is already under 720, so it keeps its size.
        assertEquals(300, shared.mSrcBitmap.getWidth());
        assertFalse(shared.isFinishing());
    }

    @Test
    public void templateBarSetsEachLayoutAndTheOutputMatchesTheScreen() throws Exception {
        MainActivity activity = EditorStarter.open(quadrants(200, 200));
        MirrorView mirror = (MirrorView) activity.findViewById(R.id.view_mirror);
        // Each shape button cycles through four layouts, so layout k belongs to button k / 4. For
        // example, k = 5 is the second tap on shape2.
        int[] shapes = {R.id.shape1, R.id.shape2, R.id.shape3, R.id.shape4};
        // shape1 starts selected at mode 0, so its first tap steps to mode 1.
        LayoutType[] types = {LayoutType.RIGHTLEFT, LayoutType.LEFTBOTTOM, LayoutType.LEFTLEFT, LayoutType.LEFTRIGHT,
                LayoutType.TOPBOTTOM, LayoutType.BOTTOMTOP, LayoutType.TOPRIGHT, LayoutType.TOPTOP,
                LayoutType.FOURLEFTRIGHT, LayoutType.FOURRIGHTLEFT, LayoutType.FOURTOPBOTTOM, LayoutType.FOURBOTTOMTOP,
                LayoutType.FOURTOPTOP, LayoutType.FOURBOTTOMBOTTOM, LayoutType.FOURLEFTLEFT, LayoutType.FOURRIGHTRIGHT,
                LayoutType.SIXLEFTRIGHT, LayoutType.SIXRIGHTLEFT};
        // Each string holds the 4x4 samples in row order. For example, TOPBOTTOM reads RRGG BBYY
        // BBYY RRGG: the picture is squeezed into the top half and mirrored upside down below it.
        String[] grids = {"GRRGGRRGYBBYYBBY", "RGYBRGYBBYGRBYGR", "RGRGRGRGBYBYBYBY", "RGGRRGGRBYYBBYYB",
                "RRGGBBYYBBYYRRGG", "BBYYRRGGRRGGBBYY", "RRGGBBYYYYBBGGRR", "RRGGBBYYRRGGBBYY",
                "RGGRBYYBBYYBRGGR", "GRRGYBBYYBBYGRRG", "BYYBRGGRRGGRBYYB", "YBBYGRRGGRRGYBBY",
                "RGGRBYYBGRRGYBBY", "GRRGYBBYRGGRBYYB", "RGGRBYYBRGGRBYYB", "GRRGYBBYGRRGYBBY",
                "RGGRRGGRBYYBBYYB", "GRRGGRRGYBBYYBBY"};
        for (int k = 0; k < types.length; k++) {
            // The first 16 layouts come from button taps. A button that is not yet selected starts
            // at its first layout, which is why shape2's first tap gives TOPBOTTOM.
            if (k < 16) {
                activity.toolbar.findViewById(shapes[k / 4]).performClick();
            } else { // the six-cell layouts have no button: set through MirrorView as clickEffect does
                // All three calls are needed: the type, then the cell geometry for the 240 square,
                // then the bitmaps for that type.
                mirror.setLayoutType(types[k]);
                mirror.setMirrorStyle(null, 240, 240);
                mirror.setPictureImageBitmap(types[k]);
            }
            assertEquals(types[k], mirror.getLayoutType());
            assertEquals(types[k] + " screen", grids[k], grid(screen(mirror)));
            // The output, rendered with false as its flag, must show the same samples as the
            // screen.
            assertEquals(types[k] + " output", grids[k], grid(mirror.getOutputImage(240, false)));
        }
        // A two-cell layout after the flipping FOURBOTTOMTOP shows the picture as a fresh editor does.
        for (int tap = 0; tap < 4; tap++) {
            activity.toolbar.findViewById(R.id.shape3).performClick();
        }
        activity.toolbar.findViewById(R.id.shape1).performClick();
        assertEquals(LayoutType.LEFTRIGHT, mirror.getLayoutType());
        // grids[3] is the LEFTRIGHT grid, so none of FOURBOTTOMTOP's flips carry over into the
        // two-cell layout.
        assertEquals(grids[3], grid(mirror.getOutputImage(240, false)));
    }

    @Test
    public void dragAndPinchMoveThePictureAndEveryCopyFollows() throws Exception {
        MainActivity activity = EditorStarter.open(quadrants(200, 200));
        MirrorView mirror = (MirrorView) activity.findViewById(R.id.view_mirror);
        // mainTouchView is the cell that holds the picture's matrix; imageView1 is its left-right
        // copy.
        MaskScrollImageViewTouch cell = (MaskScrollImageViewTouch) mirror.findViewById(R.id.mainTouchView);
        ImageView copy = (ImageView) mirror.findViewById(R.id.imageView1);
        // Fitting the 200x200 picture to the 120x240 cell's height gives 240 / 200 = 1.2. That
        // makes it 240 wide, and centring it gives (120 - 240) / 2 = -60.
        assertMatrix(cell, 1.2f, -60, 0); // covers the 120x240 cell, centred

        Bitmap before = shown(copy);
        touch(cell, MotionEvent.ACTION_DOWN, 60, 120);
        touch(cell, MotionEvent.ACTION_MOVE, 90, 120);
        // A 30-pixel drag to the right moves dx from -60 to -30.
        touch(cell, MotionEvent.ACTION_UP, 90, 120);
        assertMatrix(cell, 1.2f, -30, 0);
        // Moving the picture gives the copy a new Bitmap object rather than redrawing the old one.
        assertNotSame(before, shown(copy));
        // The copy's bitmap has the same pixels as the cell's rendered 120x240 image.
        assertTrue(shown(copy).sameAs(cell.getDispalyImage(120, 240)));

        // The fingers spread from 60 to 120 apart around x 60, scaling by 2 to 2.4. About the
        // point (60, 120), dx = 60 + (-30 - 60) * 2 = -120 and dy = 120 + (0 - 120) * 2 = -120.
        pinch(cell, 120);
        assertMatrix(cell, 2.4f, -120, -120);
        assertTrue(shown(copy).sameAs(cell.getDispalyImage(120, 240)));

        // A drag on the left-right copy moves the picture the other way in x.
        touch(copy, MotionEvent.ACTION_DOWN, 60, 120);
        touch(copy, MotionEvent.ACTION_MOVE, 70, 130);
        touch(copy, MotionEvent.ACTION_MOVE, 80, 140);
        // The copy moves by +20, +20 in total, and the picture moves by -20 in x and +20 in y.
        assertMatrix(cell, 2.4f, -140, -100);

        // On the rotated LEFTBOTTOM copy it moves the other way on both axes.
        activity.toolbar.findViewById(R.id.shape1).performClick();
        // From LEFTRIGHT, two taps give RIGHTLEFT and then LEFTBOTTOM.
        activity.toolbar.findViewById(R.id.shape1).performClick();
        assertEquals(LayoutType.LEFTBOTTOM, mirror.getLayoutType());
        pinch(cell, 120);
        // The numbers follow from the fitted matrix after the layout change: 60 + (-60 - 60) * 2 =
        // -180, and 120 + (0 - 120) * 2 = -120.
        assertMatrix(cell, 2.4f, -180, -120);
        touch(copy, MotionEvent.ACTION_DOWN, 60, 120);
        touch(copy, MotionEvent.ACTION_MOVE, 80, 140);
        // A +20, +20 drag on the rotated copy moves the picture by -20, -20.
        assertMatrix(cell, 2.4f, -200, -140);

        // FOURLEFTLEFT: with the plain bottom-left copy, against the flipped bottom-right one.
        for (int tap = 0; tap < 3; tap++) {
            // Three taps on shape4 give FOURTOPTOP, then FOURBOTTOMBOTTOM, then FOURLEFTLEFT.
            activity.toolbar.findViewById(R.id.shape4).performClick();
        }
        assertEquals(LayoutType.FOURLEFTLEFT, mirror.getLayoutType());
        // The cells are now 120x120, so the pinch runs along row 60.
        pinch(cell, 60);
        float[] v = new float[9];
        cell.getImageMatrix().getValues(v);
        // The starting x is taken from the matrix rather than worked out, so the two drags can be
        // compared against it.
        float x0 = v[Matrix.MTRANS_X];
        View plain = mirror.findViewById(R.id.imageView2);
        touch(plain, MotionEvent.ACTION_DOWN, 60, 60);
        touch(plain, MotionEvent.ACTION_MOVE, 80, 60);
        assertMatrix(cell, v[Matrix.MSCALE_X], x0 + 20, v[Matrix.MTRANS_Y]);
        View flipped = mirror.findViewById(R.id.imageView3);
        touch(flipped, MotionEvent.ACTION_DOWN, 60, 60);
        touch(flipped, MotionEvent.ACTION_MOVE, 80, 60);
        // The flipped copy's +20 drag undoes the plain copy's drag, and y stays the same because
        // both drags were horizontal.
        assertMatrix(cell, v[Matrix.MSCALE_X], x0, v[Matrix.MTRANS_Y]);
    }

    @Test
    public void zoomStaysBetweenFittedAndMaxAndThePictureKeepsCoveringTheCell() throws Exception {
        MainActivity activity = EditorStarter.open(quadrants(200, 200));
        MirrorView mirror = (MirrorView) activity.findViewById(R.id.view_mirror);
        MaskScrollImageViewTouch cell = (MaskScrollImageViewTouch) mirror.findViewById(R.id.mainTouchView);
        touch(cell, MotionEvent.ACTION_DOWN, 50, 120);
        touch(cell, PDOWN, 50, 120, 70, 120);
        // The fingers go from 20 apart to 80 apart, which is x4. The scale stops at 2.5 times the
        // fitted 1.2, which is 3: dx = 60 + (-60 - 60) * 2.5 = -240 and dy = 120 + (0 - 120) * 2.5
        // = -180.
        touch(cell, MotionEvent.ACTION_MOVE, 20, 120, 100, 120); // x4, kept at 2.5
        assertMatrix(cell, 3f, -240, -180);
        touch(cell, MotionEvent.ACTION_MOVE, 59, 120, 61, 120); // x1/40, kept at the fitted 1
        // The fingers are 2 apart, which is 1/40 of the previous 80. The scale returns to the
        // fitted 1.2, and the picture is centred again.
        assertMatrix(cell, 1.2f, -60, 0);
        touch(cell, PUP, 59, 120, 61, 120);
        // At scale 1.2 the picture is 240 wide in the 120-wide cell, so dx is held between -120
        // and 0.
        touch(cell, MotionEvent.ACTION_MOVE, 559, 120); // far right: the left edge stops at the cell's
        assertMatrix(cell, 1.2f, 0, 0);
        touch(cell, MotionEvent.ACTION_MOVE, 0, 400);
        // The picture is exactly as tall as the cell, so dy stays 0 however far the finger moves
        // down.
        assertMatrix(cell, 1.2f, -120, 0);

        // 2x2 layout: a pinch on the rotated copy zooms the picture, after a finger lifts the next
        // move only re-anchors, then a drag there moves the picture the other way on both axes.
        activity.toolbar.findViewById(R.id.shape3).performClick();
        ImageView rotated = (ImageView) mirror.findViewById(R.id.imageView3);
        // The 2x2 cells are 120x120, so the fitted scale is 120 / 200 = 0.6, with no offset.
        assertMatrix(cell, 0.6f, 0, 0);
        touch(rotated, MotionEvent.ACTION_DOWN, 40, 60);
        touch(rotated, PDOWN, 40, 60, 80, 60);
        touch(rotated, MotionEvent.ACTION_MOVE, 20, 60, 100, 60);
        // The fingers go from 40 apart to 80 apart, which is x2, giving 1.2. Scaling about the
        // centre (60, 60) gives 60 + (0 - 60) * 2 = -60 on each axis.
        assertMatrix(cell, 1.2f, -60, -60);
        touch(rotated, PUP, 20, 60, 100, 60);
        touch(rotated, MotionEvent.ACTION_MOVE, 50, 50);
        touch(rotated, MotionEvent.ACTION_MOVE, 60, 70);
        // The move to (50, 50) only sets a new anchor. The next step of +10, +20 on the rotated
        // copy moves the picture by -10, -20.
        assertMatrix(cell, 1.2f, -70, -80);
    }

    private Intent send(Uri stream) {
        Intent intent = new Intent(Intent.ACTION_SEND).setClass(app, MainActivity.class).setType("image/png");
        // When the stream is null, the EXTRA_STREAM extra is left out entirely rather than set to
        // null.
        return stream == null ? intent : intent.putExtra(Intent.EXTRA_STREAM, stream);
    }

    private static Bitmap quadrants(int w, int h) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // Pixel i lies in column i % w and row i / w. For w = 200, columns 0 to 99 are left,
            // and the top half is R G while the bottom half is B Y.
            boolean left = i % w < w / 2;
            px[i] = i / w < h / 2 ? (left ? Color.RED : Color.GREEN) : (left ? Color.BLUE : Color.YELLOW);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** The mirror laid out and drawn at 240x240, as the screen shows it. */
    private static Bitmap screen(View mirror) {
        // Measuring and laying out at exactly 240 makes the drawing independent of how the
        // activity laid the view out.
        mirror.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        mirror.layout(0, 0, 240, 240);
        Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        mirror.draw(new Canvas(bmp));
        return bmp;
    }

    private static String grid(Bitmap bmp) {
        StringBuilder s = new StringBuilder();
        // Samples are taken at 30, 90, 150 and 210, the centres of four 60-pixel bands, and any
        // colour other than the four gives '?' so that the comparison fails.
        for (int y = 30; y < 240; y += 60) {
            for (int x = 30; x < 240; x += 60) {
                int c = bmp.getPixel(x, y);
                s.append(c == Color.RED ? 'R' : c == Color.GREEN ? 'G' : c == Color.BLUE ? 'B' : c == Color.YELLOW ? 'Y' : '?');
            }
        }
        return s.toString();
    }

    private static Bitmap shown(ImageView view) {
        // This assumes the view holds a BitmapDrawable, which is what the mirror copies are given.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void assertMatrix(ImageView cell, float scale, float dx, float dy) {
        float[] v = new float[9];
        cell.getImageMatrix().getValues(v);
        // Only the x scale is checked; the tolerances allow for float rounding in the matrix
        // maths.
        assertEquals(scale, v[Matrix.MSCALE_X], 1e-3);
        assertEquals(dx, v[Matrix.MTRANS_X], 1e-2);
        assertEquals(dy, v[Matrix.MTRANS_Y], 1e-2);
    }

    /** Two fingers at x 30 and 90 on row y move twice as far apart. */
    private static void pinch(View cell, float y) {
        touch(cell, MotionEvent.ACTION_DOWN, 30, y);
        touch(cell, PDOWN, 30, y, 90, y);
        // The midpoint stays at x 60, so the zoom is centred on (60, y).
        touch(cell, MotionEvent.ACTION_MOVE, 0, y, 120, y);
    }

    /**
     * The coordinates come in x, y pairs, one pair per finger, and pointer ids are 0 to n - 1 in
     * that order.
     */
    private static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Dispatching the event, rather than calling a handler directly, runs the view's own touch
        // handling; the event is recycled once dispatch returns.
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
