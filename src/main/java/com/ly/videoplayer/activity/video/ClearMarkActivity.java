/*
 * Lets the user mark up to four rectangles on a video preview and erases watermarks in those areas
 * with FFmpeg. After the first layout pass it reads the video's size, rotation and duration, then
 * sizes the player and the CutView overlay to the video's aspect ratio inside the space available.
 * Each press of the select button converts the overlay's selection from view pixels to video
 * pixels, keeps it inside the frame and adds it to the adapter, where it appears as a numbered
 * chip that can be tapped to remove it. The done button builds one FFmpeg command from all stored
 * marks and runs it asynchronously into a temp file, updating a progress dialog. On completion it
 * opens VideoPreviewActivity with the temp and target paths.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.coder.ffmpeg.call.IFFmpegCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.ly.videoplayer.R;
import com.ly.videoplayer.base.BaseFragmentActivity;
import com.ly.videoplayer.gsyvideo.CustomGSYVideoView;
import com.ly.videoplayer.gsyvideo.GSYHorizontalVideoController;
import com.ly.videoplayer.model.MarkInfo;
import com.ly.videoplayer.utils.BannerUtils;
import com.ly.videoplayer.utils.Constants;
import com.ly.videoplayer.utils.DLog;
import com.ly.videoplayer.utils.FormatUtils;
import com.ly.videoplayer.utils.ToastUtils;
import com.ly.videoplayer.view.CutView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消除水印
 */
public class ClearMarkActivity extends BaseFragmentActivity {

    private String mVideoPath;

    private ViewGroup rl_bg;
    private CustomGSYVideoView gsyVideoView;
    private GSYHorizontalVideoController gsyHorizontalVideoController;
    /**
     * Width, height and rotation come from the file's metadata, in video pixels and degrees;
     * duration is in milliseconds, as MediaMetadataRetriever reports it.
     */
    private long height, width, rotation, duration;
    private CutView cutView;

    private TextView btn_done;
    private TextView btn_select;
    private GridView gv_mark;
    private MarkAdapter markAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_mark);
        BannerUtils.setBannerStyle(mActivity,true);
        BannerUtils.setTitle(mActivity,"擦除水印");

    }

    @Override
    public void initViewAndEvent() {

        btn_done = findViewById(com.zc.shortvideo.helper.R.id.btn_done);
        btn_done.setVisibility(View.VISIBLE);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMark();
            }
        });

        btn_select = findViewById(R.id.btn_select);
        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four-mark limit is checked before converting the selection, so a fifth mark
                // is never added.
                if (markAdapter.markInfos.size() >= 4 ){
                    ToastUtils.show(mContext,"目前仅支持选取4个水印位置");
                    return;
                }
                addMark();
            }
        });

        gv_mark = findViewById(R.id.gv_mark);
        markAdapter = new MarkAdapter();
        gv_mark.setAdapter(markAdapter);

        mVideoPath = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(mVideoPath)){
            finish();
        }
        rl_bg = findViewById(R.id.rl_bg);
        gsyVideoView = findViewById(R.id.gsyVideoView);
        gsyHorizontalVideoController = findViewById(R.id.gsyVideoController);
        cutView = findViewById(R.id.cutView);

        // The player and overlay report a width and height of zero until layout has run, and
        // initVideoSize needs those values, so the work waits for the first layout; the listener
        // removes itself first so it runs only once.
        rl_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rl_bg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                getVideoInfo();
                initVideoSize();
                gsyHorizontalVideoController.setGsyVideoView(gsyVideoView,mVideoPath);
            }
        });
    }

    private void getVideoInfo() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // The retriever is released in finally, so it is freed even if setDataSource or a
            // metadata read throws.
            mediaMetadataRetriever.setDataSource(mVideoPath);


            String height = mediaMetadataRetriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            this.height = FormatUtils.parseLong(height);

            String width = mediaMetadataRetriever.
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            this.width = FormatUtils.parseLong(width);

            String rotation = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            this.rotation = FormatUtils.parseLong(rotation);

            String duration = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            this.duration = FormatUtils.parseLong(duration);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化视频预览框大小
     */
    private void initVideoSize(){
        DLog.d(TAG,"width: " + width +"|height: " + height +
                "|rotation: " + rotation+ "|duration:" + duration);

        ViewGroup.LayoutParams videoViewParams = gsyVideoView.getLayoutParams();
        // Width-to-height ratio, e.g. 1920x1080 gives about 1.78.
        float videoScale = width * 1.0f / height;//视频宽高比
        int maxHeight = gsyVideoView.getHeight();//视频最大高度
        int maxWidth = gsyVideoView.getWidth();//视频最大宽度

        // For rotation 0 or 180 the frame keeps its stored orientation; e.g. a 1920x1080 video in
        // a 1080x1500 area is not smaller on both sides, so width = min(1080, 1920) = 1080 and
        // height = 1080 / 1.78 ≈ 607, which fits. A 640x360 video smaller on both sides takes
        // width = max(1080, 640) = 1080, so it is scaled up.
        if (rotation == 0L
                || rotation == 180L){
            if (width < maxWidth && height < maxHeight){
                videoViewParams.width = (int) Math.max(maxWidth,width);
            }else{
                videoViewParams.width = (int) Math.min(maxWidth,width);
            }

            videoViewParams.height = (int) (videoViewParams.width / videoScale);
            // When the width-driven height is taller than the area, height is capped and width is
            // recomputed from the ratio to keep the shape.
            if (videoViewParams.height > maxHeight){
                videoViewParams.height = maxHeight;
                videoViewParams.width = (int) (videoViewParams.height * videoScale);
            }

        }else{
            // For a 90 or 270 rotation the displayed shape is inverted, so the view fills the full
            // height and width = height / ratio; e.g. a height of 1500 with a 1.78 ratio gives a
            // width of about 843.
            videoViewParams.height = maxHeight;
            videoViewParams.width = (int) (videoViewParams.height / videoScale);
        }

        // The overlay gets exactly the player's size, so its selection coordinates line up with
        // the displayed frame, which addMark depends on.
        ViewGroup.LayoutParams cutViewParams = cutView.getLayoutParams();
        cutViewParams.height = videoViewParams.height;
        cutViewParams.width = videoViewParams.width;
        cutView.setLayoutParams(cutViewParams);

        gsyVideoView.setLayoutParams(videoViewParams);
        DLog.d(TAG,"播放器大小: "+videoViewParams.width+"x"+videoViewParams.height);
    }

    private void addMark(){
        //获取选定的水印区域
        float[] cutArr = cutView.getCutArr();
        DLog.d(TAG,"clearMark: left="+cutArr[0] + ",top="+cutArr[1] + ",right="+cutArr[2] + ",bottom="+cutArr[3]);

        //预览框宽高
        int cutViewWidth = cutView.getWidth();
        int cutViewHeight = cutView.getHeight();

        int videoWidth,videoHeight;

        //获取视频的宽高，视频如果有旋转的角度，则宽高互换
        if (rotation == 0L
                || rotation == 180L){
            videoWidth = (int) width;
            videoHeight = (int) height;
        }else {
            videoWidth = (int) height;
            videoHeight = (int) width;
        }
        DLog.d(TAG,"clearMark: videoWidth="+videoWidth +",videoHeight="+videoHeight);

        //宽高的倍率
        float width_rate = videoWidth * 1.0f / cutViewWidth;
        float height_rate = videoHeight * 1.0f / cutViewHeight;
        DLog.d(TAG,"clearMark: width_rate="+width_rate + ",height_rate="+height_rate);

        //实际应该传入的水印参数
        int[] mark = new int[4];
        int markX=  (int) (cutArr[0] * width_rate);
        int markY = (int) (cutArr[1] * height_rate);
        int markW = (int) ((cutArr[2] - cutArr[0]) * width_rate);
        int markH = (int) ((cutArr[3] - cutArr[1]) * height_rate);

        DLog.d(TAG,"clearMark: markX="+markX + ",markY="+markY
                +",markWidth="+markW + ",markHeight="+markH);

        //不能超出视频的宽高
        if (markY <= 0){
            markY = 1;
        }
        if (markX <= 0){
            markX = 1;
        }
        if (markX + markW >= videoWidth){
            markW = videoWidth - 1 - markX;
        }
        if (markY + markH >= videoHeight){
            markH = videoHeight - 1 - markY;
        }

        // Stored as x, y, width, height in video pixels; this is the order passed to
        // FFmpegUtils.clearWaterMark.
        mark[0] = markX;
        mark[1] = markY;
        mark[2] = markW;
        mark[3] = markH;

        MarkInfo markInfo = new MarkInfo();
        markInfo.mark = mark;

        markAdapter.addItem(markInfo);
    }

    private void clearMark(){
        // At least one mark is required before any command is built.
        if (markAdapter.markInfos.size() == 0){
            ToastUtils.show(mContext,"请先选取水印的位置");
            return;
        }


        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("清除中：0%");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // FFmpeg writes to tempPath; both paths are handed to the preview screen, which decides
        // whether the result ends up at targetPath.
        String targetPath = Constants.getCameraTargetPath();
        String tempPath = Constants.getVideoTempPath();
        String[] cmd ;

        // A single mark uses the one-rectangle overload and several marks use the array overload;
        // both are built from the same adapter list.
        if (markAdapter.markInfos.size() > 1){
            int[][] markArr = new int[markAdapter.markInfos.size()][4];
            for (int i = 0; i < markAdapter.markInfos.size(); i++) {
                markArr[i] = markAdapter.markInfos.get(i).mark;
            }
            cmd = FFmpegUtils.clearWaterMark(mVideoPath,markArr,tempPath);
        }else{
            cmd = FFmpegUtils.clearWaterMark(mVideoPath,markAdapter.markInfos.get(0).mark,tempPath);
        }

        // Progress is shown as a whole percentage in the dialog text; an error dismisses the
        // dialog and shows a failure toast, while a cancel only logs.
        FFmpegCommand.runAsync(cmd, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                DLog.d(TAG,"clearMark onCancel");
            }

            @Override
            public void onError(Throwable e) {
                DLog.d(TAG,"clearMark onError: "+e.getMessage());
                progressDialog.dismiss();
                ToastUtils.show(mContext,"清除失败");
            }

            @Override
            public void onProgress(int progress) {
                DLog.d(TAG,"clearMark onProgress: " + progress);
                progressDialog.setMessage("清除中："+progress+"%");
            }

            @Override
            public void onComplete() {
                DLog.d(TAG,"clearMark onComplete");
                progressDialog.dismiss();
                // The preview screen receives the cleaned temp file and the target path; this
                // screen stays open underneath.
                VideoPreviewActivity.start(mContext,tempPath,targetPath);
                btn_done.setEnabled(true);
            }

            @Override
            public void onStart() {
                DLog.d(TAG,"clearMark onStart");
            }
        });
    }

    /**
     * Holds the marks in insertion order and shows each as a chip labelled by its position.
     */
    private class MarkAdapter extends BaseAdapter{

        private LayoutInflater mLayoutInflater;
        /**
         * The outer class reads this list directly for the count limit, the empty check and
         * building the command.
         */
        private List<MarkInfo> markInfos = new ArrayList<>();

        public MarkAdapter() {
            this.mLayoutInflater = LayoutInflater.from(mContext);
        }

        public void addItem(MarkInfo markInfo){
            markInfos.add(markInfo);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return markInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return markInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView ==null){
                // Rows are inflated without a parent and reused through the Holder tag when
                // convertView is recycled.
                convertView = mLayoutInflater.inflate(R.layout.item_mark,null);
                holder = new Holder();
                holder.tv_mark = convertView.findViewById(R.id.tv_mark);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            holder.tv_mark.setText("水印"+(position+1));

            // The listener is set again on every bind so it uses the row's current position;
            // removing an item shifts later marks down, and the refresh renumbers the chips.
            holder.tv_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markInfos.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class Holder {
            private TextView tv_mark;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only if it was paused, and is paused only while it is playing.
        if (gsyHorizontalVideoController != null && gsyHorizontalVideoController.isPause()){
            gsyHorizontalVideoController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gsyHorizontalVideoController != null && gsyHorizontalVideoController.isPlaying()){
            gsyHorizontalVideoController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // FFmpeg is told to exit when the screen is destroyed, ahead of the base class teardown.
        FFmpegCommand.exit();
        super.onDestroy();
    }
}
