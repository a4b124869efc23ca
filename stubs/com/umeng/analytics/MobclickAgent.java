// Stand-in for Umeng's MobclickAgent (com.umeng.analytics): an analytics service that can't be had here,
// so every call does nothing. Written from this project's calls (MyApplication, BaseFragment, BaseFragmentActivity).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
