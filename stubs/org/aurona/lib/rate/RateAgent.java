/*
 * Working replacement for the outside org.aurona.lib rate kit: a dialog asking the user to rate
 * the app in the store.
 */
package org.aurona.lib.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.aurona.lib.feedback.Feedback;

public class RateAgent {

    /**
     * Shows the rate dialog: the positive button opens this app's store page, the negative one
     * closes the dialog. feedback is accepted for the library's signature; its stand-in has no
     * server to send anything to.
     */
    public static void showDialog(final Activity activity, Feedback feedback) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Opens the store app on this app's page, or the store's web page when no store app is there. */
    private static void openStorePage(Activity activity) {
        String pkg = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        activity.startActivity(intent);
    }
}
