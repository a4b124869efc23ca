/*
 * Lets the user pick one of seven playback speeds, previews the video at that speed, and on "完成"
 * runs FFmpeg to write a copy at that speed, then opens the preview screen. initViewAndEvent wires
 * the done button and the seek bar, then waits for the first layout pass before it reads the
 * video's metadata, sizes the player and hands it the path. getVideoInfo must run before
 * initVideoSize, because the sizing math uses the width, height and rotation fields it fills.
 * changeSpeed encodes with the last speed chosen on the seek bar and shows progress in a dialog,
 * and onDestroy stops FFmpeg.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.CustomGSYVideoView;
import com.ly.videoplayer.gsyvideo.GSYHorizontalVideoController;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FormatUtils;

import java.io.IOException;

/**
 * 描述：修改倍速
 */
public class VideoSpeedActivity extends BaseFragmentActivity {

    private ProgressDialog progressDialog;
    private ViewGroup rl_bg;
    private CustomGSYVideoView gsyVideoView;
    private GSYHorizontalVideoController gsyHorizontalVideoController;
    private long width;
    private long height;
    private long rotation;
    private long duration;
    private String mVideoPath;
    private TextView btn_done;
    private TextView tv_speed;
    private SeekBar sb_speed;
    /**
     * Speed steps indexed by seek bar progress 0 to 6; index 2 is 1x, which matches the start
     * progress and the initial speedValue.
     */
    private float[] speed = new float[]{0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f};
    private float speedValue = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "视频倍速");
    }

    @Override
    public void initViewAndEvent() {
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setText("完成");
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSpeed();
            }
        });

        mVideoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
        }

        tv_speed = findViewById(R.id.tv_speed);
        sb_speed = findViewById(R.id.sb_speed);
        // Max 6 keeps progress a valid index into the seven-entry speed array.
        sb_speed.setMax(6);
        sb_speed.setProgress(2);
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Speed is applied only when the finger lifts, so dragging does not retune the
                // player on every step; for example, progress 4 gives 1.5x.
                speedValue = speed[seekBar.getProgress()];
                tv_speed.setText("当前播放速度：" + speedValue + "倍");
                gsyHorizontalVideoController.setSpeed(speedValue);
            }
        });

        rl_bg = findViewById(R.id.rl_bg);
        gsyVideoView = findViewById(R.id.gsyVideoView);
        gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);
        // View sizes are zero until layout, so sizing waits for the first global layout; the
        // listener removes itself so it runs only once.
        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rl_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getVideoInfo();
                initVideoSize();
                gsyHorizontalVideoController.setGsyVideoView(gsyVideoView, mVideoPath);
            }
        });
    }

    /**
     * Fills width, height, rotation and duration from the file's metadata; the finally block
     * releases the retriever even if setDataSource throws.
     */
    private void getVideoInfo() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mVideoPath);
            height = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));// 视频高度
            width = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));// 视频宽度
            rotation = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));// 视频旋转方向
            duration = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));// 视频总时长(毫秒)
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the player inside the space it currently occupies while keeping the video's aspect
     * ratio. Example for rotation 0: a 1920x1080 video in a 1080x600 area gets width min(1080,
     * 1920) = 1080 and height 1080 / 1.78 = 607, which is over 600, so height becomes 600 and
     * width 600 * 1.78 = 1066.
     */
    private void initVideoSize() {
        DLog.d(TAG, "width: " + width + "|height: " + height + "|rotation: " + rotation + "|duration:" + duration);
        ViewGroup.LayoutParams layoutParams = gsyVideoView.getLayoutParams();
        float videoRatio = width * 1.0f / height;
        int maxHeight = gsyVideoView.getHeight();
        int maxWidth = gsyVideoView.getWidth();
        if (rotation == 0 || rotation == 180) {
            // A video smaller than the area on both sides is scaled up to the full width;
            // otherwise the width is capped at the area's width.
            if (width < maxWidth && height < maxHeight) {
                layoutParams.width = (int) Math.max(maxWidth, width);
            } else {
                layoutParams.width = (int) Math.min(maxWidth, width);
            }
            layoutParams.height = (int) (layoutParams.width / videoRatio);
            if (layoutParams.height > maxHeight) {
                layoutParams.height = maxHeight;
                layoutParams.width = (int) (layoutParams.height * videoRatio);
            }
        } else {
            // Rotated by 90 or 270, the picture shows height by width, so height fills the area
            // and width = height / ratio; for 1920x1080 in a height of 1000 that gives 562.
            layoutParams.height = maxHeight;
            layoutParams.width = (int) (layoutParams.height / videoRatio);
        }
        gsyVideoView.setLayoutParams(layoutParams);
        DLog.d(TAG, "播放器大小: " + layoutParams.width + "x" + layoutParams.height);
    }

    /**
     * Encodes the whole file at speedValue into the temp path; on success the preview screen
     * receives both the temp path and the camera target path.
     */
    private void changeSpeed() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("编辑中：0%");
        // Not cancelable, so the dialog stays up until onError or onComplete dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String targetPath = Constants.getCameraTargetPath();
        final String tempPath = Constants.getVideoTempPath();
        FFmpegCommand.runAsync(FFmpegUtils.videoSpeed2(mVideoPath, speedValue, tempPath), new IFFmpegCallBack() {

            @Override
            public void onCancel() {
                DLog.d(TAG, "changeSpeed onCancel");
            }

            @Override
            public void onError(Throwable throwable) {
                DLog.d(TAG, "changeSpeed onError: " + throwable.getMessage());
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "changeSpeed onProgress: " + progress);
                progressDialog.setMessage("编辑中：" + progress + "%");
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "changeSpeed onComplete");
                progressDialog.dismiss();
                VideoPreviewActivity.start(mContext, tempPath, targetPath);
                btn_done.setEnabled(true);
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "changeSpeed onStart");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null checks make these calls do nothing before the controller field has been assigned.
        if (gsyHorizontalVideoController != null && gsyHorizontalVideoController.isPause()) {
            gsyHorizontalVideoController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gsyHorizontalVideoController != null && gsyHorizontalVideoController.isPlaying()) {
            gsyHorizontalVideoController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        FFmpegCommand.exit();
        super.onDestroy();
    }

}
