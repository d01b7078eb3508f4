/*
 * Names four mobile client kinds and offers predicates that map a client string to one of them
 * through valueOf, an exact and case-sensitive name match. Every predicate except isAndroidPhone
 * returns false for null or unknown strings, while isAndroidPhone treats them as an Android phone.
 */
package com.fenrito.mobile.server;

import org.apache.commons.lang.StringUtils;

public enum MobileClientType {
    /** Android phone */
    ANDROID_PHONE,
    /** Android pad */
    ANDROID_PAD,
    /** iphone */
    IPHONE,
    /** ipad */
    IPAD;


    /**
     * Android phone is the fallback: null, empty or unrecognised input gives true. For example,
     * "IPAD" gives false, but "ipad" makes valueOf throw, so the result is true.
     */
    public static boolean isAndroidPhone(String userAgent) {
        if(StringUtils.isEmpty(userAgent)){
            return true;
        }else{
            try {
                MobileClientType type = MobileClientType.valueOf(userAgent);
                return type == ANDROID_PHONE;
            } catch (Exception e) {
                return true;
            }
        }
    }

    public static boolean isAndroidPad(String userAgent){
        // valueOf throws on null and on unknown names, and both cases are caught here and give
        // false.
        try {
            MobileClientType type = MobileClientType.valueOf(userAgent);
            return type == ANDROID_PAD;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIpad(String userAgent){
        try {
            MobileClientType type = MobileClientType.valueOf(userAgent);
            return type == IPAD;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIphone(String userAgent){
        try {
            MobileClientType type = MobileClientType.valueOf(userAgent);
            return type == IPHONE;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIosClient(String userAgent){
        try {
            MobileClientType type = MobileClientType.valueOf(userAgent);
            // True for either iOS constant.
            return type == IPHONE || type == IPAD;
        } catch (Exception e) {
            return false;
        }
    }
}
