package com.lanvelix.baizhuang.utils;

/**
 * Conversions between pixels and dp for a given display density (scale = density, e.g. 1.5 for
 * hdpi), rounded to the nearest whole value.
 */
public class DisplayUtil {

    /**
     * px to dp: 180 px at scale 0.5 gives 360.
     */
    public static int px2dip(float pxValue, float scale) {
        // Adding 0.5 before truncating rounds to the nearest value for positive input: 100 px at
        // 1.5 is 66.67, which gives 67.
        return (int) (pxValue / scale + 0.5f);
    }
}
