/*
 * One crop-size option: a title, a type that holds one of the type constants below, and a width,
 * height and ratio. Width and height start at zero.
 */
package com.ly.videoplayer.model;

public class CutSize {
    public static final int type_free = 0;
    public static final int type_origin = 1;
    public static final int type_16_9 = 2;
    public static final int type_9_16 = 3;
    public static final int type_4_3 = 4;
    public static final int type_3_4 = 5;
    public static final int type_1_1 = 6;

    public String title;
    public int type;
    public int width = 0;
    public int height = 0;
    public float ratio;
}
