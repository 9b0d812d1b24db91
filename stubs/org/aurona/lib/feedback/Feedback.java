/*
 * Plain stand-in for the outside org.aurona.lib feedback client (a feedback server, a service that
 * is not rebuilt here): there is no server, so there are never any messages.
 */
package org.aurona.lib.feedback;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

public class Feedback {

    public Feedback(Activity activity) {
        // The stand-in needs nothing from the activity: it never contacts a server.
    }

    /** The replies waiting on the feedback server: none, as there is no server. */
    public List<String> getMessage() {
        return Collections.emptyList();
    }
}
