/*
 * Lets the user pick one of five ffmpeg video effects for the video given in the "path" extra,
 * preview it, and render it to a temp file. After the root layout is first measured, the metadata
 * is read into the size fields, the player view is resized to fit, and then the controller starts
 * playback. That order matters because initVideoSize needs both the metadata and the measured view
 * size. The adapter holds the selected index, which videoFilter reads when the done button is
 * pressed to build an ffmpeg -vf command. On success, the temp output and the camera target path
 * go to VideoPreviewActivity for saving.
 */
package com.ly.videoplayer.activity.video;

import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.CustomGSYVideoView;
import com.ly.videoplayer.gsyvideo.GSYHorizontalVideoController;
import com.ly.videoplayer.model.VideoFilter;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.ToastUtils;
import com.ly.videoplayer.video.helper.MagicFilterType;
import com.ly.videoplayer.video.utils.ConfigUtils;
import com.shuyu.gsyvideoplayer.render.effect.BarrelBlurEffect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoMagicActivity extends BaseFragmentActivity {

    private ViewGroup rl_bg;
    private CustomGSYVideoView gsyVideoView;
    private GSYHorizontalVideoController gsyHorizontalVideoController;
    /**
     * Filled by getVideoInfo from the file's metadata; rotation is in degrees, and frameCount sets
     * the fade-out start and length in videoFilter.
     */
    private long height, width, rotation, duration, frameCount;
    private RecyclerView rv_filter;
    private FilterAdapter filterAdapter;
    private String mVideoPath;
    private ProgressDialog progressDialog;
    private TextView btn_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_magic);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "视频特效");
    }

    @Override
    public void initViewAndEvent() {
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setText("确定");
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFilter();
            }
        });
        mVideoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
        }
        rv_filter = findViewById(R.id.rv_filter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_filter.setLayoutManager(linearLayoutManager);
        filterAdapter = new FilterAdapter();
        rv_filter.setAdapter(filterAdapter);

        rl_bg = findViewById(R.id.rl_bg);
        gsyVideoView = findViewById(R.id.gsyVideoView);
        gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);

        // gsyVideoView reports width and height 0 until the first layout pass, so sizing waits for
        // this callback. Removing the listener first keeps it to a single run, since
        // setLayoutParams in initVideoSize triggers more layouts.
        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //获取到宽度后则注销监听
                rl_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getVideoInfo();
                initVideoSize();
                gsyHorizontalVideoController.setGsyVideoView(gsyVideoView, mVideoPath);
            }
        });
    }

    /**
     * Opens one retriever on the file path, copies the five values into the fields, then releases
     * the retriever.
     */
    private void getVideoInfo() {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(mVideoPath);
        // A key the file lacks (frame count needs API 28) reads as 0.
        height = FormatUtils.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        width = FormatUtils.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        rotation = FormatUtils.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        duration = FormatUtils.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        frameCount = FormatUtils.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
        try {
            metadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the player view inside its measured box while keeping the video's aspect ratio, using
     * width / height as the ratio.
     */
    private void initVideoSize() {
        DLog.d(TAG, "width: " + width + "|height: " + height + "|rotation: " + rotation + "|duration:" + duration + "|frameCount:" + frameCount);
        ViewGroup.LayoutParams layoutParams = gsyVideoView.getLayoutParams();
        float videoRatio = width * 1.0f / height;
        int maxHeight = gsyVideoView.getHeight();
        int maxWidth = gsyVideoView.getWidth();
        // 顺时针旋转90度或者270度，视频宽高对调
        if (rotation != 0 && rotation != 180) {
            // 按视频比例缩放视频大小
            layoutParams.height = maxHeight;
            // width and height describe the unrotated frame, so dividing by the ratio gives the
            // displayed width: 1920x1080 at 90 degrees in a 1600-tall box gives 1600 / 1.78, about
            // 900 wide.
            layoutParams.width = (int) (layoutParams.height / videoRatio);
        } else {
            // A video smaller than the box in both directions is scaled up to the full box width
            // (640x360 in a 1080x1600 box becomes 1080 wide). Otherwise the width is capped at the
            // box width, so 1920x1080 also becomes 1080.
            if (width < maxWidth && height < maxHeight) {
                layoutParams.width = (int) Math.max(maxWidth, width);
            } else {
                layoutParams.width = (int) Math.min(maxWidth, width);
            }
            // Height follows the ratio (1080 / 1.78 = 607). If that overflows the box, the height
            // is pinned to maxHeight and the width is recomputed from it, so both sides fit.
            layoutParams.height = (int) (layoutParams.width / videoRatio);
            if (layoutParams.height > maxHeight) {
                layoutParams.height = maxHeight;
                layoutParams.width = (int) (layoutParams.height * videoRatio);
            }
        }
        gsyVideoView.setLayoutParams(layoutParams);
        DLog.d(TAG, "播放器大小: " + layoutParams.width + "x" + layoutParams.height);
    }

    /**
     * Builds and runs the ffmpeg command for the selected effect; with no selection, only a toast
     * is shown. The dialog cannot be cancelled, and onProgress updates its percentage.
     */
    private void videoFilter() {
        VideoFilter filter = filterAdapter.getSelectFilter();
        if (filter != null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("合成中：0%");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // ffmpeg never writes to targetPath; it is passed on to the preview screen, which
            // copies the temp output there when the user saves.
            final String targetPath = Constants.getCameraTargetPath();
            final String tempPath = Constants.getVideoTempPath();
            String filterCmd = "";
            // Fade lengths are counted in frames, so fade-in covers frames 0 to 29. A type that
            // matches no branch leaves filterCmd empty.
            if (filter.type == VideoFilter.type_fade_in) {
                filterCmd = "fade=in:0:30";
            } else if (filter.type == VideoFilter.type_fade_out) {
                // Fade-out starts 30 frames before the end and clamps for short clips: 300 frames
                // gives fade=out:270:30, and 20 frames gives fade=out:0:20.
                filterCmd = "fade=out:" + Math.max(0, frameCount - 30) + ":" + Math.min(30, frameCount);
            } else if (filter.type == VideoFilter.type_fade_in_out) {
                filterCmd = "fade=in:0:30,fade=out:" + Math.max(0, frameCount - 30) + ":" + Math.min(30, frameCount);
            } else if (filter.type == VideoFilter.type_flash_white) {
                // Sets both chroma planes to the neutral value 128 on every frame, keeping only
                // luma, so the output is grayscale.
                filterCmd = "lutyuv=u=128:v=128";
            } else if (filter.type == VideoFilter.type_flash_black) {
                // 闪黑：对应闪白的 lutyuv，前 0.5 秒画面压成黑色
                filterCmd = "lutyuv=y=16:u=128:v=128:enable='lt(t,0.5)'";
            }
            // 每个参数单独传入，避免路径中的空格被拆开
            String[] cmd = {"ffmpeg", "-y", "-i", mVideoPath, "-vf", filterCmd, tempPath};
            // The command runs asynchronously. The dialog is dismissed on error or completion, and
            // only completion opens the preview with the temp file and the target path.
            FFmpegCommand.runAsync(cmd, new IFFmpegCallBack() {
                @Override
                public void onCancel() {
                    DLog.d(TAG, "videoFilter onCancel");
                }

                @Override
                public void onError(Throwable throwable) {
                    DLog.d(TAG, "videoFilter onError: " + throwable.getMessage());
                    progressDialog.dismiss();
                }

                @Override
                public void onProgress(int progress) {
                    DLog.d(TAG, "videoFilter onProgress: " + progress);
                    progressDialog.setMessage("合成中：" + progress + "%");
                }

                @Override
                public void onComplete() {
                    DLog.d(TAG, "videoFilter onComplete");
                    progressDialog.dismiss();
                    VideoPreviewActivity.start(mContext, tempPath, targetPath);
                    btn_done.setEnabled(true);
                }

                @Override
                public void onStart() {
                    DLog.d(TAG, "videoFilter onStart");
                }
            });
        } else {
            ToastUtils.show(mContext, "请先选择一个特效");
        }
    }

    /**
     * Holds a fixed list of five effects built in the constructor. currentPosition -1 means
     * nothing is selected yet, and getSelectFilter turns that into null.
     */
    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int currentPosition = -1;
        private List<VideoFilter> videoFilters = new ArrayList<>();

        public FilterAdapter() {
            VideoFilter in = new VideoFilter();
            in.name = "淡入";
            in.type = VideoFilter.type_fade_in;
            videoFilters.add(in);
            VideoFilter out = new VideoFilter();
            out.name = "淡出";
            out.type = VideoFilter.type_fade_out;
            videoFilters.add(out);
            VideoFilter inOut = new VideoFilter();
            inOut.name = "淡入淡出";
            inOut.type = VideoFilter.type_fade_in_out;
            videoFilters.add(inOut);
            VideoFilter white = new VideoFilter();
            white.name = "闪白";
            white.type = VideoFilter.type_flash_white;
            videoFilters.add(white);
            VideoFilter black = new VideoFilter();
            black.name = "闪黑";
            black.type = VideoFilter.type_flash_black;
            videoFilters.add(black);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_video_filter, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            VideoFilter videoFilter = videoFilters.get(position);
            viewHolder.tv_title.setText(videoFilter.name);
            // Only the selected row gets the highlighted background; every other row is reset to
            // transparent because rows are recycled.
            if (position == currentPosition) {
                viewHolder.contentView.setBackgroundResource(R.drawable.shape_cut_size_bg_2);
            } else {
                viewHolder.contentView.setBackgroundResource(R.color.transparent);
            }
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing. A new choice rebinds
                    // all rows to move the highlight and changes the live preview. The preview
                    // gets the same INVERT setting and BarrelBlurEffect whichever effect is
                    // chosen; the chosen type only changes the ffmpeg command.
                    if (currentPosition != position) {
                        currentPosition = position;
                        notifyDataSetChanged();
                        ConfigUtils.getInstance().setMagicFilterType(MagicFilterType.INVERT);
                        gsyVideoView.setEffectFilter(new BarrelBlurEffect());

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return videoFilters.size();
        }

        public VideoFilter getSelectFilter() {
            if (filterAdapter.currentPosition >= 0) {
                return filterAdapter.videoFilters.get(filterAdapter.currentPosition);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_image;
            private TextView tv_title;
            private View contentView;

            private ViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.content_view);
                tv_title = itemView.findViewById(R.id.tv_title);
                iv_image = itemView.findViewById(R.id.iv_image);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a paused video; onPause pauses only while playing, so the two calls pair up
        // across leaving and returning.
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
