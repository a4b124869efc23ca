/*
 * Plays one video, passed in the "path" intent extra, sized to fit the screen, and reverses it
 * with FFmpeg when the done button is pressed. Once the root layout has measured, getVideoInfo
 * reads the metadata into fields, then initVideoSize uses them to size the player view. Only after
 * that is the controller given the view and the path. A reversal writes to a temporary path, shows
 * percent progress in a modal dialog, and on completion opens VideoPreviewActivity with the
 * temporary and target paths. Playback pauses and resumes with the activity, and the FFmpeg runner
 * is told to exit on destroy.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.ly.videoplayer.utils.ToastUtils;

import java.io.IOException;

public class ReverseVideoActivity extends BaseFragmentActivity {

    private ViewGroup rl_bg;
    private CustomGSYVideoView gsyVideoView;
    private GSYHorizontalVideoController gsyHorizontalVideoController;
    private String mVideoPath;
    /**
     * These hold the raw metadata: pixel sizes before rotation is applied, rotation in degrees and
     * duration in milliseconds.
     */
    private long height;
    private long width;
    private long rotation;
    private ProgressDialog progressDialog;
    private long duration;
    private TextView btn_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse_video);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "视频倒放");
    }

    @Override
    public void initViewAndEvent() {
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setText("倒放");
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseVideo();
            }
        });
        // With no path, the activity finishes before the player views or the controller are
        // assigned, so the controller stays null.
        mVideoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
            return;
        }
        rl_bg = findViewById(R.id.rl_bg);
        gsyVideoView = findViewById(R.id.gsyVideoView);
        gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);
        // The player's width and height read as 0 until the first layout pass, so sizing waits for
        // it. The listener removes itself so the sizing runs only once.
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

    private void getVideoInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            // A key the file lacks reads as 0.
            height = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            width = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            rotation = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            duration = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initVideoSize() {
        DLog.d(TAG, "width: " + width + "|height: " + height + "|rotation: " + rotation + "|duration:" + duration);
        ViewGroup.LayoutParams params = gsyVideoView.getLayoutParams();
        // The aspect ratio is taken from the stored, unrotated width over height, for example
        // 1920x1080 gives about 1.78.
        float ratio = (width * 1.0f / height);
        int playerHeight = gsyVideoView.getHeight();
        int playerWidth = gsyVideoView.getWidth();
        // For an unrotated 1920x1080 video in a 1080x1920 player: not both sides are smaller, so
        // width is min(1080, 1920) = 1080 and height is 1080 / 1.78 = 607. For a 640x360 video,
        // both sides are smaller, so width grows to max(1080, 640) = 1080.
        if (rotation == 0 || rotation == 180) {
            if (width < playerWidth && height < playerHeight) {
                params.width = (int) Math.max(playerWidth, width);
            } else {
                params.width = (int) Math.min(playerWidth, width);
            }
            params.height = (int) (params.width / ratio);
            // The height is clamped and the width recomputed from it. For example, a 720x1280
            // video in a 1080x800 player first gets 720x1280, then becomes 450x800.
            if (params.height > playerHeight) {
                params.height = playerHeight;
                params.width = (int) (params.height * ratio);
            }
        } else {
            // At 90 or 270 degrees the displayed shape is the stored shape turned sideways, so the
            // height fills the player and the width is divided by the ratio. For example,
            // 1920x1080 at 90 degrees in a 1080x1920 player gives 1080x1920.
            params.height = playerHeight;
            params.width = (int) (params.height / ratio);
        }
        gsyVideoView.setLayoutParams(params);
        DLog.d(TAG, "播放器大小: " + params.width + "x" + params.height);
    }

    /**
     * A new dialog is created on every press. FFmpeg callbacks touch it only inside runOnUiThread.
     */
    private void reverseVideo() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("处理中：0%");
        // The dialog cannot be dismissed by the user; only onComplete or onError closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String targetPath = Constants.getCameraTargetPath();
        // FFmpeg writes to the temporary path. The target path is only passed on to the preview
        // screen along with it.
        final String tempPath = Constants.getVideoTempPath();
        FFmpegCommand.runAsync(FFmpegUtils.reverseVideo(mVideoPath, tempPath), new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG, "reverseVideo onCancel");
            }

            @Override
            public void onError(Throwable throwable) {
                DLog.d(TAG, "reverseVideo onError: " + throwable.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.show(mContext, "处理失败");
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                DLog.d(TAG, "reverseVideo onProgress: " + progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("处理中：" + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "reverseVideo onComplete");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The preview opens only after a successful run, with the reversed file
                        // still at the temporary path.
                        VideoPreviewActivity.start(mContext, tempPath, targetPath);
                        btn_done.setEnabled(true);
                    }
                });
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "reverseVideo onStart");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the early finish on an empty path, where the controller was never
        // assigned.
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
        // Called before super so the FFmpeg runner is told to exit before the activity is torn
        // down.
        FFmpegCommand.exit();
        super.onDestroy();
    }
}
