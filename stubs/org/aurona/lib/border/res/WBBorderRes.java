/*
 * Working replacement for the outside org.aurona.lib border kit: a border resource, a named
 * resource whose image in assets is the border drawn over the picture.
 */
package org.aurona.lib.border.res;

import org.aurona.lib.resource.WBImageRes;

public class WBBorderRes extends WBImageRes {
}
