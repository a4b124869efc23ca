/*
 * Thin wrappers over android.util.Log that print only while the public EnableLog flag is true. The
 * flag starts as the build's DEBUG value and can be changed at run time.
 */
package com.ly.videoplayer.utils;

import android.util.Log;

import com.ly.videoplayer.BuildConfig;

/**
 * 日志工具，EnableLog 为 false 时不输出
 */
public class DLog {
    public static boolean EnableLog = BuildConfig.DEBUG;

    public static void d(String tag, String msg) {
        if (EnableLog) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (EnableLog) Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (EnableLog) Log.v(tag, msg);
    }
}
