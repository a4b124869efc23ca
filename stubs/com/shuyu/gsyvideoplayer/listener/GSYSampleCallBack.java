// Stand-in for GSYVideoPlayer's GSYSampleCallBack: an empty VideoAllCallBack the project overrides, written
// from this project's calls.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }
}
