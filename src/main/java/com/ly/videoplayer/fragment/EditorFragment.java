/*
 * Builds the editor tab: a banner showing one local image, a two-column grid of four featured
 * tools and a two-column grid of ten further tools. Tapping a tool either opens the camera screen
 * or starts the album picker through the host activity with request code 1000, passing the tool
 * type along. onActivityResult reads a code-1000 result back, including the type, the single-pick
 * flag and the picked list. It then either opens the matching editing screen with the chosen path
 * or paths, or runs an FFmpeg job in place. Every FFmpeg job shares one progress dialog field,
 * runs asynchronously, updates the dialog text as progress arrives, and on completion opens a
 * preview screen with the temporary output path and the final target path.
 */
package com.ly.videoplayer.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.ly.videoplayer.R;
import com.ly.videoplayer.activity.video.AudioPreviewActivity;
import com.ly.videoplayer.activity.video.ClearMarkActivity;
import com.ly.videoplayer.activity.video.CutSizeActivity;
import com.ly.videoplayer.activity.video.CutTimeActivity;
import com.ly.videoplayer.activity.video.EditVideoActivity;
import com.ly.videoplayer.activity.video.ImitateVideoActivity;
import com.ly.videoplayer.activity.video.MultiScreenPlayActivity;
import com.ly.videoplayer.activity.video.ReverseVideoActivity;
import com.ly.videoplayer.activity.video.SelectAlbumActivity;
import com.ly.videoplayer.activity.video.SuperCameraActivity;
import com.ly.videoplayer.activity.video.VideoCompressActivity;
import com.ly.videoplayer.activity.video.VideoMagicActivity;
import com.ly.videoplayer.activity.video.VideoPreviewActivity;
import com.ly.videoplayer.activity.video.VideoSpeedActivity;
import com.ly.videoplayer.activity.video.VideoTogetherActivity;
import com.ly.videoplayer.base.BaseFragment;
import com.ly.videoplayer.model.BannerInfo;
import com.ly.videoplayer.model.EditModel;
import com.ly.videoplayer.model.PhotoData;
import com.ly.videoplayer.utils.ActivityUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.GlideBannerImageLoader;
import com.ly.videoplayer.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditorFragment extends BaseFragment {

    /**
     * Inflated once and kept for the fragment's lifetime, so each later onCreateView returns this
     * same tree instead of building a new one.
     */
    private View view;
    private Banner home_banner;
    private RecyclerView rv_hot;
    private RecyclerView rv_more;
    private List<BannerInfo> bannerInfos;
    /**
     * Set by initView so that lookups, adapters and the banner are wired only once for the cached
     * view, even when onCreateView runs again.
     */
    private boolean init = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only on the first call; after that the cached view is reused as it is.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_editor, container, false);
        }
        // A reused view can still be attached to the container it was shown in before. A view with
        // a parent cannot be added to another parent (Android throws IllegalStateException), so
        // the old parent is cleared first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        // Runs only the first time; the guard keeps a second pass from adding new adapters and
        // restarting the banner.
        if (!init) initView();
        return view;
    }

    private void initView() {
        init = true;
        home_banner = view.findViewById(R.id.home_banner);
        home_banner.setOnBannerListener(position -> {
        });
        initBannerList();
        // initBannerList always adds exactly one entry, so with the current list this check passes
        // and the banner is set up.
        if (null != bannerInfos && bannerInfos.size() > 0) {
            initBannerView();
        }
        //热门视频编辑
        rv_hot = view.findViewById(R.id.rv_hot);
        // Two columns laid out vertically. Fixed size is allowed because each adapter builds its
        // items once in its constructor and never changes the count. Nested scrolling is turned
        // off, so the grid does not take part in nested scrolling with an ancestor.
        rv_hot.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        rv_hot.setHasFixedSize(true);
        rv_hot.setNestedScrollingEnabled(false);
        HotEditorAdapter hotEditorAdapter = new HotEditorAdapter();
        rv_hot.setAdapter(hotEditorAdapter);
        //更多视频编辑
        rv_more = view.findViewById(R.id.rv_more);
        // Same grid setup as the hot list: two vertical columns, fixed size, no nested scrolling.
        rv_more.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false));
        rv_more.setHasFixedSize(true);
        rv_more.setNestedScrollingEnabled(false);
        MoreEditorAdapter moreEditorAdapter = new MoreEditorAdapter();
        rv_more.setAdapter(moreEditorAdapter);
    }

    /**
     * Rebuilds the banner data from scratch each time it is called; the only entry uses a local
     * drawable, and the image string stays unset.
     */
    private void initBannerList() {
        bannerInfos = new ArrayList<>();
        BannerInfo bannerInfo_1 = new BannerInfo();
        bannerInfo_1.imageRes = R.drawable.ic_main_banner;
        bannerInfos.add(bannerInfo_1);
    }

    private void initBannerView() {
        // Leave early when the fragment is not attached or the host activity is finishing, so the
        // banner is never started for a screen that is going away.
        if (!isAdded()) return;
        if (!ActivityUtils.isFinished(mActivity)) {
            if (null != bannerInfos && bannerInfos.size() > 0) {
                home_banner.setVisibility(View.VISIBLE);
                List<String> imgList = new ArrayList<>();
                // Each entry turns into one string. A positive drawable id is passed as its
                // decimal text; otherwise the entry's image string is used. The same list can
                // therefore mix both forms, and the image loader receives them all as plain
                // strings.
                for (int i = 0; i < bannerInfos.size(); i++) {
                    if (bannerInfos.get(i).imageRes > 0) {
                        imgList.add(String.valueOf(bannerInfos.get(i).imageRes));
                    } else {
                        imgList.add(bannerInfos.get(i).image);
                    }
                }
                // Pages turn every 3000 ms with a circle indicator; start() begins showing and
                // cycling the images once all settings are in place.
                home_banner.setImages(imgList).setDelayTime(3000).setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                        .setImageLoader(new GlideBannerImageLoader()).start();
            } else {
                home_banner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds four fixed tool entries built in the constructor; the order they are added is the
     * order they appear in the grid.
     */
    private class HotEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<EditModel> editModels;

        public HotEditorAdapter() {
            editModels = new ArrayList<>();
            EditModel editModel_1 = new EditModel();
            editModel_1.type = EditModel.type_clear_mark;
            editModel_1.title = "擦除水印";
            editModel_1.icon = R.drawable.ic_hot_editor_clear_mark;
            editModel_1.bgRes = R.drawable.btn_pink_gradient_selector;
            editModels.add(editModel_1);

            EditModel editModel_2 = new EditModel();
            editModel_2.type = EditModel.type_cut_size;
            editModel_2.title = "裁剪尺寸";
            editModel_2.icon = R.drawable.ic_hot_editor_cut_size;
            editModel_2.bgRes = R.drawable.btn_green_gradient_selector;
            editModels.add(editModel_2);

            EditModel editModel_3 = new EditModel();
            editModel_3.type = EditModel.type_muti_screen;
            editModel_3.title = "视频同屏";
            editModel_3.icon = R.drawable.ic_hot_editor_muti_screen;
            editModel_3.bgRes = R.drawable.btn_orange_gradient_selector;
            editModels.add(editModel_3);

            EditModel editModel_4 = new EditModel();
            editModel_4.type = EditModel.type_super_camera;
            editModel_4.title = "超级相机";
            editModel_4.icon = R.drawable.ic_hot_editor_camera;
            editModel_4.bgRes = R.drawable.btn_purple_gradient_selector;
            editModels.add(editModel_4);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_editor, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The entry is captured as final so the click listener acts on the tool bound at this
            // position.
            final EditModel editModel = editModels.get(position);
            viewHolder.iv_icon.setImageResource(editModel.icon);
            viewHolder.tv_title.setText(editModel.title);
            viewHolder.ll_bg.setBackgroundResource(editModel.bgRes);
            viewHolder.content_view.setOnClickListener(view -> {
                // The camera tool skips the picker. It opens the camera screen only when
                // grantCameraPermission returns true.
                if (editModel.type == EditModel.type_super_camera) {
                    if (SuperCameraActivity.grantCameraPermission(mActivity)) {
                        SuperCameraActivity.start(mActivity);
                    }
                } else {
                    // The picker is told to show videos and is given the tool type. Because the
                    // result comes back with a "type" extra, onActivityResult can route on it.
                    Intent selectIntent = new Intent(mContext, SelectAlbumActivity.class);//选择相册
                    selectIntent.putExtra("video", true);
                    selectIntent.putExtra("type", editModel.type);
                    // Multi-screen needs more than one clip, so the picker runs in multi-select
                    // mode with at most 2 items. Every other hot tool picks a single video.
                    if (editModel.type == EditModel.type_muti_screen) {
                        selectIntent.putExtra("single", false);
                        selectIntent.putExtra("max", 2);
                    } else {
                        selectIntent.putExtra("single", true);
                    }
                    // Started on the host activity, not the fragment, with request code 1000. Code
                    // 1000 is the only code onActivityResult acts on.
                    mActivity.startActivityForResult(selectIntent, 1000);
                }
            });
        }

        @Override
        public int getItemCount() {
            return editModels.size();
        }

        /**
         * Caches the item's subviews once per holder, so binding does not repeat findViewById;
         * tv_desc is looked up here, but binding in this adapter only sets the icon, title and
         * background.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public View content_view;
            public View ll_bg;
            public ImageView iv_icon;
            public TextView tv_title;
            public TextView tv_desc;

            public ViewHolder(View itemView) {
                super(itemView);
                content_view = itemView.findViewById(R.id.content_view);
                ll_bg = itemView.findViewById(R.id.ll_bg);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_desc = itemView.findViewById(R.id.tv_desc);
            }
        }

    }

    /**
     * Holds ten fixed tool entries in grid order. Unlike the hot list, each entry has a
     * description line and no custom background.
     */
    private class MoreEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<EditModel> editModels;

        public MoreEditorAdapter() {
            editModels = new ArrayList<>();
            EditModel editModel_1 = new EditModel();
            editModel_1.type = EditModel.type_extract_video;
            editModel_1.title = "视频提取";
            editModel_1.desc = "提取视频文件";
            editModel_1.icon = R.drawable.ic_editor_extract_video;
            editModels.add(editModel_1);

            EditModel editModel_2 = new EditModel();
            editModel_2.type = EditModel.type_extract_audio;
            editModel_2.title = "音频提取";
            editModel_2.desc = "提取音频文件";
            editModel_2.icon = R.drawable.ic_editor_extract_audio;
            editModels.add(editModel_2);

            EditModel editModel_3 = new EditModel();
            editModel_3.type = EditModel.type_add_mark;
            editModel_3.title = "添加水印";
            editModel_3.desc = "图片|文字|涂鸦";
            editModel_3.icon = R.drawable.ic_editor_add_mark;
            editModels.add(editModel_3);

            EditModel editModel_4 = new EditModel();
            editModel_4.type = EditModel.type_cut_time;
            editModel_4.title = "裁剪时长";
            editModel_4.desc = "调整视频时长";
            editModel_4.icon = R.drawable.ic_editor_cuttime;
            editModels.add(editModel_4);

            EditModel editModel_5 = new EditModel();
            editModel_5.type = EditModel.type_compress_video;
            editModel_5.title = "视频压缩";
            editModel_5.desc = "压缩文件大小";
            editModel_5.icon = R.drawable.ic_editor_compress_video;
            editModels.add(editModel_5);

            EditModel editModel_6 = new EditModel();
            editModel_6.type = EditModel.type_speed_change;
            editModel_6.title = "视频变速";
            editModel_6.desc = "调整播放倍速";
            editModel_6.icon = R.drawable.ic_editor_speed;
            editModels.add(editModel_6);

            EditModel editModel_7 = new EditModel();
            editModel_7.type = EditModel.type_reverse_video;
            editModel_7.title = "视频倒放";
            editModel_7.desc = "一键视频倒放";
            editModel_7.icon = R.drawable.ic_editor_reverse;
            editModels.add(editModel_7);

            EditModel editModel_8 = new EditModel();
            editModel_8.type = EditModel.type_video_together;
            editModel_8.title = "视频拼接";
            editModel_8.desc = "多个视频合一";
            editModel_8.icon = R.drawable.ic_editor_together;
            editModels.add(editModel_8);

            EditModel editModel_9 = new EditModel();
            editModel_9.type = EditModel.type_md5_encode;
            editModel_9.title = "MD5转码";
            editModel_9.desc = "视频无损MD5转码";
            editModel_9.icon = R.drawable.ic_editor_md5;
            editModels.add(editModel_9);

            EditModel editModel_10 = new EditModel();
            editModel_10.type = EditModel.type_video_magic;
            editModel_10.title = "视频特效";
            editModel_10.desc = "淡入淡出闪屏";
            editModel_10.icon = R.drawable.ic_editor_magic;
            editModels.add(editModel_10);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_editor, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final EditModel editModel = editModels.get(position);
            viewHolder.iv_icon.setImageResource(editModel.icon);
            viewHolder.tv_title.setText(editModel.title);
            viewHolder.tv_desc.setText(editModel.desc);
            // Apart from the camera check, each tool here opens the picker in single-select mode
            // with the tool type attached and request code 1000.
            viewHolder.content_view.setOnClickListener(view -> {
                if (editModel.type == EditModel.type_super_camera) {
                    if (SuperCameraActivity.grantCameraPermission(mActivity)) {
                        Intent cameraIntent = new Intent(mContext, ImitateVideoActivity.class);
                        startActivity(cameraIntent);
                    }
                } else {
                    Intent selectIntent = new Intent(mContext, SelectAlbumActivity.class);//选择相册
                    selectIntent.putExtra("video", true);
                    selectIntent.putExtra("type", editModel.type);
                    selectIntent.putExtra("single", true);
                    // Routed through the host activity, as in the hot list, so the picked video
                    // returns under request code 1000.
                    mActivity.startActivityForResult(selectIntent, 1000);
                }
            });
        }

        @Override
        public int getItemCount() {
            return editModels.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public View content_view;
            public ImageView iv_icon;
            public TextView tv_title;
            public TextView tv_desc;

            public ViewHolder(View itemView) {
                super(itemView);
                content_view = itemView.findViewById(R.id.content_view);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_desc = itemView.findViewById(R.id.tv_desc);
            }
        }

    }

    /**
     * Shared by all four FFmpeg jobs. Each job replaces it with a new dialog, and the callbacks
     * read the field when they fire, so they act on whichever dialog was created most recently.
     */
    private ProgressDialog progressDialog;

    //视频音频提取
    private void extractVideoOrAudio(String originalVideoPath, boolean video) {
        // Not cancelable, so the user cannot dismiss it; only the job's callbacks close it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("提取中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String targetPath;
        String tempPath;
        String[] commands;
        // For video, the stream is written to the video temp path, and the camera target path is
        // kept as the final destination. For audio, the output goes to the audio temp path, and
        // the destination is an .mp3 in the public Music folder, named by the current epoch
        // milliseconds.
        if (video) {
            targetPath = Constants.getCameraTargetPath();
            tempPath = Constants.getVideoTempPath();
            commands = FFmpegUtils.extractVideo(originalVideoPath, tempPath);
        } else {
            targetPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), System.currentTimeMillis() + ".mp3").getAbsolutePath();
            tempPath = Constants.getAudioTempPath();
            commands = FFmpegUtils.extractAudio(originalVideoPath, tempPath);
        }
        // The command runs off the calling thread. Progress and completion post their dialog and
        // screen changes through runOnUiThread; the cancel and error callbacks touch the dialog
        // directly.
        FFmpegCommand.runAsync(commands, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG, "extractVideoOrAudio onCancel");
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable error) {
                DLog.d(TAG, "extractVideoOrAudio onError: " + error.getMessage());
                progressDialog.dismiss();
                ToastUtils.show(mContext, "提取失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "extractVideoOrAudio onProgress: " + progress);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress value is shown as given, for example 42 becomes the text
                        // "提取中：42%".
                        progressDialog.setMessage("提取中：" + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "extractVideoOrAudio onComplete");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the preview opens. The preview receives both
                        // paths: the temp file holding the result and the path where it is meant
                        // to end up.
                        progressDialog.dismiss();
                        if (video) {
                            VideoPreviewActivity.start(mContext, tempPath, targetPath);
                        } else {
                            AudioPreviewActivity.start(mContext, tempPath, targetPath);
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "extractVideoOrAudio onStart");
            }
        });
    }

    //视频MD5转码
    private void videoMd5Encode(String videoPath) {
        // Re-encodes the picked video by overlaying a fully transparent image at offset 0,0. The
        // output is a newly written video file in the temp path, while the picture should look
        // unchanged.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("转码中，请耐心等待，本过程可能持续1到2分钟");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String targetPath = Constants.getCameraTargetPath();
        String tempPath = Constants.getVideoTempPath();
        //透明图片
        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_clean_transparent);
        String markFile = new File(Constants.IMAGECACHE_PATH, "watermark.png").getAbsolutePath();
        // Creates the cache folder first, so opening the output stream does not fail on a missing
        // directory. If the folder already exists, mkdirs just returns false.
        new File(Constants.IMAGECACHE_PATH).mkdirs();
        // try-with-resources closes the stream even if compress fails. An IOException is only
        // printed, and the FFmpeg command still runs with whatever file is there.
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(markFile))) {
            // PNG keeps the alpha channel needed for transparency; for PNG the quality value of
            // 100 is ignored because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Places the mark at x=0, y=0 of the frame and writes the result to the temp path, which
        // completion later hands to the preview.
        String[] commands = FFmpegUtils.addWaterMark(videoPath, markFile, 0, 0, tempPath);
        FFmpegCommand.runAsync(commands, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG, "videoMd5Encode onCancel");
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable error) {
                DLog.d(TAG, "videoMd5Encode onError: " + error.getMessage());
                progressDialog.dismiss();
                ToastUtils.show(mContext, "转码失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "videoMd5Encode onProgress: " + progress);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("转码中：" + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "videoMd5Encode onComplete");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        VideoPreviewActivity.start(mContext, tempPath, targetPath);
                    }
                });
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "videoMd5Encode onStart");
            }
        });
    }

    //视频叠加
    private void overlayVideo(List<PhotoData> photoDatas) {
        // Blends two fixed input videos pixel by pixel and writes the result to the temp video
        // path, then previews it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("合成中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String targetPath = Constants.getCameraTargetPath();
        String tempPath = Constants.getVideoTempPath();
        String originalVideoPath1 = "/sdcard/bizhi_mvbg.mp4";
        String originalVideoPath2 = "/sdcard/bizhi_mvmask.mp4";
        // The blend expression makes a per-pixel checkerboard. Pixel (2,4) gives mod 0 and 0,
        // which are equal, so it takes the first input (A). Pixel (3,4) gives 1 and 0, so it takes
        // the second input (B). -y lets FFmpeg overwrite an existing temp file.
        String commandStr = "ffmpeg -y -i %s -i %s -filter_complex blend=all_expr='if(eq(mod(X,2),mod(Y,2)),A,B)' %s";
        // Arguments are made by splitting on single spaces, so neither path nor the filter
        // expression may contain a space. No shell is involved, so the single quotes stay inside
        // that argument and are left to FFmpeg's own filter-graph parsing. The leading "ffmpeg"
        // token is kept as the first array element.
        String[] commands = String.format(commandStr, originalVideoPath1, originalVideoPath2, tempPath).split(" ");
        FFmpegCommand.runAsync(commands, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG, "overlayVideo onCancel");
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable error) {
                DLog.d(TAG, "overlayVideo onError: " + error.getMessage());
                progressDialog.dismiss();
                ToastUtils.show(mContext, "合成失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "overlayVideo onProgress: " + progress);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("合成中：" + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "overlayVideo onComplete");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        VideoPreviewActivity.start(mContext, tempPath, targetPath);
                    }
                });
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "overlayVideo onStart");
            }
        });
    }

    //多图转视频
    private void images2Video() {
        // Builds a video from the images in a fixed cache directory, using
        // FFmpegUtils.image2Video, writes it to the temp video path and previews it on completion.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("合成中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String targetPath = Constants.getCameraTargetPath();
        String tempPath = Constants.getVideoTempPath();
        // This is the directory whose images FFmpegUtils.image2Video turns into frames.
        String imagecachePath = "/storage/emulated/0/.LYPlayer/imagecache/1593756294265";
        String[] commands = FFmpegUtils.image2Video(imagecachePath, tempPath);
        // Uses the same callback pattern as the other jobs: the dialog text tracks progress, and
        // the preview opens once the job completes.
        FFmpegCommand.runAsync(commands, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG, "images2Video onCancel");
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable error) {
                DLog.d(TAG, "images2Video onError: " + error.getMessage());
                progressDialog.dismiss();
                ToastUtils.show(mContext, "合成失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG, "images2Video onProgress: " + progress);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("合成中：" + progress + "%");
                    }
                });
            }

            @Override
            public void onComplete() {
                DLog.d(TAG, "images2Video onComplete");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        VideoPreviewActivity.start(mContext, tempPath, targetPath);
                    }
                });
            }

            @Override
            public void onStart() {
                DLog.d(TAG, "images2Video onStart");
            }
        });
    }

    /**
     * Handles the picker's answer when it reaches this fragment. Results with another request
     * code, a non-OK result or no data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && null != data) {
            // Only video picks are routed; if the "video" extra is missing, it reads as false and
            // nothing happens.
            boolean isVideo = data.getBooleanExtra("video", false);
            if (isVideo) {
                boolean isSingle = data.getBooleanExtra("single", false);
                int type = data.getIntExtra("type", 0);
                // The picked items come back as a serialized list and are cast without a check.
                // Every branch below that reads get(0) needs this list to be non-null and
                // non-empty.
                List<PhotoData> photoDataList = (List<PhotoData>) data.getSerializableExtra("list");
                Intent intent = null;
                // Most types only choose which editing screen to open. The two extract types and
                // the MD5 type instead start an FFmpeg job here and leave intent null, so the
                // launch step below is skipped.
                if (type == EditModel.type_cut_time) {
                    intent = new Intent(mContext, CutTimeActivity.class);
                } else if (type == EditModel.type_cut_size) {
                    intent = new Intent(mContext, CutSizeActivity.class);
                } else if (type == EditModel.type_add_mark) {
                    intent = new Intent(mContext, EditVideoActivity.class);
                } else if (type == EditModel.type_clear_mark) {
                    intent = new Intent(mContext, ClearMarkActivity.class);
                } else if (type == EditModel.type_speed_change) {
                    intent = new Intent(mContext, VideoSpeedActivity.class);
                } else if (type == EditModel.type_reverse_video) {
                    intent = new Intent(mContext, ReverseVideoActivity.class);
                } else if (type == EditModel.type_video_magic) {
                    intent = new Intent(mContext, VideoMagicActivity.class);
                } else if (type == EditModel.type_video_together) {
                    intent = new Intent(mContext, VideoTogetherActivity.class);
                } else if (type == EditModel.type_compress_video) {
                    intent = new Intent(mContext, VideoCompressActivity.class);
                } else if (type == EditModel.type_muti_screen) {
                    intent = new Intent(mContext, MultiScreenPlayActivity.class);
                } else if (type == EditModel.type_extract_video) {
                    extractVideoOrAudio(photoDataList.get(0).path, true);
                } else if (type == EditModel.type_extract_audio) {
                    extractVideoOrAudio(photoDataList.get(0).path, false);
                } else if (type == EditModel.type_md5_encode) {
                    videoMd5Encode(photoDataList.get(0).path);
                }
                // A single pick passes just the first item's path under "path". A multi-pick
                // copies every item's path, in picker order, into "pathList"; for example two
                // picked clips give a two-element list.
                if (null != intent) {
                    if (isSingle) {
                        intent.putExtra("path", photoDataList.get(0).path);
                    } else {
                        ArrayList<String> pathList = new ArrayList<>();
                        for (PhotoData photoData : photoDataList) {
                            pathList.add(photoData.path);
                        }
                        intent.putStringArrayListExtra("pathList", pathList);
                    }
                    startActivity(intent);
                }
            }
        }
    }

}
