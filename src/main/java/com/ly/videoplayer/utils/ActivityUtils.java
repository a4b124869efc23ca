package com.ly.videoplayer.utils;

import android.app.Activity;

/**
 * Tells whether UI code should leave an activity alone: null, finishing and destroyed all count as
 * finished.
 */
public class ActivityUtils {

    /**
     * Activity 为空、正在结束或已销毁时返回 true
     */
    public static boolean isFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
