/*
 * Working replacement for the outside org.aurona.lib packages kit: package names of apps a picture
 * can be shared to.
 */
package org.aurona.lib.packages;

public class OtherAppPackages {
    public static String qqPackage = "com.tencent.mobileqq";
    public static String qzonePackage = "com.qzone";
    public static String weChat = "com.tencent.mm";
    public static String whatsappPackage = "com.whatsapp";
    public static String twitterPackage = "com.twitter.android";
}
