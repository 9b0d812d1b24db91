/*
 * Working replacement for the outside org.aurona.lib packages kit: package names of the maker's
 * other apps.
 */
package org.aurona.lib.packages;

public class AppPackages {

    /** The package of the maker's splash-effect app, whose store page the home screen opens. */
    public static String getXsplashPackage() {
        return "com.miribex.xsplash";
    }
}
