/*
 * Plays the file named by the "path" extra full screen and saves the playback position through
 * VideoCacheUtils. The position is saved on every pause and again on destroy, but only once the
 * player reports a positive duration. Picture-in-picture keeps playing: pause is skipped in that
 * mode, and a mode change tells the player about the new mode and resumes it.
 */
package com.ly.videoplayer.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.gsyvideo.CustomViewPlayer;

/**
 * 全屏播放视频（相册、我的作品打开），可倍速、切换比例、静音、画中画、锁屏；
 * 暂停和退出时记录播放位置
 */
public class VideoActivity extends BaseFragmentActivity {

    private CustomViewPlayer videoPlayer;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
    }

    @Override
    public void initViewAndEvent() {
        path = getIntent().getStringExtra("path");
        // The player is looked up before the empty-path check, so onResume, onPause and onDestroy
        // still find a non-null view after finish().
        videoPlayer = findViewById(R.id.video_player);
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        videoPlayer.setUp(path, true, "");
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 画中画时继续播放
        if (!isInPictureInPictureMode()) {
            videoPlayer.onVideoPause();
        }
        saveRecord();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        videoPlayer.setInPictureInPictureMode(isInPictureInPictureMode);
        // 继续播放并刷新控件：画中画中只显示画面
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        saveRecord();
        // The reset comes after saveRecord, because saveRecord reads the duration and position
        // from the player.
        videoPlayer.onVideoReset();
        super.onDestroy();
    }

    /**
     * 记录播放位置（详情里的播放记录）
     */
    private void saveRecord() {
        int duration = videoPlayer.getDuration();
        // A duration of 0 or less means the video is not ready yet, so nothing is stored in that
        // case.
        if (duration > 0) {
            VideoCacheUtils.addVideoRecord(mContext, path, videoPlayer.getCurrentPositionWhenPlaying(), duration);
        }
    }
}
