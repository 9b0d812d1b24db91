/*
 * Working replacement for the outside org.aurona.lib share kit: sends a text to another app.
 */
package org.aurona.lib.share;

import android.app.Activity;
import android.content.Intent;

public class ShareOtherApp {

    /** Sends subject and text as plain text to the app pkg, or through a chooser when pkg is null. */
    public static void toOtherApp(Activity activity, String pkg, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (pkg != null) {
            intent.setPackage(pkg);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, subject));
        }
    }
}
