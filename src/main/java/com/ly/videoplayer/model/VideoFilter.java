/*
 * A named transition effect whose type holds one of five constants, 1 to 5; the default 0 matches
 * none of them.
 */
package com.ly.videoplayer.model;

public class VideoFilter {
    /**
     * 淡入
     */
    public static final int type_fade_in = 1;
    /**
     * 淡出
     */
    public static final int type_fade_out = 2;
    /**
     * 淡入淡出
     */
    public static final int type_fade_in_out = 3;
    /**
     * 白屏闪现
     */
    public static final int type_flash_white = 4;
    /**
     * 黑屏闪现
     */
    public static final int type_flash_black = 5;

    public String name;
    public int type;
}
