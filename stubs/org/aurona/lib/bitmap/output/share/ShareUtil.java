/*
 * Working replacement for the outside org.aurona.lib share kit: the common work of the ShareTo
 * classes (write the picture to a JPEG file, send it to an app).
 */
package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ShareUtil {

    /**
     * Sends bmp as a JPEG to the app pkg, or through a chooser when pkg is null. When pkg is not
     * installed, or the file cannot be written, a toast says so and nothing is started.
     */
    static void shareImage(Activity activity, String pkg, Bitmap bmp) {
        if (pkg != null && !isInstalled(activity, pkg)) {
            Toast.makeText(activity, "App not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        File file;
        try {
            file = writeJpeg(activity, bmp);
        } catch (IOException e) {
            Toast.makeText(activity, "Share failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (pkg != null) {
            intent.setPackage(pkg);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, "Share"));
        }
    }

    private static boolean isInstalled(Activity activity, String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Writes bmp to share.jpg in the external cache folder, or the internal one without it. */
    private static File writeJpeg(Activity activity, Bitmap bmp) throws IOException {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        File file = new File(dir, "share.jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("cannot encode the picture");
            }
        } finally {
            out.close();
        }
        return file;
    }
}
