// Stand-in for GSYVideoPlayer's VideoAllCallBack: the player's events this project listens to, written from
// this project's calls.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    /** 准备好并开始播放，objects: 标题, 播放器 */
    void onPrepared(String url, Object... objects);

    /** 播放完成 */
    void onAutoComplete(String url, Object... objects);
}
