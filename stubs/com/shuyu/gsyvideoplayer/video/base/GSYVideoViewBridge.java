// Stand-in for GSYVideoPlayer's GSYVideoViewBridge: what a player asks of its manager (one
// android.media.MediaPlayer). Written from this project's calls.
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

public interface GSYVideoViewBridge {

    /** 当前使用该管理器的播放器 */
    GSYVideoView listener();

    void setListener(GSYVideoView listener);

    void prepare(String url, boolean looping, float speed);

    void start();

    void pause();

    void seekTo(long position);

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setSpeed(float speed);

    void setLooping(boolean looping);

    void setDisplay(Surface surface);

    /** 释放播放器，不再属于任何播放器 */
    void releaseMediaPlayer();
}
