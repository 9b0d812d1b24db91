/*
 * Working replacement for the outside org.aurona.lib store kit: reads a stored setting.
 */
package org.aurona.lib.store;

import android.content.Context;

public class StoreUtil {

    /** The string stored under key in the preferences file, or null when it is unset. */
    public static String get(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }
}
