/*
 * Working replacement for the outside org.aurona.lib system utilities: stores and reads strings in
 * SharedPreferences.
 */
package org.aurona.lib.sysutillib;

import android.content.Context;

import org.aurona.lib.store.StoreUtil;

public class PreferencesUtil {

    /** The string stored under key in the preferences file, or null when it is unset. */
    public static String get(Context context, String file, String key) {
        return StoreUtil.get(context, file, key);
    }

    /** Stores value under key in the preferences file. */
    public static void save(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
