/*
 * Wraps a bitmap in a BitmapDrawable. Passing the resources gives the drawable the screen density,
 * so it scales like other resources.
 */
package com.ly.videoplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static Drawable bitmap2Drawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
