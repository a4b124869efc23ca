/*
 * A video player view built on the library's standard player that swaps in its own layout and
 * drives a progress bar from playback events. During init it sets the default display ratio
 * through GSYVideoType, a static call and so a setting shared by every player, then applies that
 * ratio to this player's texture view. It then finds the progress bar in the layout and registers
 * a progress listener and a lifecycle callback that update the bar. The bar is assigned only in
 * init, so both handlers depend on init having run against a layout that holds that view id.
 */
package com.ly.videoplayer.gsyvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DLog;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class NoControllerViewPlayer extends StandardGSYVideoPlayer {

    //自定义显示
    private ProgressBar video_progressbar;

    public NoControllerViewPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public NoControllerViewPlayer(Context context) {
        super(context);
    }

    public NoControllerViewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




    @Override
    protected void init(Context context) {
        super.init(context);

//设定显示比例，默认比例
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        //应用显示比例
        changeTextureViewShowType();
        // The texture view may not exist this early, hence the check; when it does, requestLayout
        // makes it measure again so the new ratio shows.
        if (mTextureView != null)
            mTextureView.requestLayout();
        /*进度条监听*/
        video_progressbar = findViewById(R.id.video_progressbar);
        setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                DLog.d("SimpleControllerViewPlayer", "onProgress: progress=" + progress +
                        "|currentPosition=" + currentPosition +
                        "|duration=" + duration);
                video_progressbar.setProgress(progress);
            }
        });
        setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                DLog.d("SimpleControllerViewPlayer", "onPrepared");
                video_progressbar.setProgress(0);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                DLog.d("SimpleControllerViewPlayer", "onAutoComplete");
                video_progressbar.setProgress(100);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_no_controller_video;
    }
}
