/*
 * Reads the display's pixel size from the context's resources, which follows the current
 * orientation.
 */
package com.ly.videoplayer.utils;

import android.content.Context;

public class DeviceUtils {

    /**
     * 屏幕宽度（px）
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
