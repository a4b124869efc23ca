/*
 * Builds the filter strip items and the GPUImage filters behind them. Each item carries a 48x48
 * bitmap filled with one color as its thumbnail, and the warm item also carries a 512x512 lookup
 * table generated in code. Plain types map to fixed GPUImage filters. Lookup items go through the
 * bitmap overload, which can fade the table toward the identity table to lower its strength.
 * identity defines the 8x8 grid of 64x64 tiles that both the warm table and the fade rely on.
 */
package com.ly.videoplayer.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

/**
 * 滤镜工厂
 */
public class FilterFactory {

    /**
     * 滤镜条的列表，第一项为无滤镜
     */
    public static List<FilterInfo> getFilterList(Context context) {
        List<FilterInfo> list = new ArrayList<>();
        list.add(info("无", FilterType.NONE, 0xFF9E9E9E));
        list.add(info("黑白", FilterType.GRAYSCALE, 0xFF424242));
        list.add(info("怀旧", FilterType.SEPIA, 0xFFA1887F));
        list.add(info("反色", FilterType.INVERT, 0xFF00BCD4));
        list.add(info("素描", FilterType.SKETCH, 0xFFEEEEEE));
        list.add(info("卡通", FilterType.TOON, 0xFF8BC34A));
        // Only this item sets lut, so it must be built through the bitmap overload of getFilter.
        FilterInfo warm = info("暖色", FilterType.LOOKUP, 0xFFFF9800);
        warm.lut = warmLut();
        list.add(warm);
        return list;
    }

    /**
     * @return 滤镜，无滤镜时为null
     */
    public static GPUImageFilter getFilter(Context context, FilterType type) {
        // NONE and LOOKUP both fall through to default and give null, so the caller treats null as
        // no filter and sends LOOKUP to the other overload.
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            default:
                return null;
        }
    }

    /**
     * 查色表滤镜，强度小于1时查色表向原色表靠拢
     */
    public static GPUImageFilter getFilter(Context context, Bitmap lut, float intensity) {
        Bitmap table = lut;
        // At an intensity of 1 or more, the given table is used unchanged. Below 1, every pixel is
        // blended, which requires lut to be at least 512x512.
        if (intensity < 1f) {
            int[] pixels = new int[512 * 512];
            lut.getPixels(pixels, 0, 512, 0, 0, 512, 512);
            for (int i = 0; i < pixels.length; i++) {
                int id = identity(i % 512, i / 512);
                // Each channel moves from the identity color toward the table color. For example,
                // identity red 100, table red 200 and intensity 0.5 give round(100 + 100 * 0.5) =
                // 150, and an intensity of 0 reproduces the original image.
                pixels[i] = Color.rgb(mix(Color.red(id), Color.red(pixels[i]), intensity),
                        mix(Color.green(id), Color.green(pixels[i]), intensity),
                        mix(Color.blue(id), Color.blue(pixels[i]), intensity));
            }
            table = Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
        }
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(table);
        return filter;
    }

    private static FilterInfo info(String name, FilterType type, int color) {
        FilterInfo info = new FilterInfo();
        info.name = name;
        info.filterType = type;
        info.bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        info.bitmap.eraseColor(color);
        return info;
    }

    /**
     * 原色表：格子序号为蓝，格内横向为红、纵向为绿
     */
    private static int identity(int x, int y) {
        // Within a tile, x and y give red and green on 0..63 scaled to 0..255, and the tile index
        // row*8+column gives blue. For x = 70, y = 130: red is 6*255/63 = 24, green is 2*255/63 =
        // 8, and tile 2*8+1 = 17 gives blue 17*255/63 = 68.
        return Color.rgb((x % 64) * 255 / 63, (y % 64) * 255 / 63, ((y / 64) * 8 + x / 64) * 255 / 63);
    }

    private static int mix(int from, int to, float amount) {
        // An amount of 0 returns from and 1 returns to; values in between are rounded to the
        // nearest integer.
        return Math.round(from + (to - from) * amount);
    }

    /**
     * 暖色查色表：红色加强，蓝色减弱
     */
    private static Bitmap warmLut() {
        int[] pixels = new int[512 * 512];
        for (int i = 0; i < pixels.length; i++) {
            int id = identity(i % 512, i / 512);
            // Red is raised by 15% and capped, so 240 becomes 276 and then 255. Blue falls by 15%
            // with integer division, so 200 becomes 170. Green is unchanged.
            pixels[i] = Color.rgb(Math.min(255, Color.red(id) * 115 / 100), Color.green(id), Color.blue(id) * 85 / 100);
        }
        return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
    }
}
