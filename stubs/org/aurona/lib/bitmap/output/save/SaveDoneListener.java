/*
 * Working replacement for the outside org.aurona.lib save kit: the outcome of a save.
 */
package org.aurona.lib.bitmap.output.save;

import android.net.Uri;

public interface SaveDoneListener {
    void onSavingException(Exception e);

    void onSaveDone(String path, Uri uri);
}
