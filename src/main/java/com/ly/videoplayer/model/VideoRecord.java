/*
 * Playback record of time spent, stop position and total duration, all as longs.
 */
package com.ly.videoplayer.model;

public class VideoRecord {

    /**
     * 播放时长
     */
    public long time;
    /**
     * 停留位置
     */
    public long current;
    /**
     * 视频时长
     */
    public long duration;
}
