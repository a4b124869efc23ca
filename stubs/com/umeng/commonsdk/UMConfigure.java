// Stand-in for Umeng's UMConfigure (com.umeng.commonsdk): an analytics service that can't be had here,
// so init does nothing. Written from this project's calls (MyApplication).
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
