/*
 * Lets the user pick a time range of a local video and cut it out with FFmpeg. After the first
 * layout pass, the activity reads the video's size, rotation and duration. It then fits the GL
 * player view to the video and starts an FFmpeg job that writes up to ten thumbnail JPEGs into a
 * cache folder, while a repeating poll adds them to the grid. Dragging the ThumbnailView borders
 * maps pixel offsets to start and end milliseconds, which are passed to the player when a scroll
 * ends. The done button cuts that range into a temp file and opens the preview with the temp and
 * target paths.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.coder.ffmpeg.utils.RxJavaUtil;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FileUtils;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.HASH;
import com.ly.videoplayer.utils.ToastUtils;
import com.ly.videoplayer.video.GlVideoController;
import com.ly.videoplayer.video.GlVideoView;
import com.ly.videoplayer.video.IVideoSurface;
import com.ly.videoplayer.video.impl.OnPlayStatusListener;
import com.ly.videoplayer.view.ThumbnailView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CutTimeActivity extends BaseFragmentActivity {

    private ViewGroup rl_bg;
    /**
     * Filled from the video's metadata by getVideoInfo; duration is in milliseconds, and rotation
     * is the metadata rotation in degrees.
     */
    private long width, height, rotation, duration;
    private ProgressDialog progressDialog;
    private ThumbnailView mThumbnailView;
    private GridView gv_thumb;
    private ThumbAdapter thumbAdapter;
    /**
     * Per-video thumbnail folder, named by the MD5 of the video path inside the image cache
     * directory.
     */
    private String frameDir;
    /**
     * Start and end of the selected range in milliseconds, written only by changeTime and read by
     * changeVideoPlay and cutVideo.
     */
    private int startTime;
    private int endTime;
    /**
     * Set on the FFmpeg callback when thumbnail extraction finishes or fails, and read by the
     * polling loop to stop early with fewer than ten frames.
     */
    private boolean initThumbsEnd;
    private String mVideoPath;
    private TextView btn_done;

    private GlVideoView mGLVideoView;
    private GlVideoController mVideoController;
    /**
     * Handle of the thumbnail polling loop; it is disposed from inside the loop itself or in
     * onDestroy.
     */
    private Disposable frameSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_time);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "裁剪时长");
    }


    @Override
    public void initViewAndEvent() {
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setEnabled(false);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both times stay 0 until the thumbnail borders are moved, so a tap before any
                // drag shows the toast. The button is disabled here and only re-enabled when the
                // cut ends, which stops a second cut from starting while one is running.
                if (startTime >= 0 && endTime > 0) {
                    btn_done.setEnabled(false);
                    cutVideo();
                } else {
                    ToastUtils.show(mContext, "请指定截取区域");
                }
            }
        });

        mVideoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
        }

        rl_bg = findViewById(R.id.rl_bg);

        mVideoController = findViewById(R.id.glVideoController);
        mVideoController.setOnPlayStatusListener(new OnPlayStatusListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                DLog.d(TAG, "onPrepared");
                // Starts playback as soon as the player is prepared, so the preview runs without a
                // tap.
                mVideoController.play();
            }

            @Override
            public void onComplete(MediaPlayer mp) {
                DLog.d(TAG, "onComplete");
            }

            @Override
            public void onPlaying(MediaPlayer mp) {
                DLog.d(TAG, "onPlaying");
            }

            @Override
            public void onPause(MediaPlayer mp) {
                DLog.d(TAG, "onPause");
            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                DLog.d(TAG, "onError_" + what + "_" + extra);
            }
        });
        mGLVideoView = findViewById(R.id.glVideoView);
        gv_thumb = findViewById(R.id.gv_thumb);
        thumbAdapter = new ThumbAdapter();
        gv_thumb.setAdapter(thumbAdapter);
        mThumbnailView = findViewById(R.id.thumbView);
        mThumbnailView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(float leftInterval, float rightInterval) {
                // Only recomputes the times on border drags; the player is updated later, when the
                // scroll state changes.
                changeTime();
            }

            @Override
            public void onScrollStateChange() {
                changeVideoPlay();
            }
        });
        // View sizes are zero before layout, and initVideoSize reads the widths and heights of the
        // GL view and thumbnail view. The listener removes itself so this setup runs exactly once.
        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rl_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The player is created only when the GL view hands over its SurfaceTexture,
                // because it renders into that texture.
                mGLVideoView.init(new IVideoSurface() {
                    @Override
                    public void onCreated(SurfaceTexture surfaceTexture) {
                        mVideoController.initVideoPlayer(mVideoPath, surfaceTexture);
                    }
                });
                // getVideoInfo must run first, because initVideoSize and initThumbs both use
                // width, height, rotation and duration.
                getVideoInfo();

                initVideoSize();

                initThumbs();
            }
        });
    }

    /**
     * 获取视频信息
     */
    private void getVideoInfo() {
        // extractMetadata returns null for a missing key, which parseLong reads as 0. Duration is
        // in milliseconds.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            height = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            width = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            rotation = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            duration = FormatUtils.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }

    }

    /**
     * 设置video播放器的大小
     */
    private void initVideoSize() {
        DLog.d(TAG, "width: " + width + "|height: " + height + "|rotation: " + rotation + "|duration:" + duration);
        ViewGroup.LayoutParams layoutParams = mGLVideoView.getLayoutParams();
        float srcWHRatio = width * 1.0f / height;  //宽高比
        int myHeight = mGLVideoView.getHeight();
        int myWidth = mGLVideoView.getWidth();
        // Unrotated or upside-down video. Example: a 1920x1080 video in a 1080x1500 view is not
        // smaller in both sides, so width = min(1080, 1920) = 1080 and height = 1080 / 1.777 =
        // 607, which fits under 1500.
        if (rotation == 0 || rotation == 180) {
            // When the video is smaller in both sides, max picks the view width, so the video is
            // scaled up to fill it.
            if (width < myWidth && height < myHeight) {
                layoutParams.width = (int) Math.max(myWidth, width);
            } else {
                layoutParams.width = (int) Math.min(myWidth, width);
            }
            layoutParams.height = (int) (layoutParams.width / srcWHRatio);
            // Too tall for the view: height is clamped to the view, and width is recomputed from
            // the same ratio.
            if (layoutParams.height > myHeight) {//上下模式
                layoutParams.height = myHeight;
                layoutParams.width = (int) (layoutParams.height * srcWHRatio);
            }
        } else {
            // A 90/270 rotation swaps the displayed sides, so height fills the view and width
            // divides by the stored ratio. Example: 1920x1080 at rotation 90 with view height 1500
            // gives width 1500 / 1.777 = 843.
            layoutParams.height = myHeight;
            layoutParams.width = (int) (layoutParams.height / srcWHRatio);
        }
        mGLVideoView.setLayoutParams(layoutParams);
        DLog.d(TAG, "播放器大小: " + layoutParams.width + "x" + layoutParams.height);


        // Thumbnail view width times 1/duration, which is the pixels one millisecond spans,
        // truncated to int before it is passed as the border's minimum interval.
        int minInterval = (int) (mThumbnailView.getWidth() * (1.0f / duration));
        mThumbnailView.setMinInterval(minInterval);
    }

    /**
     * 加载缩略图
     */
    private void initThumbs() {
        frameDir = new File(Constants.IMAGECACHE_PATH, HASH.md5(mVideoPath)).getAbsolutePath();
        if (!new File(Constants.IMAGECACHE_PATH).exists()) {
            new File(Constants.IMAGECACHE_PATH).mkdirs();
        }

        // A .nomedia file tells Android media scanners to skip the folder, so cached thumbnails
        // stay out of galleries.
        if (!new File(Constants.IMAGECACHE_PATH, ".nomedia").exists()) {
            try {
                new File(Constants.IMAGECACHE_PATH, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Old frames are deleted so the poll counts only frames from this run.
        if (new File(frameDir).exists()) {
            FileUtils.deleteFileByPath(frameDir);
        }
        new File(frameDir).mkdirs();

        // Video seconds divided by 10, never below 1: ffmpeg's fps=1/interval filter takes one frame
        // every interval seconds, so ten frames span the clip. Example: 60000 ms gives one every 6 s.
        float interval = duration / 1000f;  //秒
        interval = interval / 10;
        if (interval < 1) {
            interval = 1;
        }
        float videoWHRatio = width * 1.0f / height;
        int returnViewWidth = 100;  //缩略图的宽度
        // The width is fixed at 100; height follows the shown aspect. Example: 1920x1080 at
        // rotation 0 gives 100 / 1.777 = 56. At rotation 90 it gives 100 * 1.777 = 177.
        int returnViewHeight = (int) (rotation == 0 || rotation == 180 ? returnViewWidth / videoWHRatio : returnViewWidth * videoWHRatio);  //缩略图的高度

        String cmd = String.format(Locale.CHINESE, "ffmpeg -y -i %s -q:v 2 -vf fps=1/%s -s %s -f image2 %s", mVideoPath, String.valueOf(interval), returnViewWidth + "x" + returnViewHeight, frameDir);
        // The frame pattern is appended after String.format, so its %3d is left for FFmpeg to
        // number output files rather than being read as a format specifier.
        cmd += "/frame_%3d.jpg";
        FFmpegCommand.runAsync(cmd.split(" "), new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG, "initThumbs onCancel");
            }

            @Override
            public void onError(Throwable throwable) {
                DLog.d(TAG, "initThumbs onError: " + throwable.getMessage());
                initThumbsEnd = true;
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "initThumbs onProgress: " + progress);
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "initThumbs onComplete");
                //全部加载完成
                initThumbsEnd = true;
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "initThumbs onStart");
            }
        });


        //轮询缩略图目录，取满10个缩略图或全部生成后停止
        frameSubscribe = RxJavaUtil.loop(300, new RxJavaUtil.OnRxLoopListener() {
            @Override
            public Boolean takeWhile() throws Exception {
                return true;
            }

            @Override
            public void onExecute() {
                DLog.d(TAG, "Disposable onExecute");
                File[] files = new File(frameDir).listFiles();
                if (files != null) {
                    // Sorted by name, which is frame order, so indices already added are skipped
                    // and each poll only appends the frames past the current adapter size.
                    Arrays.sort(files);
                    for (int i = 0; i < files.length; i++) {
                        //开始添加
                        if (i >= thumbAdapter.images.size()) {
                            thumbAdapter.addItem(files[i]);
                            if (thumbAdapter.images.size() >= 10) {
                                // At ten thumbnails the poll stops, cutting is enabled, and
                                // FFmpegCommand.exit() is called on the extraction job, since no
                                // more frames are shown.
                                frameSubscribe.dispose();
                                btn_done.setEnabled(true);
                                FFmpegCommand.exit();
                                return;
                            }
                        }
                    }
                }
                // ffmpeg ended or failed with fewer than 10 frames; enable cutting and stop
                // polling with what exists.
                if (initThumbsEnd) {
                    btn_done.setEnabled(true);
                    frameSubscribe.dispose();
                }
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onFinish() {

            }
        });


    }

    /**
     * Border offsets are turned into fractions of the view width and scaled by duration. Example:
     * width 1000, left 250, right 750 and duration 60000 give startTime 15000 and endTime 45000.
     */
    private void changeTime() {
        float widthInterval = mThumbnailView.getLeftInterval();
        float left = widthInterval / mThumbnailView.getWidth();
        startTime = (int) (duration * left);

        float right = mThumbnailView.getRightInterval() / mThumbnailView.getWidth();
        endTime = (int) (duration * right);
        DLog.d(TAG, "changeTime: startTime=" + startTime + ",endTime=" + endTime);
    }

    /**
     * Called when a border scroll ends, so the player gets the new range once per drag instead of
     * on every move.
     */
    private void changeVideoPlay() {
        if (mVideoController != null) {
            mVideoController.changeCutTime(startTime, endTime);
        }
    }

    /**
     * 裁剪视频
     */
    private void cutVideo() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("裁剪中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String targetPath = Constants.getCameraTargetPath();
        String tempPath = Constants.getVideoTempPath();
        // Milliseconds are cut to whole seconds by integer division. Example: start 15500 and end
        // 45000 give start 15 and length (45000 - 15500) / 1000 = 29.
        String[] command = FFmpegUtils.cutVideo(mVideoPath, startTime / 1000, (endTime - startTime) / 1000, tempPath);
        FFmpegCommand.runAsync(command, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG, "cutVideo onCancel");
            }

            @Override
            public void onError(Throwable throwable) {
                DLog.d(TAG, "cutVideo onError: " + throwable.getMessage());
                // On failure the dialog is closed and the button re-enabled, so the user can try
                // again.
                progressDialog.dismiss();
                btn_done.setEnabled(true);
                ToastUtils.show(mContext, "裁剪失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "cutVideo onProgress: " + progress);
                progressDialog.setMessage("裁剪中：" + progress + "%");
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "cutVideo onComplete");
                progressDialog.dismiss();
                // The cut file stays at tempPath; the preview screen gets both paths, along with
                // what to do with the result.
                VideoPreviewActivity.start(mContext, tempPath, targetPath);
                btn_done.setEnabled(true);
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "cutVideo onStart");
            }
        });
    }


    /**
     * Grid adapter over the thumbnail files found by the poll. Files are only appended through
     * addItem, in frame order.
     */
    private class ThumbAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<File> images = new ArrayList<>();

        public ThumbAdapter() {
            mLayoutInflater = LayoutInflater.from(mContext);
        }


        public void addItem(File file) {
            images.add(file);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // At most ten cells are shown, which matches the poll's stop at ten frames.
            return Math.min(images.size(), 10);
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_video_thumb, null);
                holder = new Holder();
                holder.iv_image = convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Recycled rows reuse their Holder; Glide loads the frame file into the ImageView for
            // every bind.
            Glide.with(mActivity).load(images.get(position)).into(holder.iv_image);
            return convertView;
        }


        private class Holder {

            private ImageView iv_image;
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoController != null) {
            // Resumes only a paused player, so a player that has not yet started is left to
            // onPrepared.
            if (mVideoController.isPause()) {
                mVideoController.play();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoController != null) {
            if (mVideoController.isPlaying()) {
                mVideoController.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, ends the thumbnail poll and stops any running FFmpeg job, whether
        // thumbnails or cut, before the activity is torn down.
        if (mVideoController != null) {
            mVideoController.release();
        }
        if (frameSubscribe != null) {
            frameSubscribe.dispose();
        }
        FFmpegCommand.exit();
        super.onDestroy();
    }
}
