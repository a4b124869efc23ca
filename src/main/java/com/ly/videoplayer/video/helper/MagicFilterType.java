/*
 * Enumerates the video effect filter choices, NONE and INVERT, held by ConfigUtils.
 */
package com.ly.videoplayer.video.helper;

/**
 * 视频特效滤镜类型
 */
public enum MagicFilterType {
    NONE,
    INVERT
}
