/*
 * Working replacement for the outside org.aurona.lib resource library: a list of resources.
 */
package org.aurona.lib.resource.manager;

import org.aurona.lib.resource.WBRes;

public interface WBManager {
    int getCount();

    WBRes getRes(int index);
}
