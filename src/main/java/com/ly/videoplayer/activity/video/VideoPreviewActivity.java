/*
 * Plays a finished video and lets the user save it, in one of two modes set by the start
 * overloads. With only videoPath, the file is already in place, and saving just records it and
 * passes it to the media scanner. With tempPath and targetPath, saving copies the temp file to the
 * target on a background thread, records and scans the target, then deletes the temp. Pressing
 * back asks whether to save; choosing not to save deletes the shown file.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.dao.VideoCacheUtils;
import com.ly.videoplayer.dialog.TipsDialog;
import com.ly.videoplayer.gsyvideo.NoControllerViewPlayer;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FileUtils;
import com.ly.videoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.io.IOException;

public class VideoPreviewActivity extends BaseFragmentActivity {

    private String videoPath, targetPath;
    private NoControllerViewPlayer noControllerViewPlayer;
    private TextView btn_done;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "视频预览");

        // Selects the IJK player kernel through the static PlayerFactory, so the choice applies to
        // GSY players created afterwards, not only on this screen.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
    }

    @Override
    public void initViewAndEvent() {
        // The videoPath extra wins; the tempPath extra is the fallback used by the three-argument
        // start.
        videoPath = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = getIntent().getStringExtra("tempPath");
        }
        targetPath = getIntent().getStringExtra("targetPath");
        DLog.d(TAG, "videoPath: " + videoPath);
        DLog.d(TAG, "targetPath: " + targetPath);
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setText("保存");
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideo();
            }
        });
        noControllerViewPlayer = findViewById(R.id.gsyVideoController);
        noControllerViewPlayer.setUp(videoPath, true, "");

        // Glide decodes a frame of the local video file into this view, which serves as the cover
        // before playback begins.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext)
                .load(new File(videoPath))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .into(imageView);
        noControllerViewPlayer.setThumbImageView(imageView);
        noControllerViewPlayer.startPlayLogic();
    }

    private void saveVideo() {
        // With no target, the video is already at its final location, so it is only recorded and
        // announced to the media scanner, on the UI thread.
        if (TextUtils.isEmpty(targetPath)) {
            VideoCacheUtils.addVideoPath(mContext, videoPath);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
            ToastUtils.show(mContext, "视频已保存到相册");
            finish();
        } else {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("视频保存中");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Copying runs on a plain thread. The result comes back through runOnUiThread because
            // the dialog, toast and finish must run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    try {
                        FileUtils.copyFile(new File(videoPath), new File(targetPath));
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(targetPath))));
                        VideoCacheUtils.addVideoPath(mContext, targetPath);
                        // success is set before the temp file is deleted, so only an IOException
                        // thrown before this line leaves it false.
                        success = true;
                        FileUtils.deleteFileByPath(videoPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final boolean finalSuccess = success;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // On failure the screen stays open, so the user can save again or go
                            // back.
                            if (finalSuccess) {
                                ToastUtils.show(mContext, "视频已保存到相册");
                                finish();
                            } else {
                                ToastUtils.show(mContext, "视频保存失败");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only from the paused state, matching onPause, which pauses only while playing.
        if (noControllerViewPlayer != null && noControllerViewPlayer.getCurrentState() == NoControllerViewPlayer.CURRENT_STATE_PAUSE) {
            noControllerViewPlayer.onVideoResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (noControllerViewPlayer != null && noControllerViewPlayer.getCurrentState() == NoControllerViewPlayer.CURRENT_STATE_PLAYING) {
            noControllerViewPlayer.onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        TipsDialog tipsDialog = new TipsDialog(mContext, new TipsDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                // Discarding deletes videoPath, which is the temp file in copy mode and the
                // passed-in video itself in the videoPath-only mode.
                FileUtils.deleteFileByPath(videoPath);
                finish();
            }

            @Override
            public void onRightButtonClick() {
                saveVideo();
            }
        });
        tipsDialog.setLeftButtonName("不保存");
        tipsDialog.setRightButtonName("保存");
        tipsDialog.setMessage("视频还未保存，是否保存视频再退出？");
        tipsDialog.show();
    }

    /**
     * Copy mode: the video is stored under tempPath, so initViewAndEvent reads it through its
     * fallback, and targetPath turns on the copy in saveVideo.
     */
    public static void start(Context context, String videoPath, String targetPath) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("tempPath", videoPath);
        intent.putExtra("targetPath", targetPath);
        context.startActivity(intent);
    }

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }
}
