/*
 * Sets system UI flags on an activity's window, either for a see-through status bar or for dark or
 * light status bar icons. StatusBarLightMode(Activity) picks the method from the API level and
 * returns it. The caller keeps that value and later passes it to StatusBarDarkMode or to the
 * two-argument StatusBarLightMode. With TYPE_NONE, the icon calls leave the window untouched.
 */
package com.ly.videoplayer.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：透明状态栏，以及状态栏图标的深浅（只用 Android 6.0 起的系统标志）
 */
public class StatusBarUtil {
    /**
     * 没有可用的方式
     */
    public static final int TYPE_NONE = 0;
    /**
     * Android 6.0+ 的 SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
     */
    public static final int TYPE_ANDROID_M = 1;

    /**
     * 透明状态栏，内容延伸到状态栏下
     */
    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent mode draws its own scrim, so it is cleared before the bar color is set
            // to transparent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // Existing flags are kept. LAYOUT_FULLSCREEN lets content lay out under the status
            // bar, and LAYOUT_STABLE keeps the insets steady when the bars change.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 状态栏深色图标（浅色背景用），返回所用的方式
     */
    public static int StatusBarLightMode(Activity activity) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? TYPE_ANDROID_M : TYPE_NONE;
        StatusBarLightMode(activity, type);
        return type;
    }

    public static void StatusBarLightMode(Activity activity, int type) {
        setLightStatusBar(activity, type, true);
    }

    /**
     * 状态栏浅色图标（深色背景用）
     */
    public static void StatusBarDarkMode(Activity activity, int type) {
        setLightStatusBar(activity, type, false);
    }

    private static void setLightStatusBar(Activity activity, int type, boolean light) {
        // The light status bar flag needs API 23, so any type other than TYPE_ANDROID_M returns
        // without touching the window.
        if (type != TYPE_ANDROID_M) return;
        View decorView = activity.getWindow().getDecorView();
        // This is a read-modify-write, so flags set elsewhere survive, such as the layout flags
        // from transparencyBar.
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
