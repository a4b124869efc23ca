/*
 * Loads each banner item into its ImageView with Glide, after turning the item into a string to
 * choose between a drawable resource id and a URL.
 */
package com.ly.videoplayer.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图加载：数字字符串是drawable资源id，其它当作网址
 */
public class GlideBannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // String.valueOf turns a null path into the text "null", which then goes to the URL
        // branch.
        String value = String.valueOf(path);
        if (!value.isEmpty() && TextUtils.isDigitsOnly(value)) {
            // Boxing to Integer selects Glide's resource-id load; digit strings beyond int range
            // throw NumberFormatException here.
            Glide.with(context).load(Integer.valueOf(value)).into(imageView);
        } else {
            Glide.with(context).load(value).into(imageView);
        }
    }
}
