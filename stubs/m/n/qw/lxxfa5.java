/*
 * Plain stand-in for an obfuscated outside library call (a service that is not rebuilt here): it
 * does nothing, and nothing of it is decoded.
 */
package m.n.qw;

import android.app.Activity;

public class lxxfa5 {

    /** Does nothing. */
    public static void rdbl4(Activity activity) {
    }
}
