package com.ly.videoplayer.video;

import android.graphics.SurfaceTexture;

/**
 *
 * 视频流回调
 */
public interface IVideoSurface {

    /**
     * 视频流创建成功回调
     */
    void onCreated(SurfaceTexture surfaceTexture);
}
