/*
 * Lets the user drag a crop rectangle over a playing video and then crops the file with FFmpeg.
 * initViewAndEvent reads the video path and waits for the first layout of rl_bg. It then reads the
 * metadata into width, height, rotation and duration (getVideoInfo), sizes the player and CutView
 * to the same aspect-fitted box (initVideoSize) and builds the ratio presets. Tapping a preset
 * forwards its type and ratio to CutView. The done button runs cutSize, which maps the CutView
 * rectangle from view pixels to video pixels and crops into a temp file asynchronously. The
 * metadata fields must be filled before initVideoSize and the adapter constructor read them.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.CustomGSYVideoView;
import com.ly.videoplayer.gsyvideo.GSYHorizontalVideoController;
import com.ly.videoplayer.model.CutSize;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.DPUtils;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.ToastUtils;
import com.ly.videoplayer.view.CutView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CutSizeActivity extends BaseFragmentActivity {
    private RecyclerView rv_size;
    private ViewGroup rl_bg;
    private CustomGSYVideoView gsyVideoView;
    private GSYHorizontalVideoController gsyHorizontalVideoController;
    private CutView cutView;
    private CutSizeAdapter cutSizeAdapter;
    private String mVideoPath;
    private ProgressDialog progressDialog;
    /**
     * Raw frame size, rotation and duration from the file's metadata. width and height are as
     * stored, so for a rotation of 90 or 270 the displayed axes are swapped.
     */
    private long height;
    private long width;
    private long rotation;
    private long duration;

    private TextView btn_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_size);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "裁剪尺寸");
    }

    @Override
    public void initViewAndEvent() {
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setText("裁剪");
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cutSize();
            }
        });

        // A missing or empty path finishes the screen before any view setup, so the layout
        // listener below is never registered.
        mVideoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
            return;
        }

        rv_size = findViewById(R.id.rv_size);
        LinearLayoutManager layoutManagerGroup = new LinearLayoutManager(mContext);
        layoutManagerGroup.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_size.setLayoutManager(layoutManagerGroup);

        rl_bg = findViewById(R.id.rl_bg);
        gsyVideoView = findViewById(R.id.gsyVideoView);
        gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);
        cutView = findViewById(R.id.cutView);

        // Waits for layout because initVideoSize reads gsyVideoView.getWidth() and getHeight(),
        // which are 0 before the first layout pass.
        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so later layouts, including the one caused by
                // setLayoutParams in initVideoSize, do not re-read metadata or resize again.
                rl_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getVideoInfo();
                initVideoSize();

                // The controller gets the path only after the player has its final size.
                gsyHorizontalVideoController.setGsyVideoView(gsyVideoView, mVideoPath);
            }
        });
    }

    /**
     * Opens a retriever on mVideoPath and fills the four metadata fields through
     * FormatUtils.parseLong. The release call is wrapped because it is declared to throw
     * IOException.
     */
    private void getVideoInfo() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mVideoPath);
        height = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        width = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        rotation = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        duration = FormatUtils.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the video into the player's current box while keeping the aspect ratio. For example,
     * with 1920x1080 at rotation 0 in a 1080x1500 view, the width is min(1080, 1920) = 1080 and
     * the height is 1080 / 1.78 = 607. At rotation 90 it starts from height 1500, giving width
     * 1500 / 1.78 = 843.
     */
    private void initVideoSize() {
        DLog.d(TAG, "width: " + width + "|height: " + height + "|rotation: " + rotation + "|duration:" + duration);
        ViewGroup.LayoutParams layoutParams = gsyVideoView.getLayoutParams();

        float videoRatio = width * 1.0f / height;
        int viewHeight = gsyVideoView.getHeight();
        int viewWidth = gsyVideoView.getWidth();
        if (rotation == 0 || rotation == 180) {
            // When the video is smaller than the view on both axes, max gives viewWidth, so a
            // small video is scaled up to the full view width.
            if (width < viewWidth && height < viewHeight) {
                layoutParams.width = (int) Math.max(viewWidth, width);
            } else {
                layoutParams.width = (int) Math.min(viewWidth, width);
            }
            layoutParams.height = (int) (layoutParams.width / videoRatio);
            // If fitting by width overflows the height, it refits by height instead.
            if (layoutParams.height > viewHeight) {
                layoutParams.height = viewHeight;
                layoutParams.width = (int) (layoutParams.height * videoRatio);
            }
        } else {
            // For 90 or 270 the displayed frame is portrait, so dividing by the stored
            // width/height ratio gives the on-screen width.
            layoutParams.height = viewHeight;
            layoutParams.width = (int) (layoutParams.height / videoRatio);
            if (layoutParams.width > viewWidth) {
                layoutParams.width = viewWidth;
                layoutParams.height = (int) (layoutParams.width * videoRatio);
            }
        }

        // CutView gets exactly the player's size, so the crop coordinates in cutSize line up with
        // the displayed video area.
        ViewGroup.LayoutParams cutViewParams = cutView.getLayoutParams();
        cutViewParams.height = layoutParams.height;
        cutViewParams.width = layoutParams.width;
        cutView.setLayoutParams(cutViewParams);

        gsyVideoView.setLayoutParams(layoutParams);
        DLog.d(TAG, "播放器大小: " + layoutParams.width + "x" + layoutParams.height);

        // Created here, not in initViewAndEvent, because its constructor reads width, height and
        // rotation, which are set only by getVideoInfo.
        cutSizeAdapter = new CutSizeAdapter();
        rv_size.setAdapter(cutSizeAdapter);
    }

    /**
     * Holds seven fixed crop presets. type and ratio go to CutView, while width and height are
     * only the dp size of each preview icon. currentPosition starts at 0, which highlights the
     * free preset.
     */
    private class CutSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CutSize> cutSizes = new ArrayList<>();
        private int currentPosition;

        public CutSizeAdapter() {
            CutSize cutSize1 = new CutSize();
            cutSize1.type = 0;
            cutSize1.title = "自由";
            // A ratio of -1 marks the free preset, which has no fixed ratio.
            cutSize1.ratio = -1;
            cutSize1.width = 35;
            cutSize1.height = 35;

            cutSizes.add(cutSize1);

            CutSize cutSize2 = new CutSize();
            cutSize2.type = 1;
            cutSize2.title = "原始";
            // Fits the original aspect into a 35dp icon. For 1920x1080 at rotation 0, width 35
            // gives height 35 / 1.78 = 19. At rotation 90, height 35 gives width 19.
            float vRatio = width * 1.0f / height;
            if (rotation == 0 || rotation == 180) {
                cutSize2.width = 35;
                cutSize2.height = (int) (cutSize2.width / vRatio);
                if (cutSize2.height > 35) {
                    cutSize2.height = 35;
                    cutSize2.width = (int) (cutSize2.height * vRatio);
                }
            } else {
                cutSize2.height = 35;
                cutSize2.width = (int) (cutSize2.height / vRatio);
            }

            // This ratio is taken from the integer icon size, so for 1920x1080 it is 35 / 19 ≈
            // 1.84 rather than 1.78.
            cutSize2.ratio = cutSize2.width * 1.0f / cutSize2.height;
            cutSizes.add(cutSize2);

            CutSize cutSize3 = new CutSize();
            cutSize3.type = 2;
            cutSize3.title = "16:9";
            cutSize3.ratio = 16.0f / 9.0f;
            cutSize3.width = 40;
            cutSize3.height = 22;
            cutSizes.add(cutSize3);

            CutSize cutSize4 = new CutSize();
            cutSize4.type = 3;
            cutSize4.title = "9:16";
            cutSize4.ratio = 9.0f / 16.0f;
            cutSize4.width = 22;
            cutSize4.height = 40;
            cutSizes.add(cutSize4);

            CutSize cutSize5 = new CutSize();
            cutSize5.type = 4;
            cutSize5.title = "4:3";
            cutSize5.ratio = 4.0f / 3.0f;
            cutSize5.width = 40;
            cutSize5.height = 30;
            cutSizes.add(cutSize5);

            CutSize cutSize6 = new CutSize();
            cutSize6.type = 5;
            cutSize6.title = "3:4";
            cutSize6.ratio = 3.0f / 4.0f;
            cutSize6.width = 30;
            cutSize6.height = 40;
            cutSizes.add(cutSize6);

            CutSize cutSize7 = new CutSize();
            cutSize7.type = 6;
            cutSize7.title = "1:1";
            cutSize7.ratio = 1.0f;
            cutSize7.width = 40;
            cutSize7.height = 40;
            cutSizes.add(cutSize7);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_cut_size, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            CutSize cutSize = cutSizes.get(position);
            viewHolder.tv_title.setText(cutSize.title);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.sizeView.getLayoutParams();
            // Icon sizes are stored in dp and converted to pixels here.
            layoutParams.width = DPUtils.dip2px(mContext, cutSize.width);
            layoutParams.height = DPUtils.dip2px(mContext, cutSize.height);
            viewHolder.sizeView.setLayoutParams(layoutParams);

            // Only the selected item gets the highlighted background. The others are reset to
            // transparent, because recycled holders keep their old background.
            if (position == currentPosition) {
                viewHolder.contentView.setBackgroundResource(R.drawable.shape_cut_size_bg_2);
            } else {
                viewHolder.contentView.setBackgroundResource(R.color.transparent);
            }

            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the item that is already selected does nothing. Otherwise CutView
                    // switches ratio and notifyDataSetChanged rebinds every item to move the
                    // highlight.
                    if (currentPosition != position) {
                        currentPosition = position;
                        cutView.setRatio(cutSize.type, cutSize.ratio);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return cutSizes.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View contentView;
            private View sizeView;
            private TextView tv_title;

            private ViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.content_view);
                sizeView = itemView.findViewById(R.id.sizeView);
                tv_title = itemView.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Converts the CutView rectangle into video pixels and crops. cutArr is read as left, top,
     * right, bottom in CutView pixels.
     */
    private void cutSize() {
        float[] cutArr = cutView.getCutArr();
        DLog.d(TAG, "cutSize: left=" + cutArr[0] + ",top=" + cutArr[1] + ",right=" + cutArr[2] + ",bottom=" + cutArr[3]);

        int viewWidth = cutView.getWidth();
        int viewHeight = cutView.getHeight();

        // Uses the displayed frame size: for rotation 90 or 270, the stored width and height are
        // swapped.
        int videoWidth, videoHeight;
        if (rotation == 0 || rotation == 180) {
            videoWidth = (int) width;
            videoHeight = (int) height;
        } else {
            videoWidth = (int) height;
            videoHeight = (int) width;
        }
        DLog.d(TAG, "cutSize: videoWidth=" + videoWidth+",videoHeight="+videoHeight);
        // scale factors from view coordinates to video pixels
        float wr = videoWidth * 1.0f / viewWidth;
        // For example, a 1920x1080 video shown at 1080x607 gives wr ≈ 1.778 and hr ≈ 1.779. A
        // rectangle from (100, 50) to (500, 300) then becomes cutX 177, cutY 88, cutWidth 711 and
        // cutHeight 444.
        float hr = videoHeight * 1.0f / viewHeight;

        DLog.d(TAG, "cutSize: wr=" + wr+",hr="+hr);

        int cutX = (int) (cutArr[0] * wr);
        int cutY = (int) (cutArr[1] * hr);
        int cutWidth = (int) ((cutArr[2] - cutArr[0]) * wr);
        int cutHeight = (int) ((cutArr[3] - cutArr[1]) * hr);
        DLog.d(TAG, "cutSize: cutX=" + cutX + ",cutY=" + cutY + ",cutWidth=" + cutWidth + ",cutHeight=" + cutHeight);

        // Negative offsets are clamped to 0, and the width and height are capped at the frame
        // size.
        cutX = cutX > 0 ? cutX : 0;
        cutY = cutY > 0 ? cutY : 0;
        cutWidth = cutWidth < videoWidth ? cutWidth : videoWidth;
        cutHeight = cutHeight < videoHeight ? cutHeight : videoHeight;

        // The dialog cannot be cancelled, so it stays until onComplete or onError dismisses it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("裁剪中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String targetPath = Constants.getCameraTargetPath();
        String tempPath = Constants.getVideoTempPath();
        // The crop is written to tempPath. The preview screen receives both tempPath and
        // targetPath.
        FFmpegCommand.runAsync(FFmpegUtils.cutSize(mVideoPath, tempPath, cutWidth, cutHeight, cutX, cutY), new IFFmpegCallBack() {
            @Override
            public void onComplete() {
                DLog.d(TAG, "cutSize onComplete");
                progressDialog.dismiss();
                VideoPreviewActivity.start(mContext, tempPath, targetPath);
                btn_done.setEnabled(true);
            }

            @Override
            public void onError(Throwable throwable) {
                DLog.d(TAG, "cutSize onError: " + throwable.getMessage());
                progressDialog.dismiss();
                // On failure the dialog closes, a toast is shown and no preview is opened.
                ToastUtils.show(mContext, "裁剪失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "cutSize onProgress: " + progress);
                // The progress value from the callback replaces the percentage in the dialog text.
                progressDialog.setMessage("裁剪中：" + progress + "%");
            }

            @Override
            public void onCancel() {
                DLog.d(TAG, "cutSize onCancel");
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "cutSize onStart");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller is assigned only in initViewAndEvent after the path check, so it stays
        // null when the screen finished because of an empty path.
        if (gsyHorizontalVideoController != null) {
            if (gsyHorizontalVideoController.isPause()) {
                gsyHorizontalVideoController.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gsyHorizontalVideoController != null) {
            // Playback is paused only if it is currently playing, and onResume resumes only a
            // paused player.
            if (gsyHorizontalVideoController.isPlaying()) {
                gsyHorizontalVideoController.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tells the FFmpeg command layer to exit before the base class tears down the screen.
        FFmpegCommand.exit();
        super.onDestroy();
    }
}
