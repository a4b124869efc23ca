/*
 * Formats times as fixed-width text using Locale.US, so the digits are always ASCII.
 */
package com.ly.videoplayer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 毫秒时间戳 → "yyyy-MM-dd HH:mm:ss"
     */
    public static String parseLongTime(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // device time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * 秒数 → "HH:mm:ss"，也可作 ffmpeg 的 -t 参数
     */
    public static String parseSecond(long seconds) {
        // 3725 gives 01:02:05. Hours are not wrapped, so 360000 gives 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 毫秒 → "mm:ss"
     */
    public static String parseMinuteSecond(long ms) {
        long seconds = ms / 1000;
        // Minutes are not wrapped at 60, so 3725000 ms gives 62:05; anything below one second is
        // dropped.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
