/*
 * Holds the video player library's version string as a constant.
 */
package com.ly.videoplayer.video;

public class GPUVideoConst {

    public final static String Version = "1.1.0";
}
