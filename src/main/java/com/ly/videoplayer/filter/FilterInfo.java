/*
 * Plain data for one filter strip entry: its name, thumbnail and type, plus the table and its
 * strength for LOOKUP entries.
 */
package com.ly.videoplayer.filter;

import android.graphics.Bitmap;

/**
 * 滤镜条上的一项
 */
public class FilterInfo {
    public String name;
    /**
     * 图标drawable，为0时用bitmap
     */
    public int icon;
    /**
     * FilterFactory fills this with a 48x48 one-color swatch and leaves icon at 0, so the swatch
     * is what gets shown.
     */
    public Bitmap bitmap;
    public FilterType filterType;
    /**
     * 查色表（LOOKUP时）：512x512，8x8个64x64的格子
     */
    public Bitmap lut;
    /**
     * 查色表强度，0~1
     */
    public float intensity = 1f;

    @Override
    public String toString() {
        // The bitmaps are left out, so logging an item stays short.
        return "FilterInfo{name=" + name + ", filterType=" + filterType + ", intensity=" + intensity + "}";
    }
}
