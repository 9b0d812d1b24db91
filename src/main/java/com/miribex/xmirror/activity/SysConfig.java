/*
 * Holds app-wide constants, ad placement ids and image-size settings. getImageQuality() turns the
 * stored Setting/ImgQuality choice and the application's memory flags into a maximum picture side.
 * getImageQuality(String) works from the passed choice on systems below Ice Cream Sandwich and
 * from the app's heap class otherwise. setSavePix and getSavePix keep a saved pixel size as text
 * in the Config preferences.
 */
package com.miribex.xmirror.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.miribex.xmirror.application.XMirrorApplication;

import org.aurona.lib.store.StoreUtil;
import org.aurona.lib.sysutillib.PreferencesUtil;

/**
 * Title: SysConfig.java
 * Description: 设计一些公用常量
 */
public class SysConfig {
    public static final String saved_folder = "XMirror";
    public static final String app_id = "com.miribex.XMirror";
    public static String mopub_native_id = "";
    public static final String facebook_bannerad_id = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static final String admob_meida_id = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String facebook_nativead_chart_id = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";

    /**
     * 验证系统支持性
     * @return true 支持 false 不支持
     */
    public static boolean isShowAD() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    static final String prefsName = "Config";
    static final String key_save_pix = "key_save_pix";

    /**
     * 保存图片像素大小
     */
    public void setSavePix(Context context, int pix) {
        // The int is stored as its decimal string, which getSavePix parses back.
        PreferencesUtil.save(context, prefsName, key_save_pix, pix + "");
    }

    public int getSavePix(Context context) {
        String pixstr = PreferencesUtil.get(context, prefsName, key_save_pix);
        // 612 is returned when nothing is stored or the stored text is not a number.
        int pix = 612;
        if (pixstr != null) {
            try {
                pix = Integer.parseInt(pixstr);
            } catch (Exception e) {

            }
        }
        return pix;
    }

    /**
     *得到用户选择的动态分类的图片质量
     */
    public static int getImageQuality() {
        //提示质量(high - middle - lower);
        String strImageQuality = StoreUtil.get(XMirrorApplication.getContext(), "Setting", "ImgQuality");
        if (strImageQuality == null) {
            // No stored choice counts as high.
            strImageQuality = "high";
        }
        // 960 remains for any unrecognized stored string, and for middle on a large-memory device.
        int Dynamic_Picture_Max_Pixel = 960;
        if ("high".equals(strImageQuality)) {
            if (XMirrorApplication.isLowMemoryDevice){
                Dynamic_Picture_Max_Pixel = 720;
            }else if(XMirrorApplication.islargeMemoryDevice){
                Dynamic_Picture_Max_Pixel = 1080;
            }else{
                Dynamic_Picture_Max_Pixel = 880;
            }
        } else if ("middle".equals(strImageQuality)) {
            if(XMirrorApplication.isLowMemoryDevice){
                Dynamic_Picture_Max_Pixel = 600;
            }else if(!XMirrorApplication.islargeMemoryDevice){
                Dynamic_Picture_Max_Pixel = 800;
            }
        } else if ("lower".equals(strImageQuality)) {
            if(XMirrorApplication.isLowMemoryDevice){
                Dynamic_Picture_Max_Pixel = 480;
            }else if(XMirrorApplication.islargeMemoryDevice){
                Dynamic_Picture_Max_Pixel = 800;
            }else{
                Dynamic_Picture_Max_Pixel = 612;
            }
        }
        return Dynamic_Picture_Max_Pixel;
    }

    /**
     * 选择图片质量
     */
    public static int getImageQuality(String quality) {
        // 800 is kept on newer systems with a memory class of 48 or less, and in the old-system
        // branch for cases such as high on a low-memory device or lower on a large-memory one.
        int Dynamic_Picture_Max_Pixel = 800;
        if (getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if ("high".equals(quality)) {
                if(!XMirrorApplication.isLowMemoryDevice){
                    if(XMirrorApplication.islargeMemoryDevice){
                        Dynamic_Picture_Max_Pixel = 1280;
                    }else{
                        Dynamic_Picture_Max_Pixel = 960;
                    }
                }
            } else if ("middle".equals(quality)) {
                if(XMirrorApplication.isLowMemoryDevice){
                    Dynamic_Picture_Max_Pixel = 600;
                }else if(XMirrorApplication.islargeMemoryDevice){
                    Dynamic_Picture_Max_Pixel = 960;
                }
            } else if ("lower".equals(quality)) {
                if(XMirrorApplication.isLowMemoryDevice){
                    Dynamic_Picture_Max_Pixel = 480;
                }else if(!XMirrorApplication.islargeMemoryDevice){
                    Dynamic_Picture_Max_Pixel = 612;
                }
            } else {
                // Any other quality string, null included, gets 960.
                Dynamic_Picture_Max_Pixel = 960;
            }
        }else{
            // 根据应用可用内存计算图片最大边长，上限2000
            ActivityManager manager=(ActivityManager) XMirrorApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            int MemoryClass=manager.getMemoryClass();
            if (MemoryClass > 48){
                // The side is sqrt(memoryClass * 25000). A 64 MB class gives sqrt(1,600,000) ≈
                // 1264, and from about 160 MB the result reaches the 2000 cap.
                double memoryself=Math.sqrt(MemoryClass*0.1f/4f*1000000f);
                if(memoryself>2000){
                    memoryself=2000;
                }
                Dynamic_Picture_Max_Pixel=(int)memoryself;
            }
        }
        return Dynamic_Picture_Max_Pixel;
    }

    /**
     * 获取系统SDK版本
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is a string. If it does not parse, 0 is returned, which sends
            // getImageQuality(String) into its old-system branch.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }
}
