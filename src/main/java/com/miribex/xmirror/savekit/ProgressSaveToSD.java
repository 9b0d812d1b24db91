package com.miribex.xmirror.savekit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.miribex.xmirror.activity.SysConfig;

import org.aurona.lib.bitmap.output.save.SaveDIR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves a picture to external storage on a worker thread, reporting how far it got.
 */
public class ProgressSaveToSD {

    /**
     * Writes bmp into the folder dir names, under a new file name, off the UI thread. The
     * listener hears, from the worker thread, onProgressUpdate with 0 at the start, 20 once the
     * folder is there, 40 once the file is created and 100 once the picture is written and
     * the file closed, then onSaveDone with the file. Any failure ends in
     * onSavingException instead.
     */
    public static void saveImage(Activity activity, final Bitmap bmp, final SaveDIR dir,
            final Bitmap.CompressFormat format, final ProgressSaveDoneListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    file = save(bmp, dir, format, listener);
                } catch (Exception e) {
                    listener.onSavingException(e);
                    return;
                }
                listener.onSaveDone(file.getAbsolutePath(), Uri.fromFile(file));
            }
        }).start();
    }

    private static File save(Bitmap bmp, SaveDIR dir, Bitmap.CompressFormat format,
            ProgressSaveDoneListener listener) throws IOException {
        listener.onProgressUpdate(0);
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("external storage is not mounted");
        }
        File folder = getFolder(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        listener.onProgressUpdate(20);

        File file = createNewFile(folder, format);
        listener.onProgressUpdate(40);

        boolean written = false;
        OutputStream out = new FileOutputStream(file);
        try {
            written = bmp.compress(format, 100, out);
        } finally {
            out.close();
            if (!written) {
                file.delete();
            }
        }
        if (!written) {
            throw new IOException("cannot compress the picture");
        }
        listener.onProgressUpdate(100);
        return file;
    }

    /**
     * The folder a SaveDIR stands for. PICTURESAPPDIR, its only value, is the app's sub-folder
     * of the public Pictures folder.
     */
    private static File getFolder(SaveDIR dir) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, SysConfig.saved_folder);
    }

    /**
     * Creates an empty file named after the current time, adding a counter when that name is
     * already taken, so every save gets a file of its own.
     */
    private static File createNewFile(File folder, Bitmap.CompressFormat format) throws IOException {
        String ext;
        if (format == Bitmap.CompressFormat.PNG) {
            ext = ".png";
        } else if (format == Bitmap.CompressFormat.JPEG) {
            ext = ".jpg";
        } else {
            ext = ".webp";
        }
        String base = "XMirror_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, base + ext);
        int count = 1;
        while (!file.createNewFile()) {
            file = new File(folder, base + "_" + count + ext);
            count++;
        }
        return file;
    }
}
