/*
 * Shows two videos side by side in a preview and combines them into one with ffmpeg. The two paths
 * come from the "pathList" extra, or the album picker fills them one slot at a time. Each slot
 * keeps its own path and duration in milliseconds. The shared controller is only set up once both
 * paths are non-empty, and it gets the shorter of the two durations. The type field sets both the
 * on-screen orientation and which ffmpeg filter layout is used. The done button sends the composed
 * temp file and a target path to VideoPreviewActivity.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.GSYMultiHorizontalVideoController;
import com.ly.videoplayer.gsyvideo.MultiGSYVideoPlayer;
import com.ly.videoplayer.gsyvideo.MultiVideoManager;
import com.ly.videoplayer.model.PhotoData;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DateUtils;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 同屏播放
 */
public class MultiScreenPlayActivity extends BaseFragmentActivity implements View.OnClickListener {

    private LinearLayout ll_bg;
    private MultiGSYVideoPlayer gsyVideoView1;
    private MultiGSYVideoPlayer gsyVideoView2;
    /**
     * Takes both players once both paths are set, and later serves as the single point for pausing
     * and resuming in onPause and onResume.
     */
    private GSYMultiHorizontalVideoController gsyHorizontalVideoController;

    private View ll_horizontal_layout;
    private View ll_vertical_layout;

    // 0-水平，1-垂直
    private int type = 0;

    private TextView btn_done;
    private TextView btn_select_1;
    private TextView btn_select_2;

    private ProgressDialog progressDialog;

    private String videoPath1;
    private String videoPath2;
    private boolean prepared1;
    private boolean prepared2;
    /**
     * Durations in milliseconds, read from the file metadata each time a slot's path is set; the
     * shorter one limits both the preview and the ffmpeg output.
     */
    private long duration1;
    private long duration2;

    /**
     * Replaced in initViewAndEvent by the list from the intent; only its first two entries are
     * used.
     */
    private List<String> pathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_screen_play);

        PlayerFactory.setPlayManager(IjkPlayerManager.class);

        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "同屏播放");

    }

    @Override
    public void initViewAndEvent() {
        pathList = getIntent().getStringArrayListExtra("pathList");
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Composing needs both slots filled; with one or none, the tap does nothing.
                if (!TextUtils.isEmpty(videoPath1) && !TextUtils.isEmpty(videoPath2)) {
                    editVideo();
                }
            }
        });

        ll_bg = findViewById(R.id.ll_bg);

        gsyVideoView1 = findViewById(R.id.gsyVideoView1);
        // A separate tag and position for each player gives it its own key, and onDestroy uses
        // that key to release each player on its own.
        gsyVideoView1.setPlayTag(TAG + "0");
        gsyVideoView1.setPlayPosition(0);

        gsyVideoView2 = findViewById(R.id.gsyVideoView2);
        gsyVideoView2.setPlayTag(TAG + "1");
        gsyVideoView2.setPlayPosition(1);

        gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);

        ll_horizontal_layout = findViewById(R.id.ll_horizontal_layout);
        ll_vertical_layout = findViewById(R.id.ll_vertical_layout);

        ll_horizontal_layout.setOnClickListener(this);
        ll_vertical_layout.setOnClickListener(this);

        btn_select_1 = findViewById(R.id.btn_select_1);
        btn_select_2 = findViewById(R.id.btn_select_2);

        btn_select_1.setOnClickListener(this);
        btn_select_2.setOnClickListener(this);

        if (pathList.size() > 0) {
            videoPath1 = pathList.get(0);
            duration1 = getVideoDuration(videoPath1);
            DLog.d(TAG, "duration1: " + duration1);
            initVideo(gsyVideoView1, videoPath1);
        }
        if (pathList.size() > 1) {
            videoPath2 = pathList.get(1);
            duration2 = getVideoDuration(videoPath2);
            DLog.d(TAG, "duration2: " + duration2);
            initVideo(gsyVideoView2, videoPath2);
        }
        // The controller needs both players and both durations, so it waits until both slots are
        // filled.
        if (!TextUtils.isEmpty(videoPath1) && !TextUtils.isEmpty(videoPath2)) {
            initVideoController();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_1:
                // 选择视频
                Intent intent1 = new Intent(mContext, SelectAlbumActivity.class);
                intent1.putExtra("video", true);
                // Both pickers use request code 1000 and differ only in the "type" extra, which
                // onActivityResult reads back to decide which slot to fill.
                intent1.putExtra("type", 0);
                intent1.putExtra("single", true);
                mActivity.startActivityForResult(intent1, 1000);
                break;

            case R.id.btn_select_2:
                // 选择视频
                Intent intent2 = new Intent(mContext, SelectAlbumActivity.class);
                intent2.putExtra("video", true);
                intent2.putExtra("type", 1);
                intent2.putExtra("single", true);
                mActivity.startActivityForResult(intent2, 1000);
                break;

            case R.id.ll_horizontal_layout:
                // The check skips re-layout when the chosen arrangement is already active.
                if (type != 0) {
                    type = 0;
                    changeLayout();
                }
                break;

            case R.id.ll_vertical_layout:
                if (type != 1) {
                    type = 1;
                    changeLayout();
                }
                break;

            default:
                break;
        }
    }

    private void changeLayout() {
        // Clears both highlights first so that only the selected option keeps the highlighted
        // background.
        ll_vertical_layout.setBackgroundResource(R.color.transparent);
        ll_horizontal_layout.setBackgroundResource(R.color.transparent);
        if (type == 0) {
            ll_horizontal_layout.setBackgroundResource(R.drawable.shape_cut_size_bg_2);
            ll_bg.setOrientation(LinearLayout.HORIZONTAL);
        } else if (type == 1) {
            ll_vertical_layout.setBackgroundResource(R.drawable.shape_cut_size_bg_2);
            ll_bg.setOrientation(LinearLayout.VERTICAL);
        }
    }

    private long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // METADATA_KEY_DURATION returns the length in milliseconds as a string.
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release() is wrapped because it declares IOException on newer platform versions.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return FormatUtils.parseLong(duration);
    }

    /**
     * 初始化视频播放
     */
    private void initVideo(MultiGSYVideoPlayer videoPlayer, String path) {
        DLog.d(TAG, "initVideo: " + path);
        videoPlayer.setVisibility(View.VISIBLE);
        // Calling initVideo again on a slot sets up the new path and a new thumbnail and callback,
        // so picking a replacement video reuses the same player view.
        videoPlayer.setUp(path, true, "");
        videoPlayer.setIsTouchWiget(false);
        videoPlayer.setIsTouchWigetFull(false);

        ImageView thumbImageView = new ImageView(this);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext)
                .load(new File(path))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .into(thumbImageView);
        videoPlayer.setThumbImageView(thumbImageView);

        videoPlayer.setVideoAllCallBack(new GSYSampleCallBack() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                DLog.d(TAG, "onAutoComplete: " + url);
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                DLog.d(TAG, "onPrepared: " + url);
            }
        });
    }

    /**
     * 初始化视频播放控制器
     */
    private void initVideoController() {
        // The cast to int passes the shorter duration in milliseconds; for example, 12,500 and
        // 9,000 give 9,000.
        gsyHorizontalVideoController.setGsyVideoView(gsyVideoView1, gsyVideoView2, videoPath1, videoPath2, (int) Math.min(duration1, duration2));
    }

    private void editVideo() {
        // The dialog cannot be cancelled, so the user waits until ffmpeg reports an error or
        // completes.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("合成中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String targetPath = Constants.getCameraTargetPath();
        final String tempPath = Constants.getVideoTempPath();

        // 两段视频各缩放到 960x960 画布的一半，按较短视频的时长合成
        final String[] cmd;
        if (type == 1) {
            // 垂直：上下排列
            cmd = new String[]{"ffmpeg", "-ss", "00:00:00", "-t", DateUtils.parseSecond(Math.min(duration1, duration2) / 1000),
                    "-i", videoPath1, "-i", videoPath2, "-filter_complex",
                    "nullsrc=size=960x960[base];" +
                            "[0:v]setpts=PTS-STARTPTS,scale=960x480[upperleft];" +
                            "[1:v]setpts=PTS-STARTPTS,scale=960x480[upperright];" +
                            "[base][upperleft]overlay=shortest=1[tmp1];" +
                            "[tmp1][upperright]overlay=shortest=1:y=480",
                    "-c:v", "libx264", tempPath};
        } else {
            // 水平：左右排列
            cmd = new String[]{"ffmpeg", "-ss", "00:00:00", "-t", DateUtils.parseSecond(Math.min(duration1, duration2) / 1000),
                    "-i", videoPath1, "-i", videoPath2, "-filter_complex",
                    "nullsrc=size=960x960[base];" +
                            "[0:v]setpts=PTS-STARTPTS,scale=480x960[upperleft];" +
                            "[1:v]setpts=PTS-STARTPTS,scale=480x960[upperright];" +
                            "[base][upperleft]overlay=shortest=1[tmp1];" +
                            "[tmp1][upperright]overlay=shortest=1:x=480",
                    "-c:v", "libx264", tempPath};
        }

        // The callbacks may arrive off the UI thread, so each one that touches the dialog or a
        // view posts its work through runOnUiThread.
        FFmpegCommand.runAsync(cmd, new IFFmpegCallBack() {

            @Override
            public void onCancel() {
                DLog.d(TAG, "editVideo onCancel");
            }

            @Override
            public void onError(Throwable e) {
                DLog.d(TAG, "editVideo onError: " + e.getMessage());
                MultiScreenPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.show(mContext, "合成失败");
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                DLog.d(TAG, "editVideo onProgress: " + progress);
                MultiScreenPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the percentage reported by the library, for example "合成中：42%".
                        progressDialog.setMessage("合成中：" + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "editVideo onComplete");
                MultiScreenPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The preview receives both the freshly encoded temp file and the target
                        // path.
                        VideoPreviewActivity.start(mContext, tempPath, targetPath);
                        btn_done.setEnabled(true);
                    }
                });
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "editVideo onStart");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isVideo = data.getBooleanExtra("video", false);
                if (isVideo) {
                    // This local type is the slot (0 or 1) echoed back by the picker. It hides the
                    // layout field of the same name, so picking a video never changes the
                    // arrangement.
                    int type = data.getIntExtra("type", 0);
                    List<PhotoData> photoList = (List<PhotoData>) data.getSerializableExtra("list");
                    // The picker is started in single mode, so only the first selection is used.
                    String newVideoPath = photoList.get(0).path;
                    if (type == 0) {
                        videoPath1 = newVideoPath;
                        duration1 = getVideoDuration(videoPath1);
                        initVideo(gsyVideoView1, videoPath1);
                        DLog.d(TAG, "duration1: " + duration1);
                    } else {
                        videoPath2 = newVideoPath;
                        duration2 = getVideoDuration(videoPath2);
                        initVideo(gsyVideoView2, videoPath2);
                        DLog.d(TAG, "videoPath2: " + videoPath2);
                    }

                    // After either slot changes, the controller is set up again so that it gets
                    // the new path and the new shorter duration.
                    if (!TextUtils.isEmpty(videoPath1) && !TextUtils.isEmpty(videoPath2)) {
                        initVideoController();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the controller reports a pause, so a session the user never started is
        // not started by returning to the screen.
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
        // Stops any running ffmpeg job and dismisses the dialog before the activity goes away, so
        // neither outlives the screen.
        FFmpegCommand.exit();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Each player is released by its own key, the one that comes from its play tag and
        // position.
        MultiVideoManager.releaseAllVideos(gsyVideoView1.getKey());
        MultiVideoManager.releaseAllVideos(gsyVideoView2.getKey());
        super.onDestroy();
    }

}
