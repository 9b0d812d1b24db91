/*
 * Clicks the home screen's gallery, camera and recommend-download views on a freshly set-up
 * activity and checks the intents each one starts. It also feeds results back through the shadow
 * activity as if the picker or camera had answered, and checks the editor intent or toast that
 * follows. External storage state and Robolectric's activity resolution are switched per test,
 * which reaches the branches for no storage, no picker app and no camera app. Each test builds its
 * own activity in the @Before method, so queued intents and toasts do not carry over between
 * tests.
 */
package com.miribex.xmirror.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The home screen's gallery and camera buttons, their results, and the recommend
 * panel's download area.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsTest {

    /**
     * Used to resolve string resources and, through its shadow, to make unresolvable intents fail.
     */
    private Application app;
    private HomeActivity activity;
    /**
     * Records the intents the activity starts and delivers fake activity results back to it.
     */
    private ShadowActivity shadow;

    @Before
    public void startHome() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void galleryPickOpensEditorWithPickedUri() {
        activity.findViewById(R.id.img_gallery).performClick();
        // getNextStartedActivity takes the intent queued by the click; a second call returns null
        // unless something else was started.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult matches the original intent to its request code and calls the activity's
        // onActivityResult, as if the picker had returned this Uri.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the Uri as a String extra named "uri", not as the intent's data.
        assertEquals(picked.toString(), editor.getStringExtra("uri"));
    }

    @Test
    public void galleryResultsWithoutUriCancelledOrNoPicker() {
        // Storage is marked mounted so that the thumbnail case below has somewhere to write its
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.img_gallery).performClick();
        Intent pick = shadow.getNextStartedActivity();

        // A cancelled pick starts nothing.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // An OK result that carries neither a data Uri nor a thumbnail starts nothing and shows
        // the warning_no_sdmemory text instead.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertNull(shadow.getNextStartedActivity());
        assertEquals(app.getString(R.string.warning_no_sdmemory), ShadowToast.getTextOfLatestToast());

        // A picker that hands back only a thumbnail: it is saved and its file opens the editor.
        Intent thumb = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The thumbnail arrives as the "data" extra, and the activity writes it to a file.
        shadow.receiveResult(pick, Activity.RESULT_OK, thumb);
        Uri saved = Uri.parse(shadow.getNextStartedActivity().getStringExtra("uri"));
        // The editor's Uri names a file on disk, and a non-zero length shows that the bitmap was
        // actually written.
        assertTrue(new File(saved.getPath()).length() > 0);

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that no registered activity resolves, so the pick intent fails and the no_gallery toast
        // is shown.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.img_gallery).performClick();
        assertEquals(app.getString(R.string.no_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCaptureOpensEditorWithCaptureFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.img_camera).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to a fixed capture.jpg inside a .tmpb folder under external storage.
        File out = new File(Environment.getExternalStorageDirectory(), ".tmpb/capture.jpg");
        assertEquals(Uri.fromFile(out), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The folder must exist before the camera app is launched, or it could not write the file.
        assertTrue(out.getParentFile().isDirectory());

        // The result intent is empty, so the editor's Uri can only come from the stored capture
        // path and not from the returned data.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(out).toString(), editor.getStringExtra("uri"));
    }

    @Test
    public void cameraWithoutStorageOrCameraApp() {
        // With storage removed, a click starts no camera and shows no toast; the latest toast is
        // null because Robolectric resets toasts between tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.img_camera).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again, but no camera app resolves, so the warning_no_camera text is
        // shown.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.img_camera).performClick();
        assertEquals(app.getString(R.string.warning_no_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendDownloadAreaOpensStorePage() {
        activity.findViewById(R.id.ly_rec_download).performClick();
        // This intent is read from the application's shadow rather than from the activity's.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the path and query suffix are checked, so the scheme and host of the store link are
        // left free.
        assertTrue(store.getData().toString().endsWith("details?id=com.miribex.xsplash"));
    }
}
