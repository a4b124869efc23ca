/*
 * Converts byte counts to short readable sizes and turns video metadata strings into numbers, with
 * stateless static helpers only.
 */
package com.ly.videoplayer.utils;

import android.text.TextUtils;

import java.util.Locale;

public class FormatUtils {

    /**
     * 字节数转可读大小，保留一位小数，如 0 → "0.0B"，13107200 → "12.5MB"
     */
    public static String formatBytesInByte(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int i = 0;
        // Division stops at GB, so values above that stay in GB: 2199023255552 bytes gives 2048.0
        // with i = 3, that is "2048.0GB". 13107200 / 1024 / 1024 = 12.5 with i = 2, that is
        // "12.5MB".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.1f%s", size, units[i]);
    }

    /**
     * 视频元数据转数字，文件没有这一项（extractMetadata 返回 null）时为 0
     */
    public static long parseLong(String value) {
        // Only null or empty text maps to 0; any other non-numeric text still throws
        // NumberFormatException from Long.parseLong.
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }
}
