/*
 * Save-done listener that can also receive progress updates as integer values.
 */
package com.miribex.xmirror.savekit;

import org.aurona.lib.bitmap.output.save.SaveDoneListener;

public interface ProgressSaveDoneListener extends SaveDoneListener {
    public void onProgressUpdate(Integer... values);
}
