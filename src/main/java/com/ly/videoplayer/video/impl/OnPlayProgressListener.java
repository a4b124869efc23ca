package com.ly.videoplayer.video.impl;

import android.media.MediaPlayer;

/**
 * 描述：播放进度监听
 */
public interface OnPlayProgressListener {
    /**
     * 进度回调
     * @param mp
     * @param current 当前播放时间
     * @param max 总时长
     */
    void onProgress(MediaPlayer mp,long current,long max);
}
