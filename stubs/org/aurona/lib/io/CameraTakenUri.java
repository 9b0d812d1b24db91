/*
 * Working replacement for the outside org.aurona.lib io kit: the Uri of a picture a camera or
 * picker app returned.
 */
package org.aurona.lib.io;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class CameraTakenUri {

    /**
     * The result's data Uri; else the thumbnail bitmap under the extra "data", saved as a JPEG in
     * the .tmpb folder of external storage, as a file Uri; else, or when saving fails, null.
     */
    public static Uri uriFromCamera(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getData() != null) {
            return data.getData();
        }
        Bundle extras = data.getExtras();
        Object obj = extras == null ? null : extras.get("data");
        if (!(obj instanceof Bitmap)) {
            return null;
        }
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), ".tmpb");
            dir.mkdirs();
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            boolean written;
            try {
                written = ((Bitmap) obj).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return written ? Uri.fromFile(file) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
