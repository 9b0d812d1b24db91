/*
 * Working replacement for the outside org.aurona.lib activity kit: a FragmentActivity that can show
 * a progress dialog while it works.
 */
package org.aurona.lib.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

public class FragmentActivityTemplate extends FragmentActivity {
    private ProgressDialog processDialog;

    /** Shows a progress dialog that the user cannot cancel. */
    public void showProcessDialog() {
        if (processDialog == null) {
            processDialog = new ProgressDialog(this);
            processDialog.setMessage("Processing...");
            processDialog.setCancelable(false);
        }
        processDialog.show();
    }

    /** Dismisses the progress dialog if it is shown. */
    public void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }
}
