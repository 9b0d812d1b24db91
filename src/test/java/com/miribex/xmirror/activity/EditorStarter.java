package com.miribex.xmirror.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the editor as the home screen does, with a picture file's Uri in the "uri" extra, and
 * waits for the picture it decodes off the UI thread.
 */
final class EditorStarter {

    private EditorStarter() {
    }

    /** Writes the picture to a PNG file and starts the editor on it. */
    static MainActivity open(Bitmap picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("uri", Uri.fromFile(file).toString()));
    }

    /** Starts the editor and waits until its picture is decoded or it has shown a toast. */
    static MainActivity open(Intent intent) throws InterruptedException {
        ShadowToast.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 250 && activity.mSrcBitmap == null && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
