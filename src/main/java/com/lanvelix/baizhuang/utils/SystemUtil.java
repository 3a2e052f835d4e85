package com.lanvelix.baizhuang.utils;

import android.os.Build;

/**
 * Facts about the phone, sent with an order for the order statistics.
 */
public class SystemUtil {

    /**
     * 手机厂商, e.g. "Xiaomi".
     */
    public static String getDeviceBrand() {
        // The value comes from the system build properties, as the maker set it.
        return Build.BRAND;
    }

    /**
     * 手机型号, e.g. "MI 8".
     */
    public static String getSystemModel() {
        // The value comes from the system build properties, as the maker set it.
        return Build.MODEL;
    }
}
