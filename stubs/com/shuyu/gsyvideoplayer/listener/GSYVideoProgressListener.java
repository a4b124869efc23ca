// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (the int form this project implements), written from
// this project's calls.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {

    /** progress: 0-100, secProgress: 缓冲进度, currentPosition/duration: 毫秒 */
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
