/*
 * Working replacement for the outside org.aurona.lib save kit: where a saved picture goes.
 * PICTURESAPPDIR is the public Pictures folder, in the app's own sub-folder.
 */
package org.aurona.lib.bitmap.output.save;

public enum SaveDIR {
    PICTURESAPPDIR
}
