/*
 * Robolectric tests of the share screen. Each test puts a bitmap in the static SwapBitmap.swapOut,
 * builds ShareActivity, then clicks views and reads the intents, broadcasts, toasts and files it
 * leaves behind. Because saving finishes through posts to the main thread, save polls the main
 * looper until the path appears.
 */
package com.miribex.xmirror.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.aurona.lib.swap.SwapBitmap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The share screen saves the result, sends it to apps and navigates. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Runs after each test; swapOut is static, so without this reset a bitmap from one test would
     * still be there in the next.
     */
    @After
    public void clearSwap() {
        SwapBitmap.swapOut = null;
    }

    private static ShareActivity open(Bitmap swapOut) {
        // Set before setup, so the bitmap is already in place during the lifecycle calls that
        // setup runs.
        SwapBitmap.swapOut = swapOut;
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private static Bitmap picture() {
        // A blank 40 x 30 bitmap; only its being live matters, not its content.
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    private static File savedFolder() {
        // Where the tests expect saves to land: an XMirror folder under the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "XMirror");
    }

    /** Taps save, then lets the worker thread and the posts it makes run for up to 4 s. */
    private static TextView save(ShareActivity a) throws InterruptedException {
        TextView path = a.findViewById(R.id.txtSaveSuccess);
        a.findViewById(R.id.btn_save_layout).performClick();
        // Stops as soon as the path text is non-empty; 200 rounds of 20 ms set the limit. Idling
        // the main looper each round runs the posts that fill the text, which would otherwise stay
        // queued.
        for (int i = 0; i < 200 && path.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return path;
    }

    @Test
    public void saveWritesJpegShowsPathScansItAndOpensViewerOnce() throws Exception {
        // Storage must read as mounted, or the save does nothing, as the next test checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareActivity a = open(picture());
        // The native ad stand-in finds no fill: its container stays empty.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.nativeView)).getChildCount());
        TextView path = save(a);

        File[] files = savedFolder().listFiles();
        assertEquals(1, files.length);
        FileInputStream in = new FileInputStream(files[0]);
        // A JPEG file begins with the bytes FF D8, so two reads confirm the format without
        // decoding.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
        assertEquals(files[0].getPath(), path.getText().toString());
        Spanned shown = (Spanned) path.getText();
        // Exactly one UnderlineSpan covers the shown path; tapping that text opens the viewer
        // further down.
        assertEquals(1, shown.getSpans(0, shown.length(), UnderlineSpan.class).length);
        assertEquals(a.getString(R.string.save_to), ((TextView) a.findViewById(R.id.img_save_text)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.img_save_ic).getVisibility());
        View button = a.findViewById(R.id.btn_save_layout);
        // The progress bar should be as wide as the button minus 60 dp, converted to pixels with
        // density; the delta of 1 allows for rounding. At density 1.5 a 300 px button gives 300 -
        // 90 = 210.
        assertEquals(button.getWidth() - 60 * a.getResources().getDisplayMetrics().density,
                a.findViewById(R.id.img_save_progress).getLayoutParams().width, 1f);
        // The first broadcast is expected to be the media scan of the new file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());

        // Only the first tap saves.
        button.performClick();
        // A fixed wait instead of save: the path text is already set, so polling would end at
        // once. A single file in the folder shows the second tap saved nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, savedFolder().listFiles().length);

        path.performClick();
        // getNextStartedActivity consumes the intent, so each call returns a later start, or null
        // if there is none.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.fromFile(files[0]), view.getData());
    }

    @Test
    public void noBitmapOrNoStorageSavesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null swapOut and then a recycled one must both leave the save tap without effect.
        ShareActivity a = open(null);
        a.findViewById(R.id.btn_save_layout).performClick();
        Bitmap recycled = picture();
        recycled.recycle();
        a = open(recycled);
        a.findViewById(R.id.btn_save_layout).performClick();
        // After the tap on a recycled bitmap, swapOut is expected to be cleared.
        assertNull(SwapBitmap.swapOut);
        assertFalse(savedFolder().exists());

        // With storage removed, even a live bitmap saves nothing: no path, the save icon stays,
        // and no scan is broadcast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        a = open(picture());
        a.findViewById(R.id.btn_save_layout).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) a.findViewById(R.id.txtSaveSuccess)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_save_ic).getVisibility());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /**
     * Registers each package with Robolectric's package manager, so the activity sees those apps
     * as installed.
     */
    private static void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Taps the button and checks it sends a JPEG file to pkg (null: through a chooser). */
    private static void assertSends(Activity a, int button, String pkg) {
        a.findViewById(button).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        // A null pkg means the send is wrapped in a chooser, so the inner intent is unwrapped from
        // EXTRA_INTENT before the shared checks.
        if (pkg == null) {
            assertEquals(Intent.ACTION_CHOOSER, send.getAction());
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pkg, send.getPackage());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must name a file that already holds bytes, so the image is written before the
        // send starts.
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void englishButtonsShareToTheirAppsOrToastWhenMissing() {
        ShareActivity a = open(picture());
        // Under the default locale the other row of share buttons is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ly_china).getVisibility());

        a.findViewById(R.id.img_facebook).performClick();
        // Before any install, the tap starts nothing and shows a toast instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());

        install("com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.twitter.android");
        assertSends(a, R.id.img_facebook, "com.facebook.katana");
        assertSends(a, R.id.img_instagram, "com.instagram.android");
        assertSends(a, R.id.img_whatsapp, "com.whatsapp");
        assertSends(a, R.id.img_twitter, "com.twitter.android");
        assertSends(a, R.id.img_more, null);

        // Recycling the handed bitmap should make the next share tap start nothing and clear
        // swapOut.
        SwapBitmap.swapOut.recycle();
        a.findViewById(R.id.img_facebook).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(SwapBitmap.swapOut);
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseButtonsShareToTheirApps() {
        // With the zh qualifier the rows swap: the other row is hidden, and its buttons are
        // missing from the view tree entirely.
        ShareActivity a = open(picture());
        assertEquals(View.GONE, a.findViewById(R.id.ly_foreign).getVisibility());
        assertNull(a.findViewById(R.id.img_facebook));
        install("com.tencent.mobileqq", "com.qzone", "com.tencent.mm", "com.sina.weibo");
        assertSends(a, R.id.img_qq, "com.tencent.mobileqq");
        assertSends(a, R.id.img_qqzone, "com.qzone");
        assertSends(a, R.id.img_wechat, "com.tencent.mm");
        assertSends(a, R.id.img_weibo, "com.sina.weibo");
        assertSends(a, R.id.img_more, null);
    }

    @Test
    public void backButtonsFinishAndHomeClearsToHomeScreen() throws Exception {
        // The editor needs a real image file named by its uri extra, so a PNG of the picture is
        // written to the cache dir first.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        FileOutputStream out = new FileOutputStream(file);
        picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent edit = new Intent().putExtra("uri", Uri.fromFile(file).toString());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        editor.findViewById(R.id.vBack).performClick();
        assertTrue(editor.isFinishing());

        ShareActivity a = open(picture());
        a.findViewById(R.id.btHome).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TOP is set, whatever other flags are present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.findViewById(R.id.vBack).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        a = open(picture());
        // The back key must act like the on-screen back button: finish with RESULT_OK.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
