/*
 * Forwards a toast message to CustomToast.showToast with the given context and text.
 */
package com.ly.videoplayer.utils;

import android.content.Context;

public class ToastUtils {

    public static void show(Context context, String text) {
        CustomToast.showToast(context, text);
    }
}
