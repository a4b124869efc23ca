package com.ly.videoplayer.video.impl;

import android.media.MediaPlayer;

/**
 * 描述：视频播放监听
 */
public interface OnPlayStatusListener {

    /**
     * 完成
     * @param mp
     */
    void onComplete(MediaPlayer mp);

    /**
     * 播放
     * @param mp
     */
    void onPlaying(MediaPlayer mp);

    /**
     * 暂停
     * @param mp
     */
    void onPause(MediaPlayer mp);

    /**
     * 准备
     * @param mp
     */
    void onPrepared(MediaPlayer mp);

    /**
     * 错误
     * @param mp
     * @param what
     * @param extra
     */
    void onError(MediaPlayer mp,int what,int extra);
}
