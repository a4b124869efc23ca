/*
 * Carries watermark parameters as an int array laid out by its users.
 */
package com.ly.videoplayer.model;

public class MarkInfo {
    /**
     * 水印参数
     */
    public int[] mark;
}
