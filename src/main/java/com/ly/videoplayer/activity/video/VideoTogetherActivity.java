/*
 * Builds a list of up to nine videos, shows them as thumbnails in a horizontal list, and joins
 * them into one video with FFmpeg. The controller owns the ordered list; the adapter reads it on
 * every bind and keeps only the selected index, which the move-left, move-right and remove buttons
 * act on. Picking a new clip goes through SelectAlbumActivity with request code 1000 and comes
 * back in onActivityResult. mergeVideo copies each clip on a background thread into a new folder
 * as 0.mp4, 1.mp4 and so on, writes an input.txt list of them, then returns to the main thread to
 * run FFmpeg into a temp file. On success it opens the preview and deletes the folder.
 */
package com.ly.videoplayer.activity.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.GSYTogetherHorizontalVideoController;
import com.ly.videoplayer.model.PhotoData;
import com.ly.videoplayer.model.VideoFile;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FileUtils;
import com.ly.videoplayer.utils.GlideRoundTransform;
import com.ly.videoplayer.utils.ToastUtils;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：视频拼接
 */
public class VideoTogetherActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String videoPath;
    private ProgressDialog progressDialog;
    private RecyclerView rv_video;
    private TextView btn_done;
    private RelativeLayout videoContainer;
    private GSYTogetherHorizontalVideoController videoController;
    private VideoAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_together);
        // Makes the GSY player factory use the IjkPlayer-based manager for the players it creates.
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        BannerUtils.setBannerStyle(mActivity, true);
        BannerUtils.setTitle(mActivity, "视频拼接");
    }

    @Override
    public void initViewAndEvent() {
        videoPath = getIntent().getStringExtra("path");
        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mergeVideo();
            }
        });
        rv_video = findViewById(R.id.rv_video);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_video.setLayoutManager(linearLayoutManager);

        videoContainer = findViewById(R.id.videoContainer);
        videoController = findViewById(R.id.gsyVideoController);
        videoController.setVideoContainer(this, videoContainer);
        // The video passed in the intent becomes the first entry in the list.
        videoController.addVideo(videoPath);

        findViewById(R.id.btn_move_left).setOnClickListener(this);
        findViewById(R.id.btn_move_right).setOnClickListener(this);
        findViewById(R.id.btn_remove).setOnClickListener(this);
        videoAdapter = new VideoAdapter();
        rv_video.setAdapter(videoAdapter);
    }

    /**
     * Each button acts on the adapter's current selection, which starts at 0, the first video.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_move_left://左移
                videoController.moveLeft(videoAdapter.currentPosition);
                break;
            case R.id.btn_move_right://右移
                videoController.moveRight(videoAdapter.currentPosition);
                break;
            case R.id.btn_remove://移除
                videoController.remove(videoAdapter.currentPosition);
                break;
        }
    }

    /**
     * Needs at least two videos. The done button stays disabled while a merge runs, and the
     * copy-failure, onError and onComplete paths each enable it again.
     */
    private void mergeVideo() {
        if (videoController.getVideoPathList().size() < 2) {
            ToastUtils.show(mContext, "至少两个视频才可以合成");
            return;
        }

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("合成中：0%");
        progressDialog.setCancelable(true);
        progressDialog.show();
        btn_done.setEnabled(false);
        // 列表在主线程取一份，拼接中改动列表不影响后台线程
        final List<VideoFile> videos = new ArrayList<>(videoController.getVideoPathList());

        // Copying can be slow, so file work runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A timestamp folder keeps each merge's copies and list apart from other runs.
                String dirName = String.valueOf(System.currentTimeMillis());
                File folder = new File(Constants.VIDEO_PATH, dirName);
                final String folderPath = folder.getAbsolutePath();
                new File(folderPath).mkdirs();
                String fileContent = "";
                int i = 0;
                for (VideoFile file : videos) {
                    String path = file.path;
                    // The index goes up for every entry, so names follow list order; three clips
                    // give 0.mp4, 1.mp4 and 2.mp4.
                    String dstPath = new File(folderPath, i + ".mp4").getAbsolutePath();
                    try {
                        FileUtils.copyFile(new File(path), new File(dstPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 少了这一段就不拼接，免得拼出的视频缺一段也当作成功
                        FileUtils.deleteFileByPath(folderPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.show(mContext, "合成失败");
                                btn_done.setEnabled(true);
                            }
                        });
                        return;
                    }
                    // Entries with an empty path get no line but still use up an index.
                    if (!TextUtils.isEmpty(path)) {
                        //第一行前不加换行
                        if (fileContent.isEmpty()) {
                            // Three clips give the content "file '0.mp4'\nfile '1.mp4'\nfile
                            // '2.mp4'"; the names have no folder, and the copies sit in the same
                            // folder as input.txt.
                            fileContent += String.format("file '%s'", new File(dstPath).getName());
                        } else {
                            fileContent += String.format("\nfile '%s'", new File(dstPath).getName());
                        }
                    }
                    i++;
                }
                final String inputTxtPath = new File(folderPath, "input.txt").getAbsolutePath();
                DLog.d(TAG, "fileContent: " + fileContent);
                // input.txt is written into the same folder as the copies, and its path is what
                // FFmpeg receives.
                FileUtils.write(inputTxtPath, fileContent);
                // Goes back to the main thread before starting FFmpeg, because the callbacks
                // update the dialog and the button.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String targetPath = Constants.getCameraTargetPath();
                        final String tempPath = Constants.getVideoTempPath();
                        FFmpegCommand.runAsync(FFmpegUtils.concatVideo(inputTxtPath, tempPath), new IFFmpegCallBack() {
                            @Override
                            public void onCancel() {
                                DLog.d(TAG, "mergeVideo onCancel");
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                DLog.d(TAG, "mergeVideo onError: " + throwable.getMessage());
                                progressDialog.dismiss();
                                ToastUtils.show(mContext, "合成失败");
                                btn_done.setEnabled(true);
                                // Removes the copies and the list, since no output uses them after
                                // a failure.
                                FileUtils.deleteFileByPath(folderPath);
                            }

                            @Override
                            public void onProgress(int progress) {
                                DLog.d(TAG, "mergeVideo onProgress: " + progress);
                                progressDialog.setMessage("合成中：" + progress + "%");
                            }

                            @Override
                            public void onComplete() {
                                DLog.d(TAG, "mergeVideo onComplete");
                                progressDialog.dismiss();
                                VideoPreviewActivity.start(mContext, tempPath, targetPath);
                                btn_done.setEnabled(true);
                                // The deletion runs on its own thread so removing the copied
                                // videos does not block the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //一次性删除整个文件夹
                                        FileUtils.deleteFileByPath(folderPath);
                                    }
                                }).start();
                            }

                            @Override
                            public void onStart() {
                                DLog.d(TAG, "mergeVideo onStart");
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Exposes the adapter so other code can reach its selection and refresh it.
     */
    public VideoAdapter getVideoAdapter() {
        return videoAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Code 1000 matches the request started by the add cell, which asks for a single video, so
        // only the first returned item is added.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            //是否是视频
            if (data.getBooleanExtra("video", false)) {
                List<PhotoData> list = (List<PhotoData>) data.getSerializableExtra("list");
                String path = list.get(0).path;
                videoController.addVideo(path);
                // Refreshes the whole list so the new thumbnail appears and the add cell moves to
                // the end, or disappears once there are nine.
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoController != null && videoController.isPause()) {
            videoController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoController != null && videoController.isPlaying()) {
            videoController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        FFmpegCommand.exit();
        super.onDestroy();
    }

    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int currentPosition;

        /**
         * Refreshes every row so the old and new selection highlights both update.
         */
        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_together_video, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // The last row is the add cell only while fewer than nine videos exist; at nine every
            // row is a thumbnail. Example: three videos give four rows, and row 3 is the add cell.
            if (videoController.getVideoPathList().size() < 9 && position == getItemCount() - 1) {
                viewHolder.iv_add.setVisibility(View.VISIBLE);
                viewHolder.iv_image.setVisibility(View.GONE);
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SelectAlbumActivity.class);
                        intent.putExtra("video", true);
                        intent.putExtra("single", true);
                        // Started from the activity so the result reaches this activity's
                        // onActivityResult.
                        mActivity.startActivityForResult(intent, 1000);
                    }
                });
            } else {
                viewHolder.iv_add.setVisibility(View.GONE);
                viewHolder.iv_image.setVisibility(View.VISIBLE);
                // The position equals the list index here, because the add cell, when present, is
                // always past the last video.
                VideoFile item = videoController.getVideoPathList().get(position);
                Glide.with(mActivity).load(item.path)
                        .transform(new GlideRoundTransform(mContext, 3))
                        .into(viewHolder.iv_image);
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is already selected does not trigger a refresh.
                        if (currentPosition != position) {
                            currentPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            // The highlight is chosen by position alone, so it follows the index rather than a
            // particular video after moves or removals.
            if (position == currentPosition) {
                viewHolder.contentView.setBackgroundResource(R.drawable.shape_cut_size_bg_2);
            } else {
                viewHolder.contentView.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        public int getItemCount() {
            // Adds one row for the add cell until there are nine videos, then stops at nine; for
            // example, 5 videos give 6 rows and 9 videos give 9.
            return videoController.getVideoPathList().size() < 9 ? videoController.getVideoPathList().size() + 1 : 9;
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so an id tracks a row's place, not the video shown in it.
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View contentView;
            private ImageView iv_image, iv_add;

            private ViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.content_view);
                iv_image = itemView.findViewById(R.id.iv_image);
                iv_add = itemView.findViewById(R.id.iv_add);
            }
        }

    }
}
