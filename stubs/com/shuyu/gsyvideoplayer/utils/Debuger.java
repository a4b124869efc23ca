// Stand-in for GSYVideoPlayer's Debuger: switchable error log, written from this project's calls.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    private static final String TAG = "GSYVideoPlayer";
    private static boolean sDebug;

    public static void enable() {
        sDebug = true;
    }

    public static void disable() {
        sDebug = false;
    }

    public static void printfError(String log) {
        if (sDebug) {
            Log.e(TAG, log);
        }
    }
}
