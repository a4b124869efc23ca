/*
 * Plays one video on a loop with no controls, taking the source from the "url" extra if it is set,
 * otherwise from the "path" extra or a fixed local file path. The same source feeds a Glide
 * thumbnail shown before playback starts. The lifecycle callbacks pass pause, resume and reset on
 * to the player. The camera button opens StoryboardVideoActivity with the source that is playing.
 */
package com.ly.videoplayer.activity.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.NoControllerViewPlayer;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.DLog;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;

public class ImitateVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private NoControllerViewPlayer videoPlayer;
    private String webUrl;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imitate_video);

        // Chooses the IJK engine through the static PlayerFactory before any playback starts, so
        // players created after this call use it.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);

        setTranslucentStatus();
        BannerUtils.setTitle(mActivity, "");
        BannerUtils.setBackgroudColor(mActivity, mContext.getResources().getColor(R.color.transparent));
        BannerUtils.setBackImage(mActivity, R.drawable.ic_nav_back_white);
    }

    @Override
    public void initViewAndEvent() {
        webUrl = getIntent().getStringExtra("url");
        path = getIntent().getStringExtra("path");
        // Because of this fallback, path is never empty afterwards, so the else-if branch below
        // always runs when no URL was given.
        if (TextUtils.isEmpty(path)) {
            path = "/storage/emulated/0/DCIM/Camera/2020-04-06-154829884.mp4";
        }

        videoPlayer = findViewById(R.id.video_player);
        if (!TextUtils.isEmpty(webUrl)) {
            if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
                if (webUrl.startsWith("//")) {
                    webUrl = "http:" + webUrl;
                } else {
                    webUrl = "http://" + webUrl;
                }
            }

            videoPlayer.setUp(webUrl, true, "");
            ImageView thumbImageView = new ImageView(this);
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide loads the thumbnail from the same URL as the video and crops it to fill the
            // view.
            Glide.with(mContext)
                    .load(webUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .into(thumbImageView);
            videoPlayer.setThumbImageView(thumbImageView);

        } else if (!TextUtils.isEmpty(path)) {
            DLog.d(TAG, "path: " + path);
            videoPlayer.setUp(path, true, "");
            ImageView thumbImageView = new ImageView(this);
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A local source is loaded as a File, so Glide reads the frame from disk rather than
            // resolving a URL.
            Glide.with(mContext)
                    .load(new File(path))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .into(thumbImageView);
            videoPlayer.setThumbImageView(thumbImageView);

        }

        //循环播放
        videoPlayer.setLooping(true);
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setIsTouchWigetFull(true);
        // Looping and touch settings are applied before startPlayLogic so that they take effect
        // for the first playback.
        videoPlayer.startPlayLogic();

        findViewById(R.id.btn_camera).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.onVideoReset();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                // Uses the same priority as playback, URL first and then path, so the storyboard
                // gets the source being shown.
                String videoUrl = "";
                if (!TextUtils.isEmpty(webUrl)) {
                    videoUrl = webUrl;
                } else if (!TextUtils.isEmpty(path)) {
                    videoUrl = path;
                }

                StoryboardVideoActivity.Companion.start(mContext, "测试", videoUrl);
                break;

            default:
                break;
        }
    }

}
